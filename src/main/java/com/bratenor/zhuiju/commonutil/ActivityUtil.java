/*
 * Static wrappers that start an activity from any context and finish a given activity, passing
 * straight through to the platform calls.
 */
package com.bratenor.zhuiju.commonutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ActivityUtil {

	public static void startActivity(Context context, Intent intent) {
		context.startActivity(intent);
	}

	public static void finishActivity(Activity activity) {
		activity.finish();
	}
}
