/*
 * Asks the box for its video storage space and reports the result through a Handler. The request
 * carries the token and goes to the current box address. A JSON answer with an OK status becomes a
 * StoreInfoBean sent as MSG_STORE_INFO. An error status, a parse error or a network failure each
 * send MSG_STORE_INFO_FAIL instead.
 */
package com.bratenor.zhuiju.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bratenor.zhuiju.commonutil.Constants;
import com.bratenor.zhuiju.dlna.DLANUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONObject;

/**
 * Requests to the box that several screens share.
 */
public class DeviceHttpUtil {

	/**
	 * Message what codes the receiving handler switches on to tell success from failure.
	 */
	public static final int MSG_STORE_INFO = 100;
	public static final int MSG_STORE_INFO_FAIL = 200;
	private static final String URL_FREE_SPACE = "/index.php/config/sys/get_video_free_space";

	/** Posts MSG_STORE_INFO with a StoreInfoBean (sizes in MB), or MSG_STORE_INFO_FAIL. */
	public static void pullStorageInfo(final Handler handler, Context context) {
		RequestParams params = new RequestParams();
		DLANUtil.addDLANAuth(context, params);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.send(HttpRequest.HttpMethod.GET, Constants.curDeviceAddress + URL_FREE_SPACE, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							// Anything other than OK sends the fail message here; a missing status
							// field throws and reaches the same message through the catch.
							if (!"OK".equals(json.getJSONObject("status").getString("errorcode"))) {
								handler.sendEmptyMessage(MSG_STORE_INFO_FAIL);
								return;
							}
							JSONObject data = json.getJSONObject("data");
							StoreInfoBean bean = new StoreInfoBean();
							bean.setSize(data.getLong("size"));
							bean.setAvailable(data.getLong("available"));
							// use_count arrives as text such as "37%"; removing the sign gives 37,
							// and a value that is not a number throws into the catch.
							bean.setUsepercent(Integer.parseInt(data.getString("use_count").replace("%", "")));
							// obtainMessage targets this handler and carries the bean as obj.
							Message msg = handler.obtainMessage(MSG_STORE_INFO, bean);
							handler.sendMessage(msg);
						} catch (Exception e) {
							handler.sendEmptyMessage(MSG_STORE_INFO_FAIL);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						handler.sendEmptyMessage(MSG_STORE_INFO_FAIL);
					}
				});
	}
}
