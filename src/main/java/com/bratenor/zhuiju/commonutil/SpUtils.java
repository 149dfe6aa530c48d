/*
 * Persists the box's SN, a long stored under pwd, and the cloud token in a private preferences
 * file named device. Reads fall back to an empty string or 0 when nothing is saved.
 */
package com.bratenor.zhuiju.commonutil;

import android.content.Context;
import android.content.SharedPreferences;

import com.bratenor.zhuiju.MyDataCenter;

/**
 * The box's SN, its password timestamp and the cloud token, kept between starts.
 */
public class SpUtils {

	/**
	 * Fetched on every call from the application context, so these helpers work before any screen
	 * exists but need MyDataCenter.getApplication() to return the running application.
	 */
	private static SharedPreferences sp() {
		return MyDataCenter.getApplication().getSharedPreferences("device", Context.MODE_PRIVATE);
	}

	public static String getSn() {
		return sp().getString("sn", "");
	}

	public static void setSn(String sn) {
		// commit writes synchronously, so the value is saved before the next line runs.
		sp().edit().putString("sn", sn).commit();
	}

	public static long getPwd() {
		return sp().getLong("pwd", 0);
	}

	public static void setPwd(long pwd) {
		sp().edit().putLong("pwd", pwd).commit();
	}

	public static String getToken() {
		return sp().getString("token", "");
	}

	public static void setToken(String token) {
		sp().edit().putString("token", token).commit();
	}
}
