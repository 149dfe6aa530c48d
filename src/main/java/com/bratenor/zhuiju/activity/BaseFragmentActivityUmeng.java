package com.bratenor.zhuiju.activity;

import android.content.Intent;

import com.umeng.analytics.MobclickAgent;

/**
 * A screen whose visits go to the analytics.
 */
public class BaseFragmentActivityUmeng extends BaseFragmentActivity {

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// FragmentActivity hands the result on to the fragment that asked for it.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
