/*
 * Formats a duration in milliseconds for the player's time text.
 */
package com.bratenor.zhuiju.activity.player2.utils;

import java.util.Locale;

public class StringUtils {

	/** Milliseconds as m:ss, or h:mm:ss from an hour on. */
	public static String generateTime(long ms) {
		long seconds = ms / 1000;
		long h = seconds / 3600;
		long m = seconds / 60 % 60;
		long s = seconds % 60;
		// Example: 3725000 ms is 3725 s, giving "1:02:05"; 65000 ms gives "01:05", since minutes
		// are zero-padded when there is no hour part.
		return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
	}
}
