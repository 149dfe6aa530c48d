/*
 * Holds process-wide state: the Application instance, published in onCreate for the static
 * getters, the cloud token as a static string, and the box's firmware. onCreate registers a
 * download-intercept receiver; initApp then loads the serial number and the token from preferences
 * and starts the upgrade check.
 */
package com.bratenor.zhuiju;

import android.app.Activity;
import android.app.Application;
import android.content.IntentFilter;

import com.bratenor.zhuiju.activity.mine.upgrade.AppUpgradeUtils;
import com.bratenor.zhuiju.activity.mine.upgrade.InterceptDownloadReceiver;
import com.bratenor.zhuiju.bean.FirmwareBean;
import com.bratenor.zhuiju.commonutil.Constants;
import com.bratenor.zhuiju.commonutil.SpUtils;

/**
 * The application: holds the cloud token and the box's firmware while the app runs.
 */
public class MyDataCenter extends Application {

	private static MyDataCenter instance;

	public static String token = "";
	public static boolean firmwareShouldUpgrade = false;
	public static boolean firmwareForce = false;

	private FirmwareBean firmware;

	@Override
	public void onCreate() {
		super.onCreate();
		// Until this runs, getInstance and getApplication return null.
		instance = this;
		registerReceiver(new InterceptDownloadReceiver(), new IntentFilter("com.zhixiang.broadcast.intercept_download"));
	}

	public static MyDataCenter getInstance() {
		return instance;
	}

	public static Application getApplication() {
		return instance;
	}

	/** Called when the 追剧 tab is first shown. */
	public void initApp(Activity activity) {
		Constants.SN = SpUtils.getSn();
		// Replaces the empty default; requests such as the search quote this static, so before
		// initApp they carry an empty token.
		token = SpUtils.getToken();
		new AppUpgradeUtils(activity).CheckAppUpgrade();
	}

	public FirmwareBean getFirmware() {
		return firmware;
	}

	public void setFirmware(FirmwareBean firmware) {
		this.firmware = firmware;
	}
}
