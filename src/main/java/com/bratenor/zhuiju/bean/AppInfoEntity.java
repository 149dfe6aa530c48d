/*
 * A Serializable description of an app version, sent as the "name" extra that
 * InterceptDownloadReceiver reads. The constructor sets all ten values, but only versionName, info
 * and downUrl can be read back.
 */
package com.bratenor.zhuiju.bean;

public class AppInfoEntity implements java.io.Serializable {
	private String name;
	private int versionCode;
	private int size;
	private String downUrl;
	private String makerName;
	private int forceUpgrade;
	private int appType;
	private String packageName;

	public AppInfoEntity(String info, String name, String versionName, int versionCode, int size, String downUrl,
			String makerName, int forceUpgrade, int appType, String packageName) {
		this.info = info;
		this.name = name;
		this.versionName = versionName;
		this.versionCode = versionCode;
		this.size = size;
		this.downUrl = downUrl;
		this.makerName = makerName;
		this.forceUpgrade = forceUpgrade;
		this.appType = appType;
		this.packageName = packageName;
	}

	private String versionName;
	private String info;

	public String getVersionName() {
		return versionName;
	}

	public String getInfo() {
		return info;
	}

	public String getDownUrl() {
		return downUrl;
	}
}
