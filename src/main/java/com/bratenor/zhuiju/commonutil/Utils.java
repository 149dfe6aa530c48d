/*
 * Wraps private SharedPreferences files in typed getters and setters, and adds helpers for storage
 * directories, text file reading and writing, display units, network state, device details and the
 * clock. Each setter opens its preference file by name and commits at once, and its getter reads
 * the same key with a fixed default, so a pair only agrees while both use the same file and key.
 * The file "app_start" is shared by the login, guest-mode, token, upgrade and guide values.
 * saveLoginSsidPwdGuest is the public writer for the SSID, password and visitor-mode keys that
 * getSsid, getPwd and isVisitorMode read.
 */
package com.bratenor.zhuiju.commonutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.bratenor.zhuiju.activity.follow.bean.VideoBean;
import com.bratenor.zhuiju.activity.global.PlayerUtils;
import com.bratenor.zhuiju.activity.player2.Player2Activity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 工具类，适用于一般场景的通用方法
 */
public class Utils {
	/**
	 * Log tag for readFile's timing message.
	 */
	private static final String logTag = Utils.class.getSimpleName();

	/**
	 * Folder name under the storage root that initCacheDir builds its ".data" path from.
	 */
	private static final String appDirName = "Werouter";// app目录名
	/**
	 * Return codes of getNetworkType: NONE means no active network or a mobile network that
	 * reports no extra info.
	 */
	public static final int NETTYPE_NONE = 0x00000000;
	public static final int NETTYPE_WIFI = 0x00000001;
	public static final int NETTYPE_CMWAP = 0x00000002;
	public static final int NETTYPE_CMNET = 0x00000003;

	/**
	 * 获取缓存目录
	 */
	public static File initCacheDir() {
		// The root is the external storage path plus a separator when storage is mounted,
		// otherwise the bare separator, so the cache folder then sits under the filesystem root.
		String root;
		if (isSDCardMounted()) {
			// 以根目录#/Werouter/.data/#作为缓存目录
			root = Environment.getExternalStorageDirectory().toString()
					+ System.getProperty("file.separator");
		} else {
			root = System.getProperty("file.separator");
		}
		File cacheDir = new File(root + appDirName
				+ System.getProperty("file.separator") + ".data"
				+ System.getProperty("file.separator"));
		// The result of mkdirs is not read, so the returned File can name a folder that could not
		// be created.
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		return cacheDir;

	}

	/**
	 * 获取临时目录
	 */
	public static File initTempDir() {
		String root;
		// Same root choice as initCacheDir, but the folder below it is "EXTERNAL_DIR/temp/".
		if (isSDCardMounted()) {
			// 以根目录#/EXTERNAL_DIR/temp/#作为临时目录
			root = Environment.getExternalStorageDirectory().toString()
					+ System.getProperty("file.separator");
		} else {
			root = System.getProperty("file.separator");
		}
		File cacheDir = new File(root + "EXTERNAL_DIR"
				+ System.getProperty("file.separator") + "temp"
				+ System.getProperty("file.separator"));
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		return cacheDir;

	}

	/**
	 * 
	 * @Title: dip2px
	 * @Description: dip转换成pxe
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public static int dip2px(Context context, float dpValue) {
		// Density is pixels per dp, for example 2.0 on an xhdpi screen.
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to nearest: 10.3 dp at density
		// 2.0 gives 20.6 + 0.5 = 21.1, so 21 px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Inverse of dip2px with the same rounding: 21 px at density 2.0 gives 10.5 + 0.5 = 11.0,
		// so 11 dp.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 
	 * @Title: getDisplayMetrics
	 * @Description: 获取屏幕属性
	 * @param activity
	 * @return
	 */
	public static DisplayMetrics getDisplayMetrics(final Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		// Fills the metrics of the activity's default display, in pixels for the current
		// orientation.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	public static int getDisplayWidth(final Activity activity) {
		return getDisplayMetrics(activity).widthPixels;
	}

