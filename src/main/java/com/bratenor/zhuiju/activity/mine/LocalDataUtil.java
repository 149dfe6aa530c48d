/*
 * Reads two values from the "active" shared-preferences file, fetching the file again on each
 * call.
 */
package com.bratenor.zhuiju.activity.mine;

import android.content.Context;

/**
 * The VIP and activation state kept on the phone. Nothing in the app grants either.
 */
public class LocalDataUtil {

	public static boolean getVipState(Context context) {
		return context.getSharedPreferences("active", 0).getBoolean("vip", false);
	}

	public static int getActiveStatus(Context context) {
		// Yields 0 when nothing was stored, which is not HARDWARE_ACTIVED.
		return context.getSharedPreferences("active", 0).getInt("active_status", 0);
	}
}
