/*
 * Adds MobclickAgent onResume and onPause calls to the registered base activity, each made after
 * the framework's own lifecycle step.
 */
package com.bratenor.zhuiju.activity;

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
}
