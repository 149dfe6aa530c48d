/*
 * Shows the device's storage usage and clears all stored videos on request. initViews shows the
 * loading dialog and calls getStorageInfo. That call parses the device's JSON into a string map
 * and posts it to storageHandler, which draws the ring, the free percentage and an estimate of
 * remaining episodes. The action-bar delete button opens a confirmation dialog that calls
 * formatVideoDisk. A successful clear schedules DELAYE_GET_STORE three seconds later, which shows
 * the success toast and repeats the storage query so the display refreshes. Both requests report
 * only through storageHandler, so all view updates run on the main thread.
 */
package com.bratenor.zhuiju.activity.mine;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.bratenor.zhuiju.customview.CustomDialog;
import com.bratenor.zhuiju.commonutil.ActivityUtil;
import com.bratenor.zhuiju.commonutil.Constants;
import com.bratenor.zhuiju.commonutil.LoadingDialogShow;
import com.bratenor.zhuiju.commonutil.ToastUtil;
import com.bratenor.zhuiju.customview.RoundProgressBar;
import com.bratenor.zhuiju.dlna.DLANUtil;

import io.vov.vitamio.utils.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 获取机顶盒内存信息，并且可以删除内存下已下的视频
 * 
 */
public class StorageActivityNew extends BaseFragmentActivityUmeng {

	private LinearLayout backTitleLayout;
	private LinearLayout btn1Layout;
	private LinearLayout btn2Layout;
	private TextView titleText;
	private ImageView backIcon;
	private TextView actionText;
	private ImageView btn1Icon;
	private ImageView btn2Icon;

	/**
	 * Ring progress view set to the used percentage; its ring colour changes with the 85 threshold
	 * in the handler.
	 */
	private RoundProgressBar usageProgressBar;

	private TextView usedFlowText;
	private TextView usedFlowSignText;
	private TextView usedText;
	private TextView remainVideoText;

	LoadingDialogShow loadingDialog;

	/**
	 * Message codes shared by the two request callbacks and storageHandler; each needs its own
	 * value because they share one switch.
	 */
	public static final int GET_STORE_SUCC = 0;
	public static final int GET_STORE_FAIL = 1;
	public static final int CLEAR_STORE_SUCC = 2;
	public static final int CLEAR_STORE_FAIL = 3;
	public static final int DELAYE_GET_STORE = 4;
	
	/**
	 * Used percentage from the last successful query, kept as a field between the colour choice
	 * and the free-percentage text.
	 */
	private int usePercent;

	/**
	 * Created on the main thread while the activity is built, so both network callbacks hand
	 * results to the UI through it.
	 */
	Handler storageHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_STORE_SUCC:
				loadingDialog.dismiss() ;
				@SuppressWarnings("unchecked")
				Map<String, String> data = (Map<String, String>) msg.obj;
				// 设置ProgressBar
				usePercent= Integer.parseInt(data.get("use_count"));
				usageProgressBar.setProgress(usePercent);
				// Strictly greater than 85: a value of 86 turns the texts and ring orange, while
				// 85 keeps the normal storage colour.
				if (usePercent> 85) {
					usedFlowText.setTextColor(getResources().getColor(
							R.color.orange_st));
					usedFlowSignText.setTextColor(getResources().getColor(
							R.color.orange_st));
					usedText.setTextColor(getResources().getColor(
							R.color.orange_st));
					remainVideoText.setTextColor(getResources().getColor(
							R.color.orange_st));
					usageProgressBar.setCricleProgressColor(getResources().getColor(
							R.color.orange_st));
				} else {
					usageProgressBar.setCricleProgressColor(getResources()
							.getColor(R.color.storage_progress_color));
					usedFlowText.setTextColor(getResources().getColor(
							R.color.storage_progress_color));
					usedFlowSignText.setTextColor(getResources().getColor(
							R.color.storage_progress_color));
					usedText.setTextColor(getResources().getColor(
							R.color.storage_progress_color));
					remainVideoText.setTextColor(getResources().getColor(
							R.color.storage_progress_color));// set color
				}
				// Shows the free share rather than the used one: with use_count 37 the text reads
				// 63.
				usedFlowText.setText((100 - usePercent) + "");
				usedFlowText.setVisibility(View.VISIBLE);
				usedText.setVisibility(View.VISIBLE);
				usedFlowSignText.setVisibility(View.VISIBLE);

