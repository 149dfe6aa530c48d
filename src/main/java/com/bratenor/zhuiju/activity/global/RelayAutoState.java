/*
 * Sends the box one request that switches its automatic relay mode on or off, logging the reply
 * without acting on it.
 */
package com.bratenor.zhuiju.activity.global;

import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bratenor.zhuiju.MyDataCenter;
import com.bratenor.zhuiju.commonutil.Constants;
import com.bratenor.zhuiju.dlna.DLANUtil;

public class RelayAutoState {
	protected static final String TAG = RelayAutoState.class.getSimpleName();
	private static final String URL_SET_STA_AUTO = "/index.php/config/wan/set_sta_auto";
	public static final String ON ="on";
	public static final String OFF ="off";
	
	/**
	 * Callers pass ON or OFF; the value is sent unchecked as the state query parameter, after the
	 * DLNA auth parameters.
	 */
	public static void pushRelayAutoState(String state) {
		Log.d(TAG, "state:"+state);
		HttpUtils httpUtils = new HttpUtils();
		// Three-second timeouts and no retry keep a toggle from hanging; a cache size and expiry
		// of zero stop a repeated GET from being answered from the cache.
		httpUtils.configTimeout(3000);
		httpUtils.configSoTimeout(3000);
		httpUtils.configHttpCacheSize(0);
		httpUtils.configRequestRetryCount(0);
		httpUtils.configCurrentHttpCacheExpiry(0);
		RequestParams params = new RequestParams();
		DLANUtil.addDLANAuth(MyDataCenter.getApplication(), params);
		params.addQueryStringParameter("state", state);
		httpUtils.send(HttpRequest.HttpMethod.GET, Constants.curDeviceAddress+URL_SET_STA_AUTO, params,new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Log.d(TAG, "pushRelayAutoState:onSuccess"+result);
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				Log.d(TAG, "pushRelayAutoState:onFailure"+msg);
			}
		});
	}
}
