/*
 * Activation screen: the header's text button sends the box's serial number to the cloud's
 * activation endpoint, and a single status line reports the outcome.
 */
package com.bratenor.zhuiju.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.activity.BaseFragmentActivityUmeng;
import com.bratenor.zhuiju.commonutil.SpUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONObject;

/**
 * Asks the cloud to activate the box and shows its answer.
 */
public class ActiveActivity extends BaseFragmentActivityUmeng {

	private static final String URL_ACTIVE = "http://203.0.113.26:8080/vfs/servlet/ActiveDevice";
	private TextView stateText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_active);
		((TextView) findViewById(R.id.action_title_tv)).setText("激活神器");
		stateText = (TextView) findViewById(R.id.active_state_tv);
		// Initial prompt, replaced by whatever the request reports.
		stateText.setText("该功能需要激活后使用");
		findViewById(R.id.action_back_title_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView activeButton = (TextView) findViewById(R.id.action_text_tv);
		activeButton.setText("激活");
		activeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				active();
			}
		});
	}

	private void active() {
		RequestParams params = new RequestParams();
		// The serial number is read from preferences at tap time, and each tap sends a new
		// request.
		params.addQueryStringParameter("sn", SpUtils.getSn());
		// A cache expiry of 0 keeps a repeated tap from being answered by an earlier cached
		// response.
		new HttpUtils().configCurrentHttpCacheExpiry(0).send(HttpRequest.HttpMethod.GET, URL_ACTIVE, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							// resultcode "000000" counts as success; any other code shows the
							// server's resultinfo after the failure text.
							stateText.setText("000000".equals(json.optString("resultcode")) ? "激活成功"
									: "激活失败：" + json.optString("resultinfo"));
						} catch (Exception e) {
							stateText.setText("激活失败");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A transport failure gets its own network message, distinct from a
						// rejected activation.
						stateText.setText("激活失败：网络不可用");
					}
				});
	}
}