				// 设置内存信息:
				int count = Integer.parseInt(data.get("available"));
				// Integer division by 400: an available value of 2000 gives 5 episodes, 1999 gives
				// 4, and anything under 400 gives 0.
				int tvRemainVideoCount = count / 400;
				Log.i("StorageActivityNew", "count==" + count
						+ "tvRemainVideoCount===" + tvRemainVideoCount
						+ "available==" + data.get("available") + "mprogress==="
						+ usePercent);
				remainVideoText.setText("大约还可以存储"
						+ String.valueOf(tvRemainVideoCount) + "集视频");

				break;
				
			case GET_STORE_FAIL:
				// The toast explains the likely causes while the dialog is left showing the short
				// "连接盒子失败" status.
				loadingDialog.dismiss() ;
				ToastUtil.showLongToastText("无法获得存储信息，请检查您的追剧神器是否连接，是否安装存储设备");
				loadingDialog.setResultStatusDrawable(false, "连接盒子失败");
				break;
				
			case DELAYE_GET_STORE: 
				//延时3秒发送获取盒子的存储空间的请求
				ToastUtil.showToastText("清除成功");
				// The loading dialog shown by the clear action is still up; the GET_STORE_SUCC or
				// GET_STORE_FAIL result of this refresh dismisses it.
				getStorageInfo(storageHandler);
				 
				break;

			case CLEAR_STORE_SUCC:
				// The refresh is delayed 3000 ms instead of running at once; onDestroy removes
				// this pending message.
				storageHandler.sendEmptyMessageDelayed(DELAYE_GET_STORE, 3000) ;
				break;
			case CLEAR_STORE_FAIL:
				ToastUtil.showToastText("清除失败");
				loadingDialog.setResultStatusDrawable(false, "清除失败");
				break;
				
