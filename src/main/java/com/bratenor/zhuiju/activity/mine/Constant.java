/*
 * Compile-time constants only.
 */
package com.bratenor.zhuiju.activity.mine;

/**
 * The hardware that needs activation before 存储 and 访客 open.
 */
public class Constant {
	public static final String HARDWARE_SUPPORT_MODEL = "WXB";
	/**
	 * The status that counts as activated; LocalDataUtil's default of 0 differs from it.
	 */
	public static final int HARDWARE_ACTIVED = 1;
}
