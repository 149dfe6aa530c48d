/*
 * Holds every activity that registers itself in one static list, which finishProgram closes all at
 * once. reStartApp first does that, then launches the package's launch intent again in a fresh
 * task.
 */
package com.bratenor.zhuiju.commonutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities, to end or restart the whole app.
 */
public class ActivityController {

	/**
	 * Not synchronized; adds and removes are expected from the main thread that runs activity
	 * lifecycles.
	 */
	private static final List<Activity> activities = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public static void finishProgram() {
		// Loops over a copy so a removeActivity call during the loop can't cause a
		// ConcurrentModificationException.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}

	public static void reStartApp(Context context, String packageName) {
		finishProgram();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// NEW_TASK lets a non-activity context start it, and CLEAR_TASK drops any task left for
		// the package before the launch activity starts.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}
}
