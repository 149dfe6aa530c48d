/*
 * Classifies an address by its scheme: no scheme (a plain path) or "file" counts as local, while
 * any other scheme, such as http, does not.
 */
package com.bratenor.zhuiju.activity.player2.utils;

import android.net.Uri;

public class MediaUtils {

	/** Whether the address is a file on the phone rather than a stream. */
	public static boolean isNative(String uri) {
		String scheme = Uri.parse(uri).getScheme();
		return scheme == null || "file".equals(scheme);
	}
}
