/*
 * Static screen: sets the title, shows the version name after a label and finishes on the back
 * area.
 */
package com.bratenor.zhuiju.activity.mine.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.activity.BaseFragmentActivityUmeng;
import com.bratenor.zhuiju.commonutil.Utils;

/**
 * 关于我们: the app's version.
 */
public class AboutActivity extends BaseFragmentActivityUmeng {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.action_title_tv)).setText("关于我们");
		((TextView) findViewById(R.id.about_version_tv)).setText("版本 " + Utils.getCurrentVersionName(this));
		findViewById(R.id.action_back_title_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
