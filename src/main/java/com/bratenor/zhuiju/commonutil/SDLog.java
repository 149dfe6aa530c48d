/*
 * Passes tag and message unchanged to android.util.Log at the debug, info and error levels.
 */
package com.bratenor.zhuiju.commonutil;

import android.util.Log;

public class SDLog {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
