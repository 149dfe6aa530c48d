/*
 * Sends named analytics events through MobclickAgent. Each public method fixes an event id and
 * packs its own arguments into string attributes. All of them go through one helper, which turns
 * alternating key and value arguments into a map.
 */
package com.bratenor.zhuiju.commonutil;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics events.
 */
public class UmengUtil {

	/**
	 * Keys and values alternate, and String.valueOf turns numbers and null into text. The i + 1
	 * bound drops a trailing key that has no value, so three arguments give one pair.
	 */
	private static void event(Context context, String id, Object... keyValues) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			map.put(String.valueOf(keyValues[i]), String.valueOf(keyValues[i + 1]));
		}
		MobclickAgent.onEvent(context, id, map);
	}

	public static void e_goline_0(Context context) {
		event(context, "e_goline_0");
	}

	public static void e_godownload_0(Context context) {
		event(context, "e_godownload_0");
	}

	public static void e_local_play_click_0(Context context, long playid, String name) {
		event(context, "e_local_play_click_0", "playid", playid, "name", name);
	}

	public static void e_local_play_name_0(Context context, long playid, String name) {
		event(context, "e_local_play_name_0", "playid", playid, "name", name);
	}

	public static void e_local_play_count_1(Context context, int count) {
		event(context, "e_local_play_count_1", "count", count);
	}

	public static void e_video_play_scene_1(Context context, String scene, String name, int hourOfDay) {
		event(context, "e_video_play_scene_1", "scene", scene, "name", name, "hour", hourOfDay);
	}

	public static void e_download_categories_0(Context context, long playid, String name, String area, int count) {
		event(context, "e_download_categories_0", "playid", playid, "name", name, "area", area, "count", count);
	}
}