	/**
	 * 判断sdcard是否已经安装
	 * 
	 * @return
	 */
	public static boolean isSDCardMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 从文件读取字符串
	 * 
	 * @param context
	 * @param path
	 * @return
	 */
	public static String readFile(Context context, String path) {
		// A null path returns null. A read failure returns an empty string or the text read so
		// far, so callers can tell the two cases apart.
		if (path == null)
			return null;
		long start_time = System.currentTimeMillis();
		LineNumberReader br = null;
		String content = "";
		try {
			br = new LineNumberReader(new InputStreamReader(new FileInputStream(
					path), "utf-8"));
			// Reads lines while the reader reports data ready and joins them with no line
			// separators, so "a\nb" comes back as "ab".
			while (br.ready())
				content += br.readLine();

			br.close();
			// Logs how long the read took, in milliseconds.
			Log.d(logTag,
					"apand string time:" + (System.currentTimeMillis() - start_time));
			return content;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return content;
	}

	public static String readConfFromAssets(Context context, String reader) {
		// Reads an asset as UTF-8 and joins its lines without separators. If the asset is missing
		// or unreadable, it returns what was read so far, possibly an empty string.
		StringBuilder content = new StringBuilder();
		LineNumberReader br = null;
		try {
			br = new LineNumberReader(new InputStreamReader(context.getAssets()
					.open(reader), "utf-8"));
			while (br.ready()) {
				content.append(br.readLine());
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return content.toString();
	}

	public static void writeInternalStorage(Context context, String filename,
			String str) {
		try {
			// MODE_PRIVATE replaces any earlier content of the file instead of appending to it.
			FileOutputStream fso = context.openFileOutput(filename,
					Context.MODE_PRIVATE);
			// getBytes uses the platform default charset; readInternalStorage decodes with the
			// same default.
			fso.write(str.getBytes());
			fso.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String readInternalStorage(Context context, String filename) {
		FileInputStream inputStream=null;
		try {
			// A missing file throws FileNotFoundException, which is an IOException, so it ends in
			// the null return below.
			inputStream = context.openFileInput(filename);
			InputStreamReader inputStreamReader = new InputStreamReader(
					inputStream);
			StringBuilder sb = new StringBuilder();
			LineNumberReader br = new LineNumberReader(inputStreamReader);

			// Lines are joined without separators, as in readFile.
			while (br.ready())
				sb.append(br.readLine());

			inputStream.close();
			return sb.toString();
		} catch (IOException e) {
		}

		// Returned when the file can't be opened or read. An empty file still yields an empty
		// string, not null.
		return null;
	}

	public static boolean isJpOrArbLocale() {
		// Matches substrings of the lowercased default locale string, so "ar_EG" becomes "ar_eg"
		// and matches "ar".
		if (Locale.getDefault().toString().toLowerCase().contains("jp")
				|| Locale.getDefault().toString().toLowerCase().contains("ar"))
			return true;
		else
			return false;
	}

	public static boolean isArbLocale() {
		// Substring test like isJpOrArbLocale, with only "ar".
		if (Locale.getDefault().toString().toLowerCase().contains("ar"))
			return true;
		else
			return false;
	}

	public static void setIntercept(Context context, boolean isIntercept) {
		SharedPreferences sp = context.getSharedPreferences(
				"interceptappset", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		editor.putBoolean("isset", isIntercept);
		editor.commit();
	}

	public static boolean isIntercept(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"interceptappset", Context.MODE_PRIVATE);
		// Defaults to true while no value has been saved.
		return sp.getBoolean("isset", true);
	}

	public static String formatFileSize(final long value) {
		// The default pattern always shows two decimals: 1536 bytes gives "1.50K".
		return formatFileSize(value, "###.00");
	}

	public static String formatFileSize(final long value, final String pattern) {
		DecimalFormat decimalFormat = new DecimalFormat(pattern);
		String sizeString = null;
		// Thresholds are powers of two: below 1024 prints bytes, then K, M and G, and anything at
		// or above 2^40 prints T. For example, 512 gives "512.00B" and 3,221,225,472 divided by
		// 2^30 gives "3.00G".
		if (value < (1 << 10)) {
			sizeString = decimalFormat.format((double) value) + "B";
		} else if (value < (1 << 20)) {
			sizeString = decimalFormat.format((double) value / (1L << 10)) + "K";
		} else if (value < (1 << 30)) {
			sizeString = decimalFormat.format((double) value / (1L << 20)) + "M";
		} else if (value < Math.pow(2, 40)) {
			sizeString = decimalFormat.format((double) value / (1L << 30)) + "G";
		} else {
			sizeString = decimalFormat.format((double) value / (1L << 40)) + "T";
		}
		return sizeString;
	}

	public static void addInterceptDownloadCount(Context context, long add) {
		SharedPreferences sp = context.getSharedPreferences(
				"interceptappset", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Reads the stored total and writes total + add, so the count starts from 0 and a negative
		// add lowers it.
		editor.putLong("size_count", getIntercepDownloadCount(context) + add);
		editor.commit();
	}

	public static long getIntercepDownloadCount(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"interceptappset", Context.MODE_PRIVATE);
		return sp.getLong("size_count", 0);
	}

	
	public static boolean isStartGuide(Context context, boolean dfault) {
		SharedPreferences sp = context.getSharedPreferences(
				"app_start", Context.MODE_PRIVATE);
		// The caller's dfault is returned until setStartGuide has stored a value.
		return sp.getBoolean("is_start_guide", dfault);
	}

	public static void setStartGuide(Context context, boolean startGuide) {
		SharedPreferences sp = context.getSharedPreferences(
				"app_start", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("is_start_guide", startGuide);
		editor.commit();
	}

	public static boolean isOnline(Context context, boolean dfault) {
		SharedPreferences sp = context.getSharedPreferences(
				"app_start", Context.MODE_PRIVATE);
		return sp.getBoolean("is_online", dfault);
	}
	
	public static void setOnline(Context context, boolean online) {
		SharedPreferences sp = context.getSharedPreferences(
				"app_start", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("is_online", online);
		editor.commit();
	}

	public static void installApk(Context context, File file) {
		// FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context. The archive MIME
		// type hands the file to the system package installer.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// 执行动作
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		context.startActivity(intent);

	}

	/**
	 * 获取SharedPreferences
	 * 
	 * @param context
	 * @param name
	 * @return
	 */
	public static SharedPreferences getSharedPreferences(Context context,
			String name) {
		// Every preference helper in this class opens its file through this method or directly
		// with MODE_PRIVATE, so each file is readable only by this app.
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * 根据ssid获取保存的密码
	 * 
	 * @param context
	 * @param ssid
	 * @return
	 */
	public static String getPassword(Context context, String ssid) {
		SharedPreferences sp = getSharedPreferences(context,
				"wifi_password");
		// An SSID with no saved password gives an empty string.
		return sp.getString(ssid, "");
	}

	/**
	 * 保存ssid对应的密码
	 * 
	 * @param context
	 * @param ssid
	 * @param password
	 */
	public static void setPassword(Context context, String ssid, String password) {
		SharedPreferences sp = getSharedPreferences(context,
				"wifi_password");
		// Passwords are stored under the SSID itself as the key, so a second save for the same
		// SSID overwrites the first.
		sp.edit().putString(ssid, password).commit();
	}

	/**
	 * 获取wifi 客人模式的修改状态
	 * 
	 * @param context
	 * @return
	 */
	public static String getGuestSsidState(Context context) {
		SharedPreferences sp = getSharedPreferences(context,
				"app_start");
		// Returns "no" until a state has been saved; any string can be stored.
		return sp.getString("modify_guest_ssid_state",
				"no");
	}

	/**
	 * 保存wifi 客人模式的修改状态
	 * 
	 * @param context
	 * @param password
	 */
	public static void setGuestSsidState(Context context, String password) {
		SharedPreferences sp = getSharedPreferences(context,
				"app_start");
		sp.edit().putString("modify_guest_ssid_state", password)
				.commit();
	}

	public static String getPwd(Context context) {
		SharedPreferences sp = getSharedPreferences(context,
				"app_start");
		// Written by saveLoginSsidPwdGuest.
		return sp.getString("app_start_pwd", "");
	}

	@Deprecated
	private static void setPwd(Context context, String pwd) {
		SharedPreferences sp = getSharedPreferences(context,
				"app_start");
		sp.edit().putString("app_start_pwd", pwd).commit();
	}

	public static String getSn(Context context) {
		SharedPreferences sp = getSharedPreferences(context,
				"app_start");
		return sp.getString("sn", "");
	}

	public static void setSn(Context context, String sn) {
		SharedPreferences sp = getSharedPreferences(context,
				"app_start");
		sp.edit().putString("sn", sn).commit();
	}
	
	public static Long getLastVideoId(Context context) {
		SharedPreferences sp = getSharedPreferences(context,
				"play_record");
		// Returns -1 when no video id has been saved, boxed as a Long.
		return sp.getLong("last_videoid", -1);
	}

	public static void setLastVideoId(Context context, long videoid) {
		SharedPreferences sp = getSharedPreferences(context,
				"play_record");
		sp.edit().putLong("last_videoid", videoid).commit();
	}

	public static Long getLastPlayId(Context context) {
		SharedPreferences sp = getSharedPreferences(context,
				"play_record");
		return sp.getLong("last_playid", -1);
	}

	public static void setLastPlayId(Context context, Long playId) {
		SharedPreferences sp = getSharedPreferences(context,
				"play_record");
		// A null playId throws NullPointerException when it is unboxed for putLong.
		sp.edit().putLong("last_playid", playId).commit();
	}

	public static String getTokenPwd(Context context) {
		SharedPreferences sp = getSharedPreferences(context,
				"app_start");
		return sp.getString("token_pwd", "");
	}

	public static void setTokenPwd(Context context, String tokenPwd) {
		SharedPreferences sp = getSharedPreferences(context,
				"app_start");
		sp.edit().putString("token_pwd", tokenPwd).commit();
	}
	
	public static String getToken(Context context) {
		SharedPreferences sp = getSharedPreferences(context,
				"app_start");
		return sp.getString("token", "");
	}

	public static void setToken(Context context, String tokenPwd) {
		SharedPreferences sp = getSharedPreferences(context,
				"app_start");
		sp.edit().putString("token", tokenPwd).commit();
	}

	public static String getSsid(Context context) {
		SharedPreferences sp = getSharedPreferences(context,
				"app_start");
		// Written by saveLoginSsidPwdGuest; empty until the first login is saved.
		return sp.getString("app_start_ssid", "");
	}

	/** Whether the phone's Wi-Fi now is the one the app last logged in on. */
	public static boolean isCurWifiLastLogined(WifiFunction wifiFunction, Context context) {
		// Exact, case-sensitive match against the saved SSID. A null SSID from wifiFunction throws
		// NullPointerException.
		return wifiFunction.getSSID().equals(getSsid(context));
	}

	@Deprecated
	private static void setSsid(Context context, String ssid) {
		SharedPreferences sp = getSharedPreferences(context,
				"app_start");
		sp.edit().putString("app_start_ssid", ssid).commit();
	}

	public static boolean isVisitorMode(Context context) {
		SharedPreferences sp = getSharedPreferences(context,
				"app_start");
		// Defaults to true, so before any login is saved the app counts as being in visitor mode.
		return sp.getBoolean("app_start_mode", true);
	}

	@Deprecated
	private static void setVisitorMode(Context context, boolean isVisitor) {
		SharedPreferences sp = getSharedPreferences(context,
				"app_start");
		sp.edit().putBoolean("app_start_mode", isVisitor).commit();
	}

	public static String getCurrentDomainName(Context context) {
		// In visitor mode, including before any login is saved, a fixed guest address is returned;
		// otherwise the current device address held in Constants is returned.
		if (Utils.isVisitorMode(context)) {
			return "http://guest-router.example/";
		}
		return Constants.curDeviceAddress;
	}

	public static boolean isFristLogin(Context context) {
		SharedPreferences sp = getSharedPreferences(context,
				"app_start");
		// True until setFristLogin stores false.
		return sp.getBoolean("is_frist_login", true);
	}

	public static void setFristLogin(Context context, boolean isVisitor) {
		SharedPreferences sp = getSharedPreferences(context,
				"app_start");
		sp.edit().putBoolean("is_frist_login", isVisitor).commit();
	}

	public static int getCurrentVersionCode(Context context) {
		// Stays -1 if the package manager can't find this app's own package.
		int verCode = -1;
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					context.getPackageName(), PackageManager.GET_ACTIVITIES);
			verCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return verCode;

	}

	public static String getCurrentVersionName(Context context) {
		String verName = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					context.getPackageName(), PackageManager.GET_ACTIVITIES);
			// versionName can be null when the manifest has none.
			verName = packInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return verName;
	}

	public static String getLastDownloadApkPath(Context context) {
		SharedPreferences sp = getSharedPreferences(context,
				"app_start");
		return sp.getString("download_apk_path", "");
	}

	public static void SetLastDownloadApkPath(Context context, String path) {
		SharedPreferences sp = getSharedPreferences(context,
				"app_start");
		sp.edit().putString("download_apk_path", path).commit();
	}

	/**
	 * 获取apk的版本信息
	 * 
	 * @param context
	 * @param filepath
	 * @return
	 */
	public static PackageInfo getApkFileInfo(Context context, String filepath) {
		PackageManager pm = context.getPackageManager();
		// The package manager returns null when the file is not a package archive it can parse.
		return pm.getPackageArchiveInfo(filepath,
				PackageManager.GET_ACTIVITIES);
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @param context
	 * @param filepath
	 * @return
	 */
	public static boolean isFileExist(Context context, String filepath) {
		// The context is not used; only the path is checked.
		return new File(filepath).exists();
	}

	public static int getNetworkType(Context context) {
		int netType = NETTYPE_NONE;
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network returns NETTYPE_NONE at once.
		NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
		if (networkInfo == null) {
			return netType;
		}
		int nType = networkInfo.getType();
		if (nType == ConnectivityManager.TYPE_MOBILE) {
			// On mobile data, the extra info is the access point name. "cmnet" in any letter case
			// gives NETTYPE_CMNET, any other non-null value gives NETTYPE_CMWAP, and null leaves
			// NETTYPE_NONE.
			String extraInfo = networkInfo.getExtraInfo();
			if (extraInfo != null) {
				if (extraInfo.toLowerCase(Locale.getDefault()).equals("cmnet")) {
					netType = NETTYPE_CMNET;
				} else {
					netType = NETTYPE_CMWAP;
				}
			}
		} else if (nType == ConnectivityManager.TYPE_WIFI) {
			// Network types other than mobile and Wi-Fi also return NETTYPE_NONE.
			netType = NETTYPE_WIFI;
		}
		return netType;
	}

	/**
	 * 判断网络是否可用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean checkNetwork(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
		// True only when an active network exists and reports itself connected; a network that is
		// still connecting gives false.
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * 获取view absolutely left top
	 * 
	 * @param view
	 * @return int[2],int[0]:left;int[1]:top;
	 */
	public static int[] getLeftTopInWindow(View view) {
		int[] location = new int[2];
		// Coordinates are relative to the window, not the screen.
		view.getLocationInWindow(location);
		return location;
	}

	/**
	 * 获取view右上角的位置
	 * 
	 * @param view
	 * @return
	 */
	public static int[] getRightTopInWindow(View view) {
		int[] location = new int[2];
		view.getLocationInWindow(location);
		// Adds the view's width to the left edge, so a view at x=40 with width 100 gives x=140 and
		// the same top.
		location[0] += view.getWidth();
		return location;
	}

	public static String getWefiName(String ssid) {
		// Adds the network-name prefix only when it is missing, so calling this twice gives the
		// same name. A null ssid throws NullPointerException.
		if (ssid.startsWith("Wefi_")) {
			return ssid;
		}
		return "Wefi_" + ssid;
	}

	public static String getGuestName(String ssid) {
		// Checks only the longer guest prefix, so a name that already has the plain prefix gets
		// the guest prefix added in front of it.
		if (ssid.startsWith("Guest_Wefi_")) {
			return ssid;
		}
		return "Guest_Wefi_" + ssid;
	}

	public static String getLoaclMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// Reports the MAC of the current Wi-Fi connection. Recent Android versions may return a
		// fixed placeholder instead of the real MAC.
		return info.getMacAddress();
	}

	public static void saveLoginSsidPwdGuest(Context context, String ssid,
			String pwd, boolean isVisitor) {
		SharedPreferences sp = getSharedPreferences(context,
				"app_start");
		// Each value is committed in its own edit, so the SSID, password and mode keys are written
		// one after another, not as one atomic change. The login time is then saved to the same
		// file.
		sp.edit().putString("app_start_ssid", ssid).commit();
		sp.edit().putString("app_start_pwd", pwd).commit();

		sp.edit().putBoolean("app_start_mode", isVisitor).commit();
		setLastLoginTime(context, System.currentTimeMillis());
	}

	public static void setLastLoginTime(Context context, long time) {
		// Stored as epoch milliseconds; getLastLoginTime returns 0 until a login has been saved.
		getSharedPreferences(context, "app_start").edit()
				.putLong("app_start_time", time).commit();
	}

	public static Long getLastLoginTime(Context context) {
		return getSharedPreferences(context, "app_start")
				.getLong("app_start_time", 0);
	}

	/**
	 * @Title: isAppIgnoreUpgrade
	 * @Description: app是否忽略有新升级
	 * @param context
	 * @param dfault
	 * @return
	 */
	public static boolean isAppIgnoreUpgrade(Context context, boolean dfault) {
		SharedPreferences sp = context.getSharedPreferences(
				"app_start", Context.MODE_PRIVATE);
		// The caller's dfault is returned until setAppIgnoreUpgrade has stored a value.
		return sp.getBoolean("is_app_ignore_upgrade", dfault);
	}

	/**
	 * @Title: setAppIgnoreUpgrade
	 * @Description: 设置app有新升级时，下次是否还提示
	 * @param context
	 * @param appIgnore
	 */
	public static void setAppIgnoreUpgrade(Context context, boolean appIgnore) {
		SharedPreferences sp = context.getSharedPreferences(
				"app_start", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("is_app_ignore_upgrade", appIgnore);
		editor.commit();
	}

	/**
	 * @Title: isOSIgnoreUpgrade
	 * @Description: Os是否忽略有新升级
	 * @param context
	 * @param dfault
	 * @return
	 */
	public static boolean isOSIgnoreUpgrade(Context context, boolean dfault) {
		SharedPreferences sp = context.getSharedPreferences(
				"app_start", Context.MODE_PRIVATE);
		// Uses a separate key from the app flag, so ignoring an OS upgrade and ignoring an app
		// upgrade are tracked apart.
		return sp.getBoolean("is_os_ignore_upgrade", dfault);
	}

	/**
	 * @Title: setOsIgnoreUpgrade
	 * @Description: 设置Os有新升级时，下次是否还提示
	 * @param context
	 * @param osIgnore
	 */
	public static void setOsIgnoreUpgrade(Context context, boolean osIgnore) {
		SharedPreferences sp = context.getSharedPreferences(
				"app_start", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("is_os_ignore_upgrade", osIgnore);
		editor.commit();
	}

	public static String getRightURL(String url) {
		return null;
	}
	
	/**
	 * 播放视频
	 * @param context
	 * @param bean
	 */
	public static void playVideo(Context context, VideoBean bean) {
        // Passes the bean under the extra key "videobean", which Player2Activity must read by the
        // same name. startActivity returns before the player opens.
        Intent intent = new Intent(context, Player2Activity.class);
        intent.putExtra("videobean", bean);
        context.startActivity(intent);
        
        // Recorded right after the start is requested, without waiting for playback.
        PlayerUtils.pushVideoWatched(bean);
		
	}

    /**
     * 判断是否是汉字或中文标点
     * @param c char
     * @return boolean
     */
    public static boolean isChinese(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        // Tests the character's Unicode block, so besides CJK ideographs it also accepts all
        // general punctuation such as an ASCII-range-free em dash, CJK symbols, and full-width and
        // half-width forms.
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.GENERAL_PUNCTUATION
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }
    
    public static long getLocalPlayedVideo(Context context, String key){
    	SharedPreferences sp = getSharedPreferences(context,
				"last_played");
		// Returns -1 for a key that was never set. Local and online records live in separate
		// files, so the same key can hold different ids.
		return sp.getLong(key, -1);
    }
    
    public static void setLocalPlayedVideo(Context context, String key, long videoID){
    	SharedPreferences sp = getSharedPreferences(context,
				"last_played");
		sp.edit().putLong(key, videoID).commit();
    }
    
    public static long getOnlinePlayedVideo(Context context, String key){
    	SharedPreferences sp = getSharedPreferences(context,
				"online_last_played");
		return sp.getLong(key, -1);
    }
    
    public static void setOnlinePlayedVideo(Context context, String key, long videoID){
    	SharedPreferences sp = getSharedPreferences(context,
				"online_last_played");
		sp.edit().putLong(key, videoID).commit();
    }

	public static boolean isWxbWifi(String ssid) {
		// Null or empty SSIDs are false; otherwise only the same prefix that getWefiName adds is
		// checked.
		if (!TextUtils.isEmpty(ssid)) {
			if (ssid.startsWith("Wefi_")) {
				return true;
			}
		}
		return false;
	}

	public static String getDeviceInfo(Context context) {
		try {
			JSONObject json = new JSONObject();
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			// The MAC is stored in the JSON as read, even if empty or null.
			String mac = info.getMacAddress();
			json.put("mac", mac);

			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String device_id = tm.getDeviceId();
			// Fallback chain: the telephony device id, then the Wi-Fi MAC, then the ANDROID_ID
			// setting.
			if (TextUtils.isEmpty(device_id)){
				device_id = mac;
			}
			if (TextUtils.isEmpty(device_id)) {
				device_id = Settings.Secure.getString(
						context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			}
			json.put("device_id", device_id);
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}

	public static long getUTCMillseconds() {
		Calendar cal = Calendar.getInstance();
		int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
		int dstOffset = cal.get(Calendar.DST_OFFSET);
		// Subtracts the local zone and daylight offsets from the current time. With a +8 h zone
		// and no DST, the result is 28,800,000 ms earlier than the current epoch time.
		cal.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));
		return cal.getTimeInMillis();
	}

	public static String getCurrentTimeInHalfHour() {
		Calendar cal = Calendar.getInstance();
		int h = cal.get(Calendar.HOUR_OF_DAY);
		int m = cal.get(Calendar.MINUTE);

		// The second part is the half-hour slot: 14:45 gives "14_1", and 09:10 gives "9_0" because
		// hours are not zero-padded.
		return h+"_"+(m/30);
	}
	
	public static int getHourOfDay() {
		Calendar cal = Calendar.getInstance();
		// 24-hour clock in the default time zone, from 0 to 23.
		return cal.get(Calendar.HOUR_OF_DAY);
	}
}
