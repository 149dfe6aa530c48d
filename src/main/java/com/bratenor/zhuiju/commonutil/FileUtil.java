/*
 * Reports whether a file exists at a path, and returns false for null instead of throwing.
 */
package com.bratenor.zhuiju.commonutil;

import java.io.File;

public class FileUtil {

	public static boolean isFileExist(String path) {
		return path != null && new File(path).exists();
	}
}
