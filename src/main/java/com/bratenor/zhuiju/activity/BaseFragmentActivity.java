/*
 * Base activity that adds itself to ActivityController's list in onCreate and removes itself in
 * onDestroy, so the controller only holds screens that still exist.
 */
package com.bratenor.zhuiju.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.bratenor.zhuiju.commonutil.ActivityController;

/**
 * Registers each screen with ActivityController, so the app can be ended or restarted as a whole.
 */
public class BaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityController.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		ActivityController.removeActivity(this);
		super.onDestroy();
	}
}
