/*
 * Shows short or long toasts through the application context, so a caller needs no activity and a
 * toast can outlive the screen that raised it.
 */
package com.bratenor.zhuiju.commonutil;

import android.widget.Toast;

import com.bratenor.zhuiju.MyDataCenter;

public class ToastUtil {

	public static void showToastText(String text) {
		Toast.makeText(MyDataCenter.getApplication(), text, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToastText(String text) {
		Toast.makeText(MyDataCenter.getApplication(), text, Toast.LENGTH_LONG).show();
	}
}
