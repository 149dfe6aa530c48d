/*
 * Keeps the player's values in the private "player" SharedPreferences of the application that
 * MyDataCenter holds, looked up again on every call.
 */
package com.bratenor.zhuiju.activity.player2.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.bratenor.zhuiju.MyDataCenter;

/**
 * The player's saved values, by key.
 */
public class PreferenceUtils {

	private static SharedPreferences sp() {
		return MyDataCenter.getApplication().getSharedPreferences("player", Context.MODE_PRIVATE);
	}

	public static void put(String key, String value) {
		// commit writes synchronously and returns whether it succeeded; that result is dropped
		// here.
		sp().edit().putString(key, value).commit();
	}

	public static void put(String key, float value) {
		sp().edit().putFloat(key, value).commit();
	}

	public static float getFloat(String key, float defValue) {
		return sp().getFloat(key, defValue);
	}
}
