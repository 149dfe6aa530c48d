/*
 * Shows a router's wired (WAN) and relay (STA) connection states as two tappable rows. On
 * creation, and again whenever a child config screen returns RESULT_OK, it shows a loading dialog
 * and chains two HTTP GETs to the current device. The internet-status call records whether the
 * link is up and which route is active, and through the handler it triggers the WAN-status call,
 * which rebuilds lineInfo and relayInfo. The handler then turns the three beans into per-row
 * states and paints each row's icon, text and color from the resource tables. Any request or parse
 * failure marks the dialog as failed and repaints from whatever the beans already hold.
 */
package com.bratenor.zhuiju.activity.mine.internet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bratenor.zhuiju.MyDataCenter;
import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.activity.BaseFragmentActivityUmeng;
import com.bratenor.zhuiju.activity.mine.internet.bean.InternetStatusBean;
import com.bratenor.zhuiju.activity.mine.internet.bean.LineInfoBean;
import com.bratenor.zhuiju.activity.mine.internet.bean.RelayInfoBean;
import com.bratenor.zhuiju.activity.mine.internet.bean.ResourceBean;
import com.bratenor.zhuiju.commonutil.ActivityUtil;
import com.bratenor.zhuiju.commonutil.Constants;
import com.bratenor.zhuiju.commonutil.LoadingDialogShow;
import com.bratenor.zhuiju.dlna.DLANUtil;

import org.json.JSONObject;

public class InternetStateActivity extends BaseFragmentActivityUmeng implements View.OnClickListener {
	
	static final String TAG = InternetStateActivity.class.getSimpleName();
	
	/**
	 * 获取当前路由器的互联网状态
	 */
	public static final String GET_INTERNET_STATUS = "/index.php/config/wan/get_internet_status";
	
	/**
	 * 获取当前路由器接口状态
	 */
	public static final String GET_WAN_STATUS = "/index.php/config/wan/get_wan_status";
	
	/**
	 * 获取wan口的配置信息
	 */
	public static final String GET_WAN_CONFIG = "/index.php/config/wan/get_wan_config";
	
	/**
	 * 设置wan口配置信息
	 */
	public static final String SET_WAN_CONFIG = "/index.php/config/wan/set_wan_config";
	
	/**
	 * 获取wan口的接入类型
	 */
	public static final String GET_WAN_TYPE = "/index.php/config/wan/get_wan_type";
	
	/**
	 * 获取sta接口的状态
	 */
	public static final String GET_STA_STATUS = "/index.php/config/wan/get_sta_status";
	
	/**
	 * 获取sta接口的配置信息
	 */
	public static final String GET_STA_CONFIG = "/index.php/config/wan/get_sta_config";
	
	/**
	 * 设置中继信息
	 */
	public static final String SET_STA_CONFIG = "/index.php/config/wan/set_sta_config";
	
	/**
	 * 获取扫描到的无线网络列表
	 */
	public static final String GET_STA_LIST = "/index.php/config/wan/get_sta_list";
	

	private LinearLayout backTitleLayout; // 标题栏返回按钮所在整体layout
	private LinearLayout btn1Layout; // 右侧按钮
	private LinearLayout btn2Layout;
	
	private TextView titleView; // 标题
	private ImageView backIcon; // 返回图标
	private TextView actionText; // 右侧按钮标题
	private ImageView btn1Icon; // 右侧按钮图标
	private ImageView btn2Icon;
	
	private RelativeLayout lineLayout;
	private ImageView lineStateIcon;
	private TextView lineStateText;
	
	private RelativeLayout relayLayout;
	private ImageView relayStateIcon;
	private TextView relayStateText;
	
	/**
	 * Indexed directly by the row state from InternetStatusBean, so a state outside 0..2 must
	 * never reach setLineResourece or setRelayResourece.
	 */
	private ResourceBean[] lineResources = new ResourceBean[3];	//上网状态图标及文字提示，依次对应关闭、未连接、已连接
	private ResourceBean[] relayResources = new ResourceBean[3];
	LineInfoBean lineInfo = new LineInfoBean();
	RelayInfoBean relayInfo = new RelayInfoBean();
	InternetStatusBean internetStatus = new InternetStatusBean();
	/**
	 * Copied from internetStatus at the end of every updateUI call, so it reflects the last
	 * repaint, including one made after a failed load.
	 */
	private int wholeState = 0;
	
