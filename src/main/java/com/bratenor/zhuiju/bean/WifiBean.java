/*
 * A Serializable Wi-Fi network entry with an SSID, password, encryption, signal, channel, relay
 * state and charset, each set by the seven-argument constructor or one by one. The saved and
 * hasEncryption flags can only be written. The static getResourceId turns a signal reading into
 * one of four icons.
 */
package com.bratenor.zhuiju.bean;

import com.bratenor.zhuiju.R;

public class WifiBean implements java.io.Serializable {
	public WifiBean() {
	}

	public WifiBean(String ssid, String pwd, String encryption, int signal, int channel, int relay_state, String charset) {
		this.ssid = ssid;
		this.pwd = pwd;
		this.encryption = encryption;
		this.signal = signal;
		this.channel = channel;
		this.relay_state = relay_state;
		this.charset = charset;
	}

	private String pwd;
	private boolean saved;
	private boolean hasEncryption;
	private int relay_state;
	private String encryption;
	private String ssid;
	private int signal;
	private int channel;
	private String charset;

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public void setSaved(boolean saved) {
		this.saved = saved;
	}

	public void setHasEncryption(boolean hasEncryption) {
		this.hasEncryption = hasEncryption;
	}

	public int getRelay_state() {
		return relay_state;
	}

	public String getEncryption() {
		return encryption;
	}

	public String getSsid() {
		return ssid;
	}

	public int getSignal() {
		return signal;
	}

	public int getChannel() {
		return channel;
	}

	public String getCharset() {
		return charset;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public void setSignal(int signal) {
		this.signal = signal;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public void setEncryption(String encryption) {
		this.encryption = encryption;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	/**
	 * Indexed by the level 0 to 3 that getResourceId computes, from weakest to strongest.
	 */
	private static final int[] SIGNAL_ICONS = { R.drawable.ic_wifi_signal_1, R.drawable.ic_wifi_signal_2,
			R.drawable.ic_wifi_signal_3, R.drawable.ic_wifi_signal_4 };
	private static final int[] LOCK_SIGNAL_ICONS = { R.drawable.ic_wifi_lock_signal_1, R.drawable.ic_wifi_lock_signal_2,
			R.drawable.ic_wifi_lock_signal_2, R.drawable.ic_wifi_lock_signal_4 };

	/** The icon for a network's signal strength (in dBm), with a lock when it is encrypted. */
	public static int getResourceId(boolean connected, boolean hasEncryption, int rssi) {
		// Example: -50 gives level 3, -60 gives 2, -80 gives 1 and -90 gives 0. Each threshold is
		// inclusive, so exactly -55 is 3 and exactly -85 is 1.
		int level = rssi >= -55 ? 3 : rssi >= -70 ? 2 : rssi >= -85 ? 1 : 0;
		return hasEncryption ? LOCK_SIGNAL_ICONS[level] : SIGNAL_ICONS[level];
	}
}
