/*
 * Checks for mounted external storage and takes the last part of a path.
 */
package com.bratenor.zhuiju.activity.player2.utils;

import android.os.Environment;

public class FileUtils {

	public static boolean sdAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** The last part of a path or address. */
	public static String getName(String uri) {
		// Example: "/sdcard/a/b.mp4" gives "b.mp4". A string without '/' is returned whole, and
		// one ending in '/' gives an empty string.
		return uri == null ? null : uri.substring(uri.lastIndexOf('/') + 1);
	}
}