			default:
				break;
			}
		};
	};

	/**
	 * Both paths are appended to Constants.curDeviceAddress at request time; removeAllUrl is the
	 * clear-everything request.
	 */
	private static final String freeSpaceUrl = "/index.php/config/sys/get_video_free_space";
	private final String removeAllUrl = "/index.php/video/video/play_remove_all";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_storage);
		ViewUtils.inject(this);
		findActionBarViews(this);
		initActionBar();
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// a closed screen starts no delayed refresh
		storageHandler.removeMessages(DELAYE_GET_STORE);
	}

	private void findActionBarViews(Activity activity) {
		backTitleLayout = (LinearLayout) activity
				.findViewById(R.id.action_back_title_ll);
		btn1Layout = (LinearLayout) activity.findViewById(R.id.action_btn1_ll);
		btn2Layout = (LinearLayout) activity.findViewById(R.id.action_btn2_ll);
		titleText = (TextView) activity.findViewById(R.id.action_title_tv);
		backIcon = (ImageView) activity.findViewById(R.id.action_back_iv);
		actionText = (TextView) activity.findViewById(R.id.action_text_tv);
		btn1Icon = (ImageView) activity.findViewById(R.id.action_btn1_iv);
		btn2Icon = (ImageView) activity.findViewById(R.id.action_btn2_iv);
	}

	/**
	 * 初始化ActionBar上的View
	 */
	private void initActionBar() {
		btn1Icon.setVisibility(View.VISIBLE);
		btn2Layout.setVisibility(View.GONE);
		btn1Layout.setVisibility(View.VISIBLE);
		titleText.setText("存储");
		btn1Icon.setImageResource(R.drawable.delete_p);
		backTitleLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityUtil.finishActivity(StorageActivityNew.this);
			}
		});
		
		btn1Layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showClearDialog();
			}
		});
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		// These lookups must come before getStorageInfo, because its success message writes into
		// these views.
		usageProgressBar = (RoundProgressBar) findViewById(R.id.round);
		usedFlowText = (TextView) findViewById(R.id.used_flow);
		usedFlowSignText = (TextView) findViewById(R.id.used_flow_sign);
		usedText = (TextView) findViewById(R.id.used);
		remainVideoText = (TextView) findViewById(R.id.tv_remain_video);
		loadingDialog = new LoadingDialogShow(this);
		
		// The dialog is shown before the first query and is dismissed by either result message.
		loadingDialog.show() ;
		getStorageInfo(storageHandler);
	}
	
	/**
	 * 显示清空数据对话框
	 */
	private void showClearDialog() {
		// As in the shutdown screen, the negative button "继续" does the clear and the positive
		// button only closes the dialog.
		new CustomDialog.Builder(this).setTitle("清空所有数据")
				.setMessage("将清除盒子中所有视频数据,是否确认继续?")
				.setNegativeButton("继续", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						loadingDialog.setMessage("清除中...") ;
						loadingDialog.show() ;
						// Results come back as CLEAR_STORE_SUCC or CLEAR_STORE_FAIL on
						// storageHandler.
						formatVideoDisk(storageHandler);
					}
				}).setPositiveButton("取消", null).show();
	}

	// 获取视频存储容量
	public void getStorageInfo(final Handler handler) {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configTimeout(5000);
		httpUtils.configCurrentHttpCacheExpiry(100);
		httpUtils.configSoTimeout(5000);
		// A retry count of 0 means a single attempt; a 5000 ms connect or read timeout goes
		// straight to onFailure and GET_STORE_FAIL.
		httpUtils.configRequestRetryCount(0);

		String url = Constants.curDeviceAddress + freeSpaceUrl;
		RequestParams params = new RequestParams();
		// Device authentication values ride on the GET request, the same as in formatVideoDisk.
		DLANUtil.addDLANAuth(MyDataCenter.getApplication(), params);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						handler.sendEmptyMessage(GET_STORE_FAIL);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						try {
							String resultStr = response.result;
							JSONObject reObj = new JSONObject(resultStr);
							String status = reObj.getJSONObject("status")
									.optString("errorcode");
							// Unlike ShutdownActivity, "ok" in any letter case counts as success
							// here.
							if ("OK".equalsIgnoreCase(status)) {
								Map<String, String> hashMap = new HashMap<String, String>();
								// Drops the last character of use_count. An empty or missing value
								// gives substring(0, -1), which throws; the catch turns that into
								// GET_STORE_FAIL.
								hashMap.put("use_count", reObj.getJSONObject(
										"data").optString("use_count")
										.substring(0, reObj.getJSONObject(
												"data").optString("use_count")
												.length() - 1));
								hashMap.put("size", reObj.getJSONObject("data")
										.optString("size"));
								hashMap.put("available",
										reObj.getJSONObject("data").optString(
												"available"));
								// Stored under the key "uesed" as the device spells it; the
								// handler reads only use_count and available from this map.
								hashMap.put("uesed", reObj.getJSONObject("data")
										.optString("uesed"));

								// The map travels as msg.obj, and the GET_STORE_SUCC branch casts
								// it back to Map<String, String>.
								Message msg = handler.obtainMessage(
										GET_STORE_SUCC, hashMap);
								handler.sendMessage(msg);
							} else {
								handler.sendEmptyMessage(GET_STORE_FAIL);
							}
						} catch (Exception e) {
							e.printStackTrace() ;
							handler.sendEmptyMessage(GET_STORE_FAIL);
						}
					}
				});

	}

	// 清空盒子
	public void formatVideoDisk(final Handler handler) {
		// Same client settings as getStorageInfo: 5000 ms timeouts and no retry.
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configTimeout(5000);
		httpUtils.configCurrentHttpCacheExpiry(100);
		httpUtils.configSoTimeout(5000);
		httpUtils.configRequestRetryCount(0);

		String url = Constants.curDeviceAddress + removeAllUrl;
		RequestParams params = new RequestParams();
		DLANUtil.addDLANAuth(MyDataCenter.getApplication(), params);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						handler.sendEmptyMessage(CLEAR_STORE_FAIL);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						try {
							String resultStr = response.result;
							JSONObject reObj = new JSONObject(resultStr);
							String status = reObj.getJSONObject("status")
									.optString("errorcode");
							if ("OK".equalsIgnoreCase(status)) {
								// Success only schedules the delayed refresh; the "清除成功" toast
								// appears when DELAYE_GET_STORE is handled.
								handler.sendEmptyMessage(CLEAR_STORE_SUCC);
							} else {
								handler.sendEmptyMessage(CLEAR_STORE_FAIL);
							}
						} catch (Exception e) {
							e.printStackTrace() ;
							handler.sendEmptyMessage(CLEAR_STORE_FAIL);
						}
					}
				});
	}
}
