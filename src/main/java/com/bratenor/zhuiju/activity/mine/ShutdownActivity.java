/*
 * Sends a shutdown command to the connected device over HTTP, then closes the whole app. Tapping
 * the shutdown icon opens a confirmation dialog. Confirming shows the loading dialog and sends a
 * GET request. The network callback turns the reply into a SHUTDOWN_SUCC or SHUTDOWN_FAIL message
 * for the main-thread handler. On success the handler shows a toast and ends the program three
 * seconds later; on failure the loading dialog is switched to a failure state so the user can try
 * again.
 */
package com.bratenor.zhuiju.activity.mine;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.bratenor.zhuiju.commonutil.ActivityController;
import com.bratenor.zhuiju.commonutil.ActivityUtil;
import com.bratenor.zhuiju.commonutil.Constants;
import com.bratenor.zhuiju.commonutil.LoadingDialogShow;
import com.bratenor.zhuiju.commonutil.ToastUtil;
import com.bratenor.zhuiju.dlna.DLANUtil;

import org.json.JSONObject;

/**
 * 关机，发送关机请求
 * 
 */
public class ShutdownActivity extends BaseFragmentActivityUmeng implements
		View.OnClickListener {

	protected static final String TAG = ShutdownActivity.class.getSimpleName();
	

	private LinearLayout backTitleLayout;
	private LinearLayout btn1Layout;
	private LinearLayout btn2Layout;
	private TextView titleText;
	private ImageView backIcon;
	private TextView actionText;
	private ImageView btn1Icon;
	private ImageView btn2Icon;
	private ImageView shutdownIcon;
	
	/**
	 * Created in initViews and shared by the confirm click and the handler: shown while the
	 * request runs, dismissed on success, or given a failure status on failure.
	 */
	LoadingDialogShow loadingDialog  ;

	/**
	 * Appended to Constants.curDeviceAddress, so whichever device is current when the request is
	 * sent receives the shutdown.
	 */
	private static final String shutdownUrl = "/index.php/config/sys/sys_shutdown";
	/**
	 * Message codes posted by the request callback and read by handler.handleMessage; they only
	 * need to differ from each other.
	 */
	private static final int SHUTDOWN_SUCC = 0;
	private static final int SHUTDOWN_FAIL = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_shutdown);
		ViewUtils.inject(this);
		// The view lookups must run before initActionBar and initViews, because both use these
		// fields straight away and would fail on null references otherwise.
		findActionBarViews(this);
		initActionBar();
		initViews();
	}

	/**
	 * 获取ActionBar上面的Views
	 */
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
		shutdownIcon = (ImageView) activity.findViewById(R.id.shutdown_btn_iv);
	}

	/**
	 * 初始化ActionBar上的View
	 */
	private void initActionBar() {
		// Only the back area and title stay in use; the first button icon and the second button
		// area are hidden.
		btn1Icon.setVisibility(View.GONE);
		btn2Layout.setVisibility(View.GONE);
		titleText.setText(getResources().getString(R.string.action_mine_shutdown));
		backTitleLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityUtil.finishActivity(ShutdownActivity.this);
			}
		});
	}

	private void initViews() {
		loadingDialog = new LoadingDialogShow(this);
		setShutdownClickListener();

	}

	/**
	 * 设置关机按钮的点击事件
	 */
	private void setShutdownClickListener() {
		shutdownIcon.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shutdown_btn_iv:

			// The negative button carries the confirm action and the positive button only closes
			// the dialog through its null listener, so no request is sent unless "关机" is pressed.
			new CustomDialog.Builder(this)
					.setTitle("关机")
					.setMessage("关闭该设备,App将会断开与设备之间的连接,是否确认关机?")
					.setNegativeButton("关机",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									loadingDialog.setMessage("关机中");
									loadingDialog.show() ;
									sendShutdownRequest();
								}
							}).setPositiveButton("取消", null).show();
			break;
		default:
			break;
		}
	}

	/**
	 * 发送关机请求
	 */
	private void sendShutdownRequest() {
		// The constructor argument sets a 5000 ms connect timeout, and the socket timeout is also
		// 5000 ms. With one retry, a device that never answers costs roughly two attempts before
		// onFailure fires.
		HttpUtils httpUtils = new HttpUtils(5000);
		httpUtils.configRequestRetryCount(1);
		httpUtils.configSoTimeout(5000);
		httpUtils.configCurrentHttpCacheExpiry(100);

		String url = Constants.curDeviceAddress + shutdownUrl;

		RequestParams params = new RequestParams();
		// Device authentication values are added to the request parameters; for a GET they travel
		// in the query string.
		DLANUtil.addDLANAuth(MyDataCenter.getApplication(), params);

		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						try {
							String result = response.result;
							Log.d(TAG, "pushShutdown:onSuccess" + result);
							JSONObject jsonObject = new JSONObject(result);
							// getJSONObject throws when the body is not JSON or has no "status"
							// object, and the catch turns that into SHUTDOWN_FAIL. A missing
							// errorcode reads as "" and also fails, and the "OK" match is
							// case-sensitive.
							String errorcode = jsonObject.getJSONObject(
									"status").optString("errorcode");
							if ("OK".equals(errorcode)) {
								// The HTTP callback only posts a message code, so every dialog and
								// toast change happens in handleMessage on the main thread.
								handler.sendEmptyMessage(SHUTDOWN_SUCC);
							} else {
								handler.sendEmptyMessage(SHUTDOWN_FAIL);
							}
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(SHUTDOWN_FAIL);
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.d(TAG, "pushShutdown onFailure:" + msg);
						handler.sendEmptyMessage(SHUTDOWN_FAIL);
					}
				});

	}

	/**
	 * Built during field initialisation on the main thread with no Looper argument, so its
	 * messages and the delayed Runnable run on the main looper.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHUTDOWN_SUCC:
				//关机成功，Toast提示,3秒后退出程序
				loadingDialog.dismiss(); 
				ToastUtil.showLongToastText("神器已经关机,即将退出App");
				// The 3000 ms delay leaves the long toast on screen before
				// ActivityController.finishProgram ends the app.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						ActivityController.finishProgram() ;
					}
				}, 3000) ;
				
				
				break;
			case SHUTDOWN_FAIL:
				//关机失败，提示重试
				loadingDialog.setResultStatusDrawable(false, "关机失败,请重试");
				break;
			default:
				break;
			}
		}
	};
}
