/*
 * Shows the settings screen, with five fixed rows for switching device, factory reset, help,
 * feedback and about. onCreate binds the views, builds an ordered list of ItemBean entries that
 * each carry a Work action, and then wires each row's click and label to an index in that list. A
 * factory reset sends an authenticated GET to the current device and reports the outcome through a
 * Handler. On success the Handler clears the saved login and waits 30 seconds, then disconnects
 * Wi-Fi and restarts the app.
 */
package com.bratenor.zhuiju.activity.mine;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.bratenor.zhuiju.activity.initialize.WifiListActivity;
import com.bratenor.zhuiju.activity.mine.bean.ItemBean;
import com.bratenor.zhuiju.activity.mine.problems.ProblemsActivity;
import com.bratenor.zhuiju.activity.mine.setting.AboutActivity;
import com.bratenor.zhuiju.activity.mine.setting.FeedBackActivity;
import com.bratenor.zhuiju.customview.CustomDialog;
import com.bratenor.zhuiju.commonutil.ActivityController;
import com.bratenor.zhuiju.commonutil.ActivityUtil;
import com.bratenor.zhuiju.commonutil.Constants;
import com.bratenor.zhuiju.commonutil.LoadingDialogShow;
import com.bratenor.zhuiju.commonutil.ToastUtil;
import com.bratenor.zhuiju.commonutil.Utils;
import com.bratenor.zhuiju.commonutil.ViewHolder;
import com.bratenor.zhuiju.commonutil.WifiFunction;
import com.bratenor.zhuiju.dlna.DLANUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SettingActivityNew extends BaseFragmentActivityUmeng implements View.OnClickListener {
	static final String TAG = SettingActivityNew.class.getSimpleName();
	private static final String FACTORY_RESET_PATH = "/index.php/config/sys/sys_factory_reset";
	
	/**
	 * Message codes that requestFactoryReset's callbacks send to handler, so that handleMessage
	 * picks the success or failure branch.
	 */
	private static final int MSG_RESET_OK = 0;
	private static final int MSG_RESET_FAILED = 1;
	private LinearLayout backTitleLayout;//头部返回布局
	private LinearLayout btn1Layout;//右1按钮
	private LinearLayout btn2Layout;//右2按钮

	private TextView titleText;//标题
	private ImageView backIcon;//返回ICON
	private TextView actionText;//文本按钮
	private ImageView btn1Icon;//右按钮图标 --
	private ImageView btn2Icon;//右按钮图标 --

	RelativeLayout switchEquipmentLayout;//切换设备
	RelativeLayout  factoryResetLayout;//恢复出厂设置
	RelativeLayout  useHelpLayout;//使用帮助
	RelativeLayout  feedbackLayout;//意见反馈
	RelativeLayout  aboutLayout;//关于
	
	TextView aboutText;//关于
	TextView switchEquipmentText;//切换设备
	TextView factoryResetText;//恢复出厂设置
	TextView feedbackText;//意见反馈
	TextView useHelpText;//使用帮助
	
	/**
	 * Row actions in fixed order: 0 switch device, 1 reset, 2 help, 3 feedback, 4 about.
	 * initListeners and onClick read these exact indices, so reordering or removing an entry
	 * changes which row runs which action.
	 */
	private final List<ItemBean> itemList = new ArrayList<ItemBean>();
	
	private ItemAdapter adapter;
	LoadingDialogShow loadingDialog;
	WifiFunction wifiFunction;
	
	/**
	 * Order matters here: bindViews must run before initTitleBar and initListeners, which use the
	 * bound fields, and initItems must fill itemList before initListeners reads indices 0 to 4.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_settingnew);
		ViewUtils.inject(this);
		bindViews(this);
		initTitleBar();
		loadingDialog = new LoadingDialogShow(this);
		wifiFunction = new WifiFunction(this);
		initItems();
		initListeners();
	}
	
	private void bindViews(Activity act){
		// 标题栏
		backTitleLayout = (LinearLayout) act
				.findViewById(R.id.action_back_title_ll);
		btn1Layout = (LinearLayout) act.findViewById(R.id.action_btn1_ll);
		btn2Layout = (LinearLayout) act.findViewById(R.id.action_btn2_ll);
		titleText = (TextView) act.findViewById(R.id.action_title_tv);
		backIcon = (ImageView) act.findViewById(R.id.action_back_iv);
		actionText = (TextView) act.findViewById(R.id.action_text_tv);
		btn1Icon = (ImageView) act.findViewById(R.id.action_btn1_iv);
		btn2Icon = (ImageView) act.findViewById(R.id.action_btn2_iv);
		
		switchEquipmentLayout = (RelativeLayout) act.findViewById(R.id.switch_equipment);
		factoryResetLayout = (RelativeLayout) act.findViewById(R.id.factory_reset);
		useHelpLayout = (RelativeLayout) act.findViewById(R.id.use_help);
		feedbackLayout = (RelativeLayout) act.findViewById(R.id.feedback);
		aboutLayout = (RelativeLayout) act.findViewById(R.id.about);
		
		aboutText = (TextView) act.findViewById(R.id.tv_about);
		switchEquipmentText = (TextView) act.findViewById(R.id.tv_switchequipment);
		factoryResetText = (TextView) act.findViewById(R.id.tv_factoryreset);
		feedbackText = (TextView) act.findViewById(R.id.tv_feedback);
		useHelpText = (TextView) act.findViewById(R.id.tv_usehelp);
	}
	private void initTitleBar(){
		// titleBar
		btn1Icon.setVisibility(View.GONE);
		btn2Layout.setVisibility(View.GONE);
		// Title

		titleText.setText(getResources().getString(R.string.action_mine_set));
		backTitleLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				ActivityUtil.finishActivity(SettingActivityNew.this);
			}
		});	
	}
	private void initItems(){
		ItemBean itemEquip = new ItemBean(0,"切换设备", new ItemBean.Work() {
			@Override
			public void doWork() {
				Intent i = new Intent(SettingActivityNew.this, WifiListActivity.class);
				// The extra carries whether the current Wi-Fi is the one last logged into, as
				// computed from wifiFunction by Utils.isCurWifiLastLogined.
				i.putExtra("is_re_login", Utils.isCurWifiLastLogined(wifiFunction, getApplicationContext()));
				ActivityUtil.startActivity(SettingActivityNew.this, i);
			}
		}
		);
		ItemBean itemReset = new ItemBean(0,"恢复出厂设置", new ItemBean.Work() {
			@Override
			public void doWork() {
				// Only the negative button labelled "继续" starts the reset. The positive button has
				// a null listener, so it only closes the dialog.
				new CustomDialog.Builder(SettingActivityNew.this)
				.setTitle("恢复出厂设置")
				.setMessage("将还原所有设置，\n但不会删除任何视频\n(默认密码 12345678)")
				.setNegativeButton("继续", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// This only sets the loading text. The dialog is shown later, once handler
						// receives MSG_RESET_OK.
						loadingDialog.setMessage("恢复出厂中...");
						requestFactoryReset();
					}
				})
				.setPositiveButton("取消", null)
				.show();
			}
		}
		);
		ItemBean itemHelp = new ItemBean(0,"使用帮助", new ItemBean.Work() {
			@Override
			public void doWork() {
				Intent i = new Intent(SettingActivityNew.this, ProblemsActivity.class);
				ActivityUtil.startActivity(SettingActivityNew.this, i);
			}
		}
		);
		ItemBean itemFeedBack = new ItemBean(0,"意见反馈", new ItemBean.Work() {
			@Override
			public void doWork() {
				Intent i = new Intent(SettingActivityNew.this, FeedBackActivity.class);
				ActivityUtil.startActivity(SettingActivityNew.this, i);
			}
		}
		);
		ItemBean itemAboutUs = new ItemBean(0,"关于我们", new ItemBean.Work() {
			@Override
			public void doWork() {
				Intent i = new Intent(SettingActivityNew.this, AboutActivity.class);
				ActivityUtil.startActivity(SettingActivityNew.this, i);
			}
		}
		);
		itemList.add(itemEquip);
		itemList.add(itemReset);
		itemList.add(itemHelp);
		itemList.add(itemFeedBack);
		itemList.add(itemAboutUs);
	}
	
	/**
	 * Besides wiring clicks, this builds an ItemAdapter over itemList and copies each item's name
	 * onto its row's TextView by index.
	 */
	private void initListeners(){
		adapter = new ItemAdapter(this);
		switchEquipmentLayout.setOnClickListener(this);
		factoryResetLayout.setOnClickListener(this);
		useHelpLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		
		switchEquipmentText.setText(itemList.get(0).getName());
		factoryResetText.setText(itemList.get(1).getName());
		useHelpText.setText(itemList.get(2).getName());
		feedbackText.setText(itemList.get(3).getName());
		aboutText.setText(itemList.get(4).getName());
	}
	
	private void requestFactoryReset() {
		// Uses a 5 * 1000 = 5000 ms timeout and zero retries, so one slow or failed attempt goes
		// straight to onFailure.
		HttpUtils httpUtils = new HttpUtils(5 * 1000);
		httpUtils.configRequestRetryCount(0);
		RequestParams params = new RequestParams();
		// Adds the device auth values to params before the request is sent. The URL is
		// Constants.curDeviceAddress with FACTORY_RESET_PATH appended.
		DLANUtil.addDLANAuth(MyDataCenter.getApplication(), params);
		httpUtils.send(
				HttpRequest.HttpMethod.GET,
				Constants.curDeviceAddress + FACTORY_RESET_PATH,
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							String result = responseInfo.result;
							Log.i(TAG, "pushRefactory onsuccess:\n" + result);
							// Success requires a body shaped like {"status":{"errorcode":"OK"}}. A
							// missing "status" object or unparsable text throws JSONException and
							// reports failure. A missing errorcode makes optString return "",
							// which also takes the failure branch.
							JSONObject jsonObject = new JSONObject(result);
							jsonObject = jsonObject.getJSONObject("status");
							if ("OK".equals(jsonObject
									.optString("errorcode"))) {
								handler.sendEmptyMessage(MSG_RESET_OK);
							} else {
								handler.sendEmptyMessage(MSG_RESET_FAILED);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(MSG_RESET_FAILED);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.d(TAG, "onFailure:" + msg);
						// Network errors and timeouts end up on the same failure message as a
						// non-OK reply, so the user sees one retry toast for both.
						handler.sendEmptyMessage(MSG_RESET_FAILED);
					}
				});
	}
	/**
	 * Built as a field initializer while the activity is constructed, so it is bound to that
	 * thread's looper, and the callbacks reach the UI only through it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RESET_OK:
				// 隐航模式设为false
				Utils.saveLoginSsidPwdGuest(getApplicationContext(), "", "",
						false);
				loadingDialog.setMessage("恢复出厂中...");
				loadingDialog.show();
				// Holds the loading dialog for 30000 ms (30 s) before disconnecting Wi-Fi and
				// restarting. The delay runs on this same handler, so it is lost if the process
				// ends first.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						wifiFunction.disConnectionWifi();
						ToastUtil.showLongToastText("恢复完成,即将重启App");
						ActivityController.reStartApp(getApplicationContext(), getApplicationContext().getPackageName());
					}
				}, 30000);
				break;
			case MSG_RESET_FAILED:
				ToastUtil.showLongToastText("操作失败,请重试");
				break;
			}
		}
	};
	@Override
	public void onClick(View v) {
		// Each layout id maps to a fixed itemList index, which must match the order in initItems.
		// An id with no case is ignored.
		switch(v.getId()){
		case R.id.switch_equipment:
			itemList.get(0).getWork().doWork();
			break;
		case R.id.factory_reset:
			itemList.get(1).getWork().doWork();
			break;
		case R.id.use_help:
			itemList.get(2).getWork().doWork();
			break;
		case R.id.feedback:
			itemList.get(3).getWork().doWork();
			break;
		case R.id.about:
			itemList.get(4).getWork().doWork();
			break;
		}
		
	}
	
	/**
	 * A list adapter whose rows mirror itemList. Each row shows only the item's name, using the
	 * item_setting layout.
	 */
	final class ItemAdapter extends BaseAdapter {

		private Context context;

		public ItemAdapter(Context context) {

			this.context = context;
		}
	
		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int position) {
			return itemList.get(position);
		} 

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, because itemList is filled once and never reordered.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ItemBean item = itemList.get(position);
			View view = convertView;
			// A recycled convertView is reused as is. Only a new row is inflated, with no parent
			// attached, before the name TextView is looked up.
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.item_setting, null);
			}
			TextView tv = ViewHolder.get(view,
					R.id.setting_item_name_tv);
			tv.setText(item.getName());
			return view;
		}

	}
	
	
}
