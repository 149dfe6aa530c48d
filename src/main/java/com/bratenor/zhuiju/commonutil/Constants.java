/*
 * Process-wide mutable settings: the box's address and SN, firmware details from the box and the
 * newest release, and the folder where APKs are saved.
 */
package com.bratenor.zhuiju.commonutil;

import android.os.Environment;

public class Constants {

	/** The box the app talks to; changed when the phone moves to another network. */
	public static String curDeviceAddress = "http://device.example:80";

	/** The box's SN, as the cloud's statistics know it. */
	public static String SN = "";

	// The box's firmware, from sys_get_devinfo, and the newest firmware from GetLastVersion.
	public static String DISTRIB_ID;
	public static String DISTRIB_NAME;
	public static String DISTRIB_RELEASE;
	public static String MACHINE;
	public static String SOFTWARE_VERSION;
	public static String DOWN_URL;
	public static String VERSION;

	/**
	 * Computed once at class load, so it holds the external storage root with a trailing slash,
	 * ready for a file name to be appended.
	 */
	public static final String SAVEAPK_DIR = Environment.getExternalStorageDirectory().getPath() + "/";
}
