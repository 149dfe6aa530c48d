/*
 * Writes a bitmap to a path as JPEG at quality 90, returning compress's result, or false when
 * opening or closing the file throws IOException.
 */
package com.bratenor.zhuiju.activity.player2.utils;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	public static boolean saveBitmap(String path, Bitmap bitmap) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return saved;
		} catch (IOException e) {
			return false;
		}
	}
}
