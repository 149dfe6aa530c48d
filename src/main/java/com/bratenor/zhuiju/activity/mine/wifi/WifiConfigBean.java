/*
 * A Serializable Wi-Fi setting made of an SSID, key, mode and encryption, filled by the
 * four-argument constructor. Only the key can be changed afterwards; the no-argument constructor
 * leaves all four null.
 */
package com.bratenor.zhuiju.activity.mine.wifi;

public class WifiConfigBean implements java.io.Serializable {
	public WifiConfigBean() {
	}

	public WifiConfigBean(String ssid, String key, String mode, String encryption) {
		this.ssid = ssid;
		this.key = key;
		this.mode = mode;
		this.encryption = encryption;
	}

	private String key;
	private String mode;
	private String encryption;
	private String ssid;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getMode() {
		return mode;
	}

	public String getEncryption() {
		return encryption;
	}

	public String getSsid() {
		return ssid;
	}
}