	private LoadingDialogShow loadingDialog = null;
	/**
	 * Message codes passed from the HTTP callbacks to the handler.
	 */
	public static final int GET_INFO_FAIL = -1;
	public static final int GET_INTERNET_STATUS_SUCCESS = 0;
	public static final int GET_WAN_STATUS_SUCCESS = 1;
	
	/**
	 * Built without an explicit Looper, so it is bound to the thread that constructs the activity,
	 * and the view updates in handleMessage run there whichever thread posted the message. Only
	 * GET_WAN_STATUS_SUCCESS dismisses the dialog. GET_INTERNET_STATUS_SUCCESS only starts the
	 * second request, so the WAN data is always fetched after the route is known. GET_INFO_FAIL
	 * leaves the dialog showing a failure result instead of dismissing it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_WAN_STATUS_SUCCESS:
				loadingDialog.dismiss();
				refreshStates();
				updateUI();
				break;
			case GET_INTERNET_STATUS_SUCCESS:
				requestWanStatus();
				break;
			case GET_INFO_FAIL:
				loadingDialog.setResultStatusDrawable(false, "获取数据失败");
				updateUI();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * 根据路由状态计算有线和中继的当前状态
	 */
	private void refreshStates() {
		// Route state 0 means the wired link is the active route. It is passed as the first
		// argument so calculateCurState can tell the active interface from an idle one. The relay
		// row does the same with route state 1, and route -1 (unknown) makes neither row active.
		boolean isWan = internetStatus.getCurRouterState() == 0;
		internetStatus.setCurLineState(internetStatus.calculateCurState(isWan,lineInfo.isPhysicsState(),lineInfo.isNetState()));
		boolean isSta = internetStatus.getCurRouterState() == 1;
		internetStatus.setCurRelayState(internetStatus.calculateCurState(isSta,relayInfo.isPhysicsState(),relayInfo.isNetState()));
		// Pattern follows the line state on every reload: 1 while it is above 0, else manual.
		if(internetStatus.getCurLineState() > 0)
			internetStatus.setCurPattern(1);
		else
			internetStatus.setCurPattern(InternetStatusBean.PATTERN_MANUAL);
		// Stored so the wired row's click handler can pass it to LineConfigActivity as the "type"
		// extra.
		internetStatus.setCurProtoType(lineInfo.getProtoInt());
	}

