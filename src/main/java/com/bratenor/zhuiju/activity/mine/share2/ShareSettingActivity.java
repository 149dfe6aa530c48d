/*
 * Lets the user rename the device's guest network. The name from the incoming NetWorkInfo fills an
 * edit box, and the save action in the action bar is enabled only while the trimmed text differs
 * from that name. A save click validates the text and asks for confirmation before handing the
 * updated NetWorkInfo to NetWorkUtil along with this activity's handler. The handler then drives
 * the rest: a successful submit pushes a Wi-Fi reload and shows the loading dialog, and the reload
 * result leads either to a reconnect through WifiReConnectUtil or to closing the screen.
 * Submission failure, reload failure and both reconnect outcomes each finish the activity.
 */
package com.bratenor.zhuiju.activity.mine.share2;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.activity.BaseFragmentActivityUmeng;
import com.bratenor.zhuiju.activity.global.wifi.ReConnectSucc;
import com.bratenor.zhuiju.activity.global.wifi.WifiReConnectUtil;
import com.bratenor.zhuiju.activity.initialize.WifiUtils;
import com.bratenor.zhuiju.activity.mine.share2.bean.NetWorkInfo;
import com.bratenor.zhuiju.customview.CustomDialog;
import com.bratenor.zhuiju.activity.mine.share2.util.NetWorkUtil;
import com.bratenor.zhuiju.commonutil.ActivityUtil;
import com.bratenor.zhuiju.commonutil.LoadingDialogShow;
import com.bratenor.zhuiju.commonutil.ToastUtil;
import com.bratenor.zhuiju.commonutil.WifiNameTextWatcher;

import io.vov.vitamio.utils.Log;

import java.util.regex.Pattern;

public class ShareSettingActivity extends BaseFragmentActivityUmeng {
	
	// 初始化actionBar上的控间变量
	private LinearLayout backTitleLayout ;
	private LinearLayout btn1Layout ;
	private LinearLayout btn2Layout ;
	
	private TextView titleView ;
	private ImageView backIcon ;
	private TextView actionTextView ;
	private ImageView btn1Icon ;
	private ImageView btn2Icon ;

	
	/**
	 * Looks up the action-bar views in the given activity's content, so it must run after
	 * setContentView; setupActionBar reads these fields right after.
	 */
	private void bindViews(Activity activity) {
		backTitleLayout = (LinearLayout) activity.findViewById(R.id.action_back_title_ll);
		btn1Layout = (LinearLayout) activity.findViewById(R.id.action_btn1_ll) ;
		btn2Layout = (LinearLayout) activity.findViewById(R.id.action_btn2_ll) ;
		
		titleView = (TextView) activity.findViewById(R.id.action_title_tv) ;
		backIcon = (ImageView) activity.findViewById(R.id.action_back_iv) ;
		actionTextView = (TextView) activity.findViewById(R.id.action_text_tv) ;
		btn1Icon = (ImageView) activity.findViewById(R.id.action_btn1_iv) ;
		btn2Icon = (ImageView) activity.findViewById(R.id.action_btn2_iv) ;
	}
	
