/*
 * Reads the connected box's serial number and checks it against the one stored in SpUtils, and
 * also opens the online video channel after fetching a default token. pullDeviceSN shows a loading
 * dialog, sends the request, and turns every outcome into a MSG_SN_SUCCESS or MSG_SN_FAIL message
 * on handler. handleMessage dismisses the dialog and calls SnPullCallback if one was given,
 * otherwise SnResult. The model read from the reply is kept in a field that the HTTP callback and
 * the handler share.
 */
package com.bratenor.zhuiju.activity.global;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bratenor.zhuiju.MyDataCenter;
import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.activity.follow.online.PlaysClassifyActivity;
import com.bratenor.zhuiju.activity.global.token.DefaultTokenResult;
import com.bratenor.zhuiju.activity.global.token.TokenUtils;
import com.bratenor.zhuiju.commonutil.ActivityUtil;
import com.bratenor.zhuiju.commonutil.Constants;
import com.bratenor.zhuiju.commonutil.LoadingDialogShow;
import com.bratenor.zhuiju.commonutil.SpUtils;
import com.bratenor.zhuiju.commonutil.ToastUtil;
import com.bratenor.zhuiju.customview.CustomDialog;
import com.bratenor.zhuiju.dlna.DLANUtil;

import org.json.JSONObject;

public class SnUtil {
	protected static final String TAG = SnUtil.class.getSimpleName();
	private static final int MSG_SN_SUCCESS=0;
	private static final int MSG_SN_FAIL=1;
	private LoadingDialogShow loadingDialog;
	private Context context;
	
	/**
	 * Compare mode: a matching SN reaches snResult.onGetSnSuccess and anything else reaches
	 * onGetSnFail; the handler calls snResult without a null check, so it must be given here.
	 */
	public SnUtil(SnResult snResult, Context context) {
		this.snResult = snResult;
		this.context = context;
		loadingDialog = new LoadingDialogShow(context);
	}
	
	private SnResult snResult;
	private SnPullCallback snPullCallback;
	/**
	 * Written in onSuccess before the success message is sent, so handleMessage reads the model
	 * from the same reply.
	 */
	private String model;

	/** Reports the box's SN and model as they are, without comparing the SN to the stored one. */
	public SnUtil(SnPullCallback snPullCallback, Context context) {
		this((SnResult) null, context);
		this.snPullCallback = snPullCallback;
	}

	public interface SnPullCallback {
		void onFail();

		void onSucces(String sn, String model);
	}
	
	/**
	 * Default reactions: success only logs and failure shows a confirmation dialog; subclasses
	 * override what they need.
	 */
	public static abstract class SnResult{
		public void onGetSnSuccess(){
			Log.d(TAG, "onGetSnSuccess");
		}
		
