/*
 * Supplies player display settings; getTypeface ignores its index and returns Typeface.DEFAULT.
 */
package com.bratenor.zhuiju.activity.player2;

import android.graphics.Typeface;

/**
 * The player's display settings.
 */
public class VP {

	/** The subtitle typeface; the player has one, the system's. */
	public static Typeface getTypeface(int index) {
		return Typeface.DEFAULT;
	}
}
