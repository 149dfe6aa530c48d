/*
 * Ends the download screen's side of an app upgrade: it listens for the progress broadcasts that
 * InterceptDownloadReceiver sends and copies each value onto the progress bar. A negative value or
 * a value of 100 or more is final. In either case the receiver unregisters itself from
 * listener.outer.activity and clears listener.outer.downloading. On failure it then shows a toast,
 * and on completion it hands apkFile to Utils.installApk.
 */
package com.bratenor.zhuiju.activity.mine.upgrade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ProgressBar;

import com.bratenor.zhuiju.bean.AppInfoEntity;
import com.bratenor.zhuiju.commonutil.ToastUtil;
import com.bratenor.zhuiju.commonutil.Utils;

import java.io.File;

/**
 * Shows the app download's progress (extra "progress", 0 to 100, -1 when it failed) and installs
 * the apk when it is complete.
 */
final class DownloadProgressReceiver extends BroadcastReceiver {
	private final UpgradeDialogClickListener listener;
	private final ProgressBar progressBar;
	private final AppInfoEntity appInfo;
	private final File apkFile;

	DownloadProgressReceiver(UpgradeDialogClickListener listener, ProgressBar progressBar, AppInfoEntity appInfo,
			File apkFile) {
		this.listener = listener;
		this.progressBar = progressBar;
		this.appInfo = appInfo;
		this.apkFile = apkFile;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra reads as 0, which only moves the bar to zero and never ends the
		// download.
		int progress = intent.getIntExtra("progress", 0);
		progressBar.setProgress(progress);
		// The sender reports failure as -1. Unregistering here means no later broadcast reaches
		// this receiver, and a second unregisterReceiver call for the same receiver would throw
		// IllegalArgumentException.
		if (progress < 0) {
			listener.outer.activity.unregisterReceiver(this);
			listener.outer.downloading = false;
			ToastUtil.showLongToastText("下载失败");
		} else if (progress >= 100) {
			listener.outer.activity.unregisterReceiver(this);
			listener.outer.downloading = false;
			Utils.installApk(listener.outer.activity, apkFile);
		}
	}
}
