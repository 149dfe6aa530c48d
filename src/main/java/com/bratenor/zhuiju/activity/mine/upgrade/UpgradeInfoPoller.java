/*
 * Polls the device for upgrade status. start creates a poller and posts it to a main-looper
 * Handler to run one second later. Each run sends a GET for operation=status to
 * Constants.curDeviceAddress with the DLAN auth parameters added, and broadcasts the raw answer.
 * It schedules the next run only while the answer's data says the step succeeded and is not the
 * last. The poller is never cancelled from outside, so the device's answers alone end the loop.
 */
package com.bratenor.zhuiju.activity.mine.upgrade;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.bratenor.zhuiju.MyDataCenter;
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
 * After the box takes the install (PENDING), asks it each second how the install goes and hands
 * each answer on as the "com.zhixiang.broadcast.httpupgradeinfo" broadcast (extra
 * "httpupgradeinfo"), until the last step, a failed step or a failed request.
 */
final class UpgradeInfoPoller implements Runnable {
	private static final String STATUS_PATH = "/index.php/config/sys/sys_software_upgrade";
	private final Context context;
	/**
	 * Bound to the main looper, so postDelayed works whichever thread calls schedule, and the HTTP
	 * callbacks can reschedule directly.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private UpgradeInfoPoller(Context context) {
		this.context = context;
	}

	static void start(Context context) {
		new UpgradeInfoPoller(context).schedule();
	}

	private void schedule() {
		handler.postDelayed(this, 1000);
	}

	@Override
	public void run() {
		RequestParams params = new RequestParams();
		DLANUtil.addDLANAuth(MyDataCenter.getApplication(), params);
		params.addQueryStringParameter("operation", "status");
		// A cache expiry of 0 stops repeated identical status GETs from being answered out of the
		// HTTP cache, so each poll reaches the device.
		new HttpUtils().configCurrentHttpCacheExpiry(0).send(HttpRequest.HttpMethod.GET,
				Constants.curDeviceAddress + STATUS_PATH, params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The answer is broadcast before it is parsed, so listeners also receive
						// the final, failed or unparsable one.
						Intent info = new Intent("com.zhixiang.broadcast.httpupgradeinfo");
						info.putExtra("httpupgradeinfo", responseInfo.result);
						context.sendBroadcast(info);
						JSONObject data = null;
						try {
							data = new JSONObject(responseInfo.result).optJSONObject("data");
						} catch (Exception e) {
							data = null;
						}
						// The next poll is scheduled only for data such as
						// {"laststep":false,"state":"yes"}. Any of these stops polling:
						// "laststep":true, another state, no "data" object, or a body that isn't
						// JSON.
						if (data != null && !data.optBoolean("laststep") && "yes".equals(data.optString("state"))) {
							schedule();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Intent info = new Intent("com.zhixiang.broadcast.httpupgradeinfo");
						// On a failed request listeners get an empty JSON object instead of the
						// body. Nothing is scheduled, so polling stops here.
						info.putExtra("httpupgradeinfo", "{}");
						context.sendBroadcast(info);
					}
				});
	}
}