	/** 初始化actionBar */
	private void setupActionBar() {
		// Both icon buttons are hidden, leaving the back area and actionTextView, which acts as
		// the save button.
		btn2Layout.setVisibility(View.GONE);
		btn1Layout.setVisibility(View.GONE);
		actionTextView.setText(R.string.sharenet_save);
		titleView.setText(getResources().getString(R.string.name_set));

		// 设置返回键的事件监听器
		backTitleLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ActivityUtil.finishActivity(ShareSettingActivity.this);
			}
		});

		// The checks run in a fixed order and stop at the first failure: blank after trimming (for
		// example "   "), disallowed characters, more than 10 characters, then an unchanged name.
		// Only after all of them pass is the confirmation dialog shown.
		actionTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				if (nameEdit.getText().toString().trim().length() == 0) {
					ToastUtil.showToastText("名称不能为空");
					return ;
				}
				// Every character is tested here: Chinese characters or \w (letters, digits,
				// underscore).
				if(nameEdit.getText().toString().length() > 0) {
					String wifiName = nameEdit.getText().toString();
					
					// Because \w excludes spaces, any leading or trailing whitespace fails here,
					// so the untrimmed text saved later equals the trimmed text that isNameChanged
					// compares; for example "张三_01" passes and "ab c" does not.
					Pattern pattern = Pattern.compile("^[\\u4E00-\\u9FA5\\uF900-\\uFA2D\\w]+${1}");
					boolean matches = pattern.matcher(wifiName).matches();
					if(!matches) {
						ToastUtil.showToastText("只能输入：中文、数字、字母、下划线");
						return ;
					}
				}
				// This counts characters of the raw text, so each Chinese character counts as one:
				// an 11-character name is rejected and a 10-character one is accepted.
				if (nameEdit.getText().toString().length() > 10) {
					ToastUtil.showLongToastText("名称长度不能大于10");
					return;
				}
				if (!isNameChanged()) {
					ToastUtil.showLongToastText("您未做任何修改");
					return ;
				}
				
				// The "继续" (continue) button is wired as the negative button and performs the
				// submission, while "取消" (cancel) has no listener.
				new CustomDialog.Builder(ShareSettingActivity.this)
				.setTitle("重启提示")
				.setMessage("该操作将重启盒子，将导致暂时与设备失去连接，是否继续？")
					.setNegativeButton("继续", new android.content.DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// netWorkInfo is changed in place before submission, so from then on
							// isNameChanged compares against the new name. The handler is passed
							// along; its MSG_SET_GUESTNET_CONFIG_* cases below handle the submit
							// result.
							netWorkInfo.setmSsid(nameEdit.getText().toString());
							netWorkUtil.setGuestNetConfig(handler, netWorkInfo);
							
						}
					})
					.setPositiveButton("取消", null)
				.show();
				
			}
		});
	}
	
	NetWorkUtil netWorkUtil = new NetWorkUtil();
	
	EditText nameEdit;
	NetWorkInfo netWorkInfo; // 网络配置信息

	/**
	 * These are the submit-result codes handled in handler's switch next to WifiUtils' reload
	 * codes; duplicate case values there would not compile.
	 */
	public static final int MSG_SET_GUESTNET_CONFIG_SUCC = 1;
	public static final int MSG_SET_GUESTNET_CONFIG_FAIL = 2;


	static final String TAG = Share2Activity.class.getSimpleName();
	
	LoadingDialogShow loadingDialog ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s_netset);
		
		ViewUtils.inject(this) ;
		
		bindViews(this) ;
		loadingDialog = new LoadingDialogShow(this) ;
		loadingDialog.setMessage("请稍等..") ;
		
		setupActionBar() ; // 设置titlebar的具体信息值
		
		initNameInput();
		// The initial text is set before the TextWatcher is attached, so it fires no callback.
		// This call sets the save button's starting state, which is disabled because the name is
		// still unchanged.
		updateSaveButton();
	}
	
	private void initNameInput() {
		nameEdit = (EditText) findViewById(R.id.net_name);
		
		// When the extra is absent, the edit box is left empty and no cursor position is set.
		netWorkInfo = (NetWorkInfo) getIntent().getSerializableExtra("mNetWorkInfo");
		
		if (netWorkInfo != null) {
			nameEdit.setText(netWorkInfo.getmSsid());
			// This puts the cursor after the last character of the existing name.
			nameEdit.setSelection(netWorkInfo.getmSsid().length());	
		}
		
	
		// Every edit re-evaluates whether the save action is enabled.
		nameEdit.addTextChangedListener(new WifiNameTextWatcher(getApplicationContext()) {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				updateSaveButton();
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateSaveButton();
			}
		});
		
	}

	/**
	 * Compares the trimmed text with the original SSID, so netWorkInfo must already be set. For
	 * example, an original "home" and the text " home " compare equal, giving false.
	 */
	final boolean isNameChanged() {
		final String newName = nameEdit.getText().toString().trim();
		if (!TextUtils.equals(newName, netWorkInfo.getmSsid())) {
			return true;
		}
		return false;
	}
	

	
	/**
	 * The no-argument Handler binds to the looper of the creating thread, here the main thread, so
	 * every case below runs on the UI thread.
	 */
	Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			
			switch (msg.what) {
			
			case WifiUtils.MSG_WIFI_RELOAD_FAIL:
				
				loadingDialog.dismiss() ;
				ActivityUtil.finishActivity(ShareSettingActivity.this);
				ToastUtil.showLongToastText("重启Wifi失败！") ;
				break ;
			case WifiUtils.MSG_WIFI_RELOAD_SUCC: // 配置提交无误，但是要重连wifi
				
				loadingDialog.dismiss() ;
				
				// Both reconnect callbacks dismiss the loading dialog and finish the activity,
				// whichever way the reconnect ends.
				new WifiReConnectUtil(ShareSettingActivity.this, new ReConnectSucc() {
					
					@Override
					public void onReConnectSucc() {
						Log.d(TAG, "Wifi重连成功") ;
						loadingDialog.dismiss();
						ActivityUtil.finishActivity(ShareSettingActivity.this);
					}
					
					@Override
					public void onReConnectFail() {
						loadingDialog.dismiss();
						ToastUtil.showLongToastText("重连失败");
						ActivityUtil.finishActivity(ShareSettingActivity.this);
					}
				}).doRestart("Wifi将重启,请稍等") ;
				break ;
			// After an accepted submit, the reload push is sent with this same handler, whose
			// reload cases above dismiss the loading dialog shown here.
			case MSG_SET_GUESTNET_CONFIG_SUCC:
				
				ToastUtil.showLongToastText("提交成功！！");
				
					// 发送推送，重启WIFI广播
					WifiUtils.pushSetWifiReload(handler);

					// 刷新自己的UI
					loadingDialog.setMessage("配置中...") ;
					loadingDialog.show();
				
				break ;
			case MSG_SET_GUESTNET_CONFIG_FAIL:
				
				ToastUtil.showLongToastText("提交失败，请稍后重试");
				finish();
				Log.d(TAG, "MSG_SET_GUESTNET_CONFIG_FAIL");
				
				break ;
			default:
				break;
			}
		};
	};
	
	
	/**
	 * 根据是否修改了名称来更新右上角保存按钮
	 */
	final void updateSaveButton() {
		// Toggling both clickable and enabled makes a disabled save ignore taps, and the text
		// color shows the current state.
		if (isNameChanged()) {
			actionTextView.setClickable(true);
			actionTextView.setEnabled(true);
			actionTextView.setTextColor(getResources().getColor(R.color.set_sharenet_color));
		} else {
			actionTextView.setClickable(false);
			actionTextView.setEnabled(false);
			actionTextView.setTextColor(getResources().getColor(R.color.actionbar_text_color));
		}
	}
	



}
