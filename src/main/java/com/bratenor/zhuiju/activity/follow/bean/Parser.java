/*
 * Maps JSON arrays to bean lists by reflection: every public method forwards to one generic parse
 * with its bean class, so a new bean type needs only another one-line method. Each array element
 * becomes a new bean, and each non-static field is set from the JSON key with the same name when
 * that key is present.
 */
package com.bratenor.zhuiju.activity.follow.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns the box's and the cloud's JSON lists into beans: each key fills the field of the same name.
 */
public class Parser {

	public static List<PlayBean> parserLocalPlays(JSONArray array) throws JSONException {
		return parse(array, PlayBean.class);
	}

	public static List<PlayBean> parserOnLinePlays(JSONArray array) throws JSONException {
		return parse(array, PlayBean.class);
	}

	public static List<OnlineVideoBean> parserPlayVideos(JSONArray array) throws JSONException {
		return parse(array, OnlineVideoBean.class);
	}

	public static List<SplitBean> parserVideoSplits(JSONArray array) throws JSONException {
		return parse(array, SplitBean.class);
	}

	public static List<VideoBean> parserLocalVideos(JSONArray array) throws JSONException {
		return parse(array, VideoBean.class);
	}

	public static List<DownloadVideoBean> parserDownloadVideos(JSONArray array) throws JSONException {
		return parse(array, DownloadVideoBean.class);
	}

	public static List<FuzzyWordBean> parserFyzzyWords(JSONArray array) throws JSONException {
		return parse(array, FuzzyWordBean.class);
	}

	public static List<KeyWordBean> parserSearchKeyWords(JSONArray array) throws JSONException {
		return parse(array, KeyWordBean.class);
	}

	private static <T> List<T> parse(JSONArray array, Class<T> type) throws JSONException {
		List<T> list = new ArrayList<T>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			try {
				// Needs a no-argument constructor; a bean without one fails here, and the
				// reflective error is rethrown as JSONException so callers handle one exception
				// type.
				T bean = type.getDeclaredConstructor().newInstance();
				for (Field f : type.getDeclaredFields()) {
					// Static fields and absent keys are skipped, so a missing key leaves the Java
					// default: 0, false or null.
					if (Modifier.isStatic(f.getModifiers()) || !o.has(f.getName())) {
						continue;
					}
					// Required because the bean fields are private.
					f.setAccessible(true);
					Class<?> t = f.getType();
					String name = f.getName();
					if (t == int.class) {
						f.setInt(bean, o.getInt(name));
					} else if (t == long.class) {
						f.setLong(bean, o.getLong(name));
					} else if (t == boolean.class) {
						f.setBoolean(bean, o.getBoolean(name));
					} else if (t == String.class) {
						// Fields of any other type, such as a List, are left unset.
						f.set(bean, o.getString(name));
					}
				}
				list.add(bean);
			} catch (ReflectiveOperationException e) {
				throw new JSONException(e.toString());
			}
		}
		return list;
	}
}
