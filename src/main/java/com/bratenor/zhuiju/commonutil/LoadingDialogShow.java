/*
 * A progress dialog the user cannot cancel, which can show a final message and then close itself
 * 1.5 seconds later.
 */
package com.bratenor.zhuiju.commonutil;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The waiting dialog; setResultStatusDrawable shows how the work ended, then closes it.
 */
public class LoadingDialogShow extends ProgressDialog {

	public LoadingDialogShow(Context context) {
		super(context);
		setCancelable(false);
	}

	public void setResultStatusDrawable(boolean success, String message) {
		setMessage(message);
		if (!isShowing()) {
			show();
		}
		// The delayed close is posted on the dialog's own view and checks isShowing first, so a
		// dialog that was already dismissed is left alone.
		getWindow().getDecorView().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isShowing()) {
					dismiss();
				}
			}
		}, 1500);
	}
}