	/**
	 * Sets icon, text and text color together from one table entry. A position outside 0..2 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setLineResourece(int position) {
		ResourceBean resources = lineResources[position];
		lineStateIcon.setImageResource(resources.getState_go_iv());
		lineStateText.setText(resources.getState_tv());
		lineStateText.setTextColor(getResources().getColor(resources.getState_tv_color()));
	};

	public void setRelayResourece(int position) {
		ResourceBean resources = relayResources[position];
		relayStateIcon.setImageResource(resources.getState_go_iv());
		relayStateText.setText(resources.getState_tv());
		relayStateText.setTextColor(getResources().getColor(resources.getState_tv_color()));
		
		// The text color still comes from the table entry, so a connected relay shows its SSID in
		// the connected color and an unconnected one in the not-connected color.
		if (position > 0) {
			// 非关闭状态时显示中继的SSID
			relayStateText.setText(relayInfo.getSsid());
		}
	};
	
	protected void updateUI() {
		int lineState = internetStatus.getCurLineState();
		int relayState = internetStatus.getCurRelayState();
		
		// Listeners are attached here and not in onCreate, so the rows ignore taps until the first
		// load finishes, whether it succeeds or fails.
		lineLayout.setOnClickListener(lineClickListener);
		relayLayout.setOnClickListener(relayClickListener);
		
		// Values other than 0, 1 or 2 match no case and leave the row's previous icon and text
		// unchanged.
		switch (lineState) {
		case 0:
			setLineResourece(0);
			break;
		case 1:
			setLineResourece(1);
			break;
		case 2:
			setLineResourece(2);
			break;
		}
		switch (relayState) {
		case 0:
			setRelayResourece(0);
			break;
		case 1:
			setRelayResourece(1);
			break;
		case 2:
			setRelayResourece(2);
			break;
		}
		// When the WAN object is absent from the response, lineInfo keeps its previous value, so
		// visibility follows the last parsed or default bean. The relay row is shown in every
		// case.
		if(!lineInfo.isExist())
		{
			//隐藏有线连接图标
			lineLayout.setVisibility(View.GONE);
			Log.i(TAG, "未检测到有线连接方式");
		}
		else lineLayout.setVisibility(View.VISIBLE);
		relayLayout.setVisibility(View.VISIBLE);
		
		Log.d(TAG, internetStatus.toString());
		Log.d(TAG, lineInfo.toString());
		Log.d(TAG, relayInfo.toString());
		wholeState = internetStatus.getWholeState();
	}
	
	private View.OnClickListener lineClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent createIntent;
			createIntent = new Intent(getApplicationContext(),LineConfigActivity.class);
			// The two extras are the pattern and proto type worked out in refreshStates. For
			// example, a line state of 2 sends pattern 1.
			createIntent.putExtra("pattern", internetStatus.getCurPattern());
			createIntent.putExtra("type", internetStatus.getCurProtoType());
			// Both rows share one request code, so a RESULT_OK from either child screen reloads
			// both states.
			startActivityForResult(createIntent, REQUEST_CODE_GO_CHILD);
		}
	};
	
	private View.OnClickListener relayClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent createIntent;
			createIntent = new Intent(getApplicationContext(),RelayConfigActivity.class);
			startActivityForResult(createIntent, REQUEST_CODE_GO_CHILD);
		}
	};

	/**
	 * Hides both right-side buttons and wires the back area to close this screen. It must run
	 * after bindViews, which fills these fields.
	 */
	private void initTitleBar() {
		btn1Layout.setVisibility(View.GONE);
		btn2Layout.setVisibility(View.GONE);
		titleView.setText("互联网");
		backTitleLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityUtil.finishActivity(InternetStateActivity.this);
			}
		});
	}
	

	/**
	 * Each table holds the same three icons and colors in off, not-connected and connected order.
	 * Only the strings differ between the wired and relay rows.
	 */
	private void initResources() {
		lineResources[0] = new ResourceBean(R.drawable.go_off, R.string.line_state_off, R.color.internet_state_off);
		lineResources[1] = new ResourceBean(R.drawable.go_no_connect, R.string.line_state_no_connect, R.color.internet_state_no_connect);
		lineResources[2] = new ResourceBean(R.drawable.go_has_connect, R.string.line_state_has_connect, R.color.internet_state_has_connect);
		
		relayResources[0] = new ResourceBean(R.drawable.go_off, R.string.relay_state_off, R.color.internet_state_off);
		relayResources[1] = new ResourceBean(R.drawable.go_no_connect, R.string.relay_state_no_connect, R.color.internet_state_no_connect);
		relayResources[2] = new ResourceBean(R.drawable.go_has_connect, R.string.relay_state_has_connect, R.color.internet_state_has_connect);
	}

	@Override
	public void onClick(View v) {
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_internet_state);
		
		// Injection and bindViews run before initTitleBar and initResources because both read the
		// bound view fields. The dialog must exist before loadInternetStatus shows it.
		ViewUtils.inject(this);
		bindViews(this);
		initTitleBar();
		initResources();
		
		loadingDialog = new LoadingDialogShow(this);
		loadInternetStatus();
	}
	
	
	private void loadInternetStatus() {
		loadingDialog.setMessage("获取互联网状态");
		loadingDialog.show();
		
		requestInternetStatus();
	}

	/**
	 * 获取当前路由器的互联网状态
	 */
	private void requestInternetStatus() {
		// 10 * 1000 gives 10-second connection and socket timeouts. The very short cache expiry
		// keeps a reload after returning from a child screen from being served a stale cached
		// response.
		HttpUtils httpUtils = new HttpUtils(10 * 1000);
		httpUtils.configSoTimeout(10 * 1000);
		httpUtils.configTimeout(10 * 1000);
		httpUtils.configCurrentHttpCacheExpiry(100);
		// 设置重试次数
		httpUtils.configRequestRetryCount(1);

		RequestParams params = new RequestParams();
		// Adds the device authentication fields to the request parameters. The WAN-status request
		// repeats this step because each request builds its own params.
		DLANUtil.addDLANAuth(MyDataCenter.getApplication(), params);

		httpUtils.send(HttpRequest.HttpMethod.GET, Constants.curDeviceAddress+ GET_INTERNET_STATUS, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				String result = response.result;
				Log.d(TAG, "getInternetStatus:onSuccess" + result);
				JSONObject object;
				try {
					object = new JSONObject(result);
					// A missing "status" or "data" object makes getJSONObject throw, and the catch
					// turns that into GET_INFO_FAIL like a non-"OK" errorcode. The same holds for
					// an unparsable body.
					if ("OK".equals(object.getJSONObject("status").optString("errorcode"))) {
						JSONObject jsonObject = object.getJSONObject("data");
						String state = jsonObject.optString("state");//现在互联网连接状态 up / down
						String route = jsonObject.optString("route");//网络类型 wan有线 sta中继
						
						// Any state other than "up", including a missing field (optString returns
						// ""), counts as disconnected.
						if ("up".equals(state)) {
							internetStatus.setInternetConnected(true);
						} else {
							internetStatus.setInternetConnected(false);
						}
						
						// "wan" maps to 0, "sta" to 1, and anything else to -1, which
						// refreshStates treats as neither interface being active.
						if ("wan".equals(route)) {
							internetStatus.setCurRouterState(0);
						} else if ("sta".equals(route)) {
							internetStatus.setCurRouterState(1);
						} else {
							internetStatus.setCurRouterState(-1);
						};
						
						handler.sendEmptyMessage(GET_INTERNET_STATUS_SUCCESS);
					}
					else
						handler.sendEmptyMessage(GET_INFO_FAIL);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(GET_INFO_FAIL);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.d(TAG, "getInternetStatus onFailure" + ":" + msg);
				// Covers network errors and timeouts after the single retry, and sends the same
				// failure message as a bad response.
				handler.sendEmptyMessage(GET_INFO_FAIL);
			}
		});
	}

	
	/**
	 * 获取当前路由器接口状态
	 */
	private void requestWanStatus() {
		HttpUtils httpUtils = new HttpUtils(10 * 1000);
		httpUtils.configSoTimeout(10 * 1000);
		httpUtils.configTimeout(10 * 1000);
		httpUtils.configCurrentHttpCacheExpiry(100);
		// 设置重试次数
		httpUtils.configRequestRetryCount(1);

		RequestParams params = new RequestParams();
		DLANUtil.addDLANAuth(MyDataCenter.getApplication(), params);

		httpUtils.send(HttpRequest.HttpMethod.GET, Constants.curDeviceAddress + GET_WAN_STATUS, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> response) {

				String result = response.result;
				Log.d(TAG, "getWanStatus:" + result);
				try {
					JSONObject object = new JSONObject(result);
					if ("OK".equals(object.getJSONObject("status").optString("errorcode"))) {

						JSONObject jsonObject = object.getJSONObject("data");

						// optJSONObject returns null when the key is missing. The matching bean is
						// then left as it was and not cleared.
						JSONObject wanJsonObject = jsonObject.optJSONObject("wan");
						if (wanJsonObject != null){
							// Missing fields fall back to optString's "" and optInt's 0, which
							// gives false for existence, physical link and net state.
							boolean wanIsExist = "yes".equals(wanJsonObject.optString("exist"));
							String proto = wanJsonObject.optString("proto");
							boolean isConnected = "connect".equals(wanJsonObject.optString("physics_state"));
							boolean isNetState = wanJsonObject.optInt("net_state") == 1;
							String ipAddress = wanJsonObject.optString("ipaddr");
							String mask = wanJsonObject.optString("netmask");
							String gateway = wanJsonObject.optString("gateway");
							String dns = wanJsonObject.optString("dns");
							String dns2 = wanJsonObject.optString("dns2");

							String[] dnsStrs = dns.split("\\s{1,}");
							if (dnsStrs.length > 0) {
								dns = dnsStrs[0];
							}

							// Replaces the field with a new bean instead of updating it, so the
							// beans other methods read are swapped whole.
							lineInfo = new LineInfoBean(proto, isConnected, isNetState, ipAddress, mask, gateway, dns, dns2, wanIsExist);
							Log.d(TAG, "lineInfo:" + lineInfo.toString());
						}

						JSONObject staJsonObject = jsonObject.optJSONObject("sta");
						if (staJsonObject != null){
							boolean staIsExist = "yes".equals(staJsonObject.optString("exist"));
							String ssid = staJsonObject.optString("ssid");
							String encrypt = staJsonObject.optString("encryption");
							boolean isConnected = "connect".equals(staJsonObject.optString("physics_state"));
							boolean isNetState = staJsonObject.optInt("net_state") == 1;
							String ipAddress = staJsonObject.optString("ipaddr");
							String mask = staJsonObject.optString("netmask");
							String gateway = staJsonObject.optString("gateway");
							String dns = staJsonObject.optString("dns");
							String dns2 = staJsonObject.optString("dns2");

							String[] dnsStrs = dns.split("\\s{1,}");
							if (dnsStrs.length > 0) {
								dns = dnsStrs[0];
							}

							relayInfo = new RelayInfoBean(ssid, encrypt, isConnected, isNetState, ipAddress, mask, gateway, dns, dns2, staIsExist);
							Log.d(TAG, "relayInfo:" + relayInfo.toString());

						}
						// Sent even when both "wan" and "sta" are absent, in which case the
						// repaint uses the previous beans.
						handler.sendEmptyMessage(GET_WAN_STATUS_SUCCESS);
					}
					else
						handler.sendEmptyMessage(GET_INFO_FAIL);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(GET_INFO_FAIL);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.d(TAG, "getWanStatus onFailure" + ":" + msg);
				handler.sendEmptyMessage(GET_INFO_FAIL);
			}
		});
	}

	
	/**
	 * Looks up the title-bar and row views in the content view set in onCreate. It must run after
	 * setContentView, or every lookup returns null.
	 */
	private void bindViews(Activity activity) {
		backTitleLayout = (LinearLayout) activity.findViewById(R.id.action_back_title_ll);
		btn1Layout = (LinearLayout) activity.findViewById(R.id.action_btn1_ll);
		btn2Layout = (LinearLayout) activity.findViewById(R.id.action_btn2_ll);

		titleView = (TextView) activity.findViewById(R.id.action_title_tv);
		backIcon = (ImageView) activity.findViewById(R.id.action_back_iv);
		actionText = (TextView) activity.findViewById(R.id.action_text_tv);
		btn1Icon = (ImageView) activity.findViewById(R.id.action_btn1_iv);
		btn2Icon = (ImageView) activity.findViewById(R.id.action_btn2_iv);
		
		lineLayout = (RelativeLayout) activity.findViewById(R.id.line_rl);
		lineStateIcon = (ImageView) activity.findViewById(R.id.line_state_go_iv);
		lineStateText = (TextView) activity.findViewById(R.id.line_state_tv);
		
		relayLayout = (RelativeLayout) activity.findViewById(R.id.relay_rl);
		relayStateIcon = (ImageView) activity.findViewById(R.id.relay_state_go_iv);
		relayStateText = (TextView) activity.findViewById(R.id.relay_state_tv);
	}
	
	@Override
	protected void onStart() {		
		super.onStart();
	}
	 
	/**
	 * Replaces whatever fragment is in the bottom container. commit() schedules the transaction,
	 * so the change is not applied synchronously.
	 */
	private void showFragment(Fragment fragment) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.bottom_fg_fl, fragment);
		fragmentTransaction.commit();
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Canceled or other results from a child screen skip the reload and keep the states
		// currently displayed.
		if (RESULT_OK == resultCode) {
			Log.d(TAG, "onActivityResult requestcode:" + requestCode);
			switch (requestCode) {
			//从有线或中继设置页面返回后重新获取状态
			case REQUEST_CODE_GO_CHILD:
				loadInternetStatus();
				Log.d(TAG, "onActivityResult requestcode:" + requestCode);
				break;
			default:
				break;
			}

		}
	}
	/**
	 * Used by both row click handlers and checked in onActivityResult to trigger a reload.
	 */
	protected static final int REQUEST_CODE_GO_CHILD = 100;
}
