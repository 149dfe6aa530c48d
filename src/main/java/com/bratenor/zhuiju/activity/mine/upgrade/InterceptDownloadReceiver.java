/*
 * Runs the upgrade download itself. It reads the AppInfoEntity from the request broadcast and
 * downloads its URL with xUtils HttpUtils to Constants.SAVEAPK_DIR plus the package name plus
 * ".apk". Each download callback is then turned into a progress broadcast that
 * DownloadProgressReceiver turns into the bar and the final install or failure toast.
 */
package com.bratenor.zhuiju.activity.mine.upgrade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratenor.zhuiju.bean.AppInfoEntity;
import com.bratenor.zhuiju.commonutil.Constants;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * Downloads the app's new version asked for with "com.zhixiang.broadcast.intercept_download"
 * (extra "name": the AppInfoEntity) and reports its progress, 0 to 100, as
 * "com.zhixiang.broadcast.intercept_download_PROCESS" (extra "progress").
 */
public class InterceptDownloadReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		AppInfoEntity appInfo = (AppInfoEntity) intent.getSerializableExtra("name");
		// The callbacks run after onReceive has returned, so they keep the application context
		// rather than the receiver's short-lived one.
		final Context app = context.getApplicationContext();
		String target = Constants.SAVEAPK_DIR + app.getPackageName() + ".apk";
		new HttpUtils().download(appInfo.getDownUrl(), target, false, false, new RequestCallBack<File>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// A total of 0 (unknown length) would divide by zero, so such updates are skipped.
				// Keeping current below total means 100 is only ever sent by onSuccess, which the
				// other side treats as final. Example: 512 of 2048 bytes gives 512 * 100 / 2048 =
				// 25.
				if (total > 0 && current < total) {
					progress(app, (int) (current * 100 / total));
				}
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				progress(app, 100);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				progress(app, -1);
			}
		});
	}

	/**
	 * Broadcasts one progress value: 0 to 99 while loading, 100 on success and -1 on failure.
	 */
	private static void progress(Context context, int progress) {
		Intent intent = new Intent("com.zhixiang.broadcast.intercept_download_PROCESS");
		intent.putExtra("progress", progress);
		context.sendBroadcast(intent);
	}
}