		public void onGetSnFail(Context context) {
			Log.d(TAG, "onGetSnFail");
			CustomDialog.Builder builder = new CustomDialog.Builder(context);
			builder.setTitle("提示").setMessage(context.getResources().getString(R.string.tip_app_disconnected)).setNegativeButton("是", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			}).setPositiveButton("否", null).show();
		};
	}
	/**
	 * 获取设备sn码
	 */
	public void pullDeviceSN() {
		loadingDialog.setMessage("请稍等");
		// The dialog is built from context in the constructor; show and dismiss are both guarded
		// by the same null check.
		if (context!=null) {
			loadingDialog.show();
		}
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configTimeout(5000);
		httpUtils.configSoTimeout(5000);
		httpUtils.configHttpCacheSize(0);
		httpUtils.configRequestRetryCount(1);
		// A cache size of zero and a short expiry make each call read the box's current SN; one
		// retry is allowed.
		httpUtils.configCurrentHttpCacheExpiry(100);
		RequestParams params = new RequestParams();
		DLANUtil.addDLANAuth(MyDataCenter.getApplication(), params);
		httpUtils.send(HttpRequest.HttpMethod.GET, Constants.curDeviceAddress+"/index.php/config/sys/sys_get_sn",params, new RequestCallBack<String>(){
			@Override
			public void onFailure(HttpException error, String msg) {
				Log.d(TAG, "pullDeviceSN:onFailure"+msg);
				handler.sendEmptyMessage(MSG_SN_FAIL);
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
				String result = responseInfo.result;
				Log.d(TAG, "pullDeviceSN:onSuccess"+result);
				JSONObject json = new JSONObject(result);
					JSONObject statusJson = json.getJSONObject("status");
					// getString throws when errorcode is absent, which lands in the catch and is
					// treated like a non-OK reply.
					if ("OK".equals(statusJson.getString("errorcode"))) {
						JSONObject jsonObject = json.getJSONObject("data");
						String sn = jsonObject.optString("sn");// 设备sn码
						model = jsonObject.optString("model");
						Message msg = handler.obtainMessage();
						msg.what = MSG_SN_SUCCESS;
						msg.obj = sn;
						handler.sendMessage(msg);
					}else {
						handler.sendEmptyMessage(MSG_SN_FAIL);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MSG_SN_FAIL);
				}
			}
		});
	}
	
	/**
	 * handler获取设备的sn码
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		// The handler is bound to the looper of the thread that constructed SnUtil, so the
		// callbacks and dialog changes run on that thread.
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case MSG_SN_SUCCESS:
					if (context!=null) {
						loadingDialog.dismiss();
					}
					String sn = (String) msg.obj;
					// A pull callback gets the raw SN and model and skips the comparison below.
					if (snPullCallback != null) {
						snPullCallback.onSucces(sn, model);
						break;
					}
					String storedSn = SpUtils.getSn();
					// A mismatch is re-posted as MSG_SN_FAIL, so it takes the same failure path as
					// a network error.
					if (storedSn.equals(sn)) {
						snResult.onGetSnSuccess();
					}else {
						handler.sendEmptyMessage(MSG_SN_FAIL);
					}
					break;
				case MSG_SN_FAIL:
					if (context!=null) {
						loadingDialog.dismiss();
					}
					if (snPullCallback != null) {
						snPullCallback.onFail();
						break;
					}
					snResult.onGetSnFail(context);
					break;
			}
		};
	};

	/**
	 * 获取默认token,进入在线视频频道
	 * @param activity
	 */
	public static void goOnlineVideo(final Activity activity){
		String sn = SpUtils.getSn();
		// When no SN is stored, a fixed one is saved first, so later reads of SpUtils.getSn return
		// a value.
		if (TextUtils.isEmpty(sn)) {
			sn = "22012344321";
			SpUtils.setSn(sn);
		}
		final LoadingDialogShow loadingDialog = new LoadingDialogShow(activity);
		loadingDialog.setMessage("请稍等..");
		loadingDialog.show();
		TokenUtils tokenUtils = new TokenUtils(activity, new DefaultTokenResult(){
			@Override
			public void onGetTokenSuccess() {
				loadingDialog.dismiss();
				// The token is read back from SpUtils into the shared MyDataCenter.token before
				// the channel opens; the failure branch does the same.
				MyDataCenter.token = SpUtils.getToken();
				Log.d(TAG, "获取默认token成功:"+MyDataCenter.token);
				Intent intent = new Intent(activity,PlaysClassifyActivity.class);
				ActivityUtil.startActivity(activity, intent);
				
			}
			
			@Override
			public void onGetTokenFail() {
				// On failure the dialog is switched to a failed state rather than dismissed, and
				// the user is told to retry.
				loadingDialog.setResultStatusDrawable(false, "获取Token失败");
				MyDataCenter.token = SpUtils.getToken();
				Log.d(TAG, "获取默认token失败:"+MyDataCenter.token);
				ToastUtil.showLongToastText("Token获取失败,请重试(请检查一下网络是否正常)");
			}
		});
		tokenUtils.getDefaultToken();
	}
}
