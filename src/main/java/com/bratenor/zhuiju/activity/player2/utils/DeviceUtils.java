/*
 * True on Android 4.0 (API 14) and later.
 */
package com.bratenor.zhuiju.activity.player2.utils;

import android.os.Build;

public class DeviceUtils {

	public static boolean hasICS() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
}
