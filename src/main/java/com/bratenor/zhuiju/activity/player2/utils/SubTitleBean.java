/*
 * Keeps a subtitle address and derives the file in the app's cache directory where its copy
 * belongs.
 */
package com.bratenor.zhuiju.activity.player2.utils;

import com.bratenor.zhuiju.MyDataCenter;

import java.io.File;

/**
 * A subtitle file's address and where its copy is kept on the phone.
 */
public class SubTitleBean {
	private final String url;

	public SubTitleBean(String url) {
		this.url = url;
	}

	public String getLocalpath() {
		// The name is "sub_" plus the url's hashCode in hex, so the same url always maps to the
		// same cache file. A null url throws.
		return new File(MyDataCenter.getApplication().getCacheDir(), "sub_" + Integer.toHexString(url.hashCode()))
				.getPath();
	}
}
