/*
 * Feedback screen: the header's send button trims the text, refuses empty input and runs SendTask,
 * which sends the box serial number and the text through DataRetriver off the main thread and
 * finishes the screen only when the reply is "ok".
 */
package com.bratenor.zhuiju.activity.mine.setting;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.activity.BaseFragmentActivityUmeng;
import com.bratenor.zhuiju.commonutil.SpUtils;
import com.bratenor.zhuiju.commonutil.ToastUtil;
import com.bratenor.zhuiju.databridge.DataRetriver;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈: sends the text to the cloud.
 */
public class FeedBackActivity extends BaseFragmentActivityUmeng {

	private EditText contentEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		((TextView) findViewById(R.id.action_title_tv)).setText("意见反馈");
		contentEdit = (EditText) findViewById(R.id.feedback_content_et);
		findViewById(R.id.action_back_title_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView sendView = (TextView) findViewById(R.id.action_text_tv);
		sendView.setText("发送");
		sendView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = contentEdit.getText().toString().trim();
				// Whitespace-only input trims to empty and is rejected here, with no request sent.
				if (TextUtils.isEmpty(content)) {
					ToastUtil.showToastText("请输入反馈内容");
					return;
				}
				// A new task for each tap, since an AsyncTask runs only once; repeated taps can
				// send repeated requests.
				new SendTask().execute(content);
			}
		});
	}

	private final class SendTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... content) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("sn", SpUtils.getSn());
			map.put("content", content[0]);
			return DataRetriver.getInstance().setFeedback(map);
		}

		@Override
		protected void onPostExecute(String status) {
			// Compared case-sensitively with lowercase "ok"; null or any other reply keeps the
			// screen open for a retry.
			if ("ok".equals(status)) {
				ToastUtil.showToastText("感谢您的反馈");
				finish();
			} else {
				ToastUtil.showToastText("发送失败，请重试");
			}
		}
	}
}
