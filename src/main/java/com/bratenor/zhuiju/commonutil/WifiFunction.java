/*
 * Wraps the system WifiManager for scanning, reading the current connection and joining a network.
 * A caller builds a configuration with CreateWifiInfo, then passes it to addNetWork, which
 * registers the network and switches to it.
 */
package com.bratenor.zhuiju.commonutil;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * The phone's Wi-Fi: scan, connect and disconnect.
 */
public class WifiFunction {

	private final WifiManager wifiManager;

	public WifiFunction(Context context) {
		// Using the application context keeps the manager from holding on to an activity.
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public void startScan() {
		wifiManager.startScan();
	}

	/**
	 * Returns the results of the latest completed scan, which may be older than a startScan issued
	 * just before.
	 */
	public List<ScanResult> getScanWifiList() {
		return wifiManager.getScanResults();
	}

	public WifiInfo getMeWifiInfo() {
		return wifiManager.getConnectionInfo();
	}

	/** The connected network's name without the quotes WifiInfo puts around it. */
	public String getSSID() {
		WifiInfo info = wifiManager.getConnectionInfo();
		String ssid = info == null || info.getSSID() == null ? "" : info.getSSID();
		// A reported SSID with surrounding quotes loses them, so "HomeNet" in quotes becomes
		// HomeNet; a missing connection or SSID gives an empty string.
		return ssid.replaceAll("^\"|\"$", "");
	}

	public void disConnectionWifi() {
		wifiManager.disconnect();
	}

	/** type 1: open network, 3: WPA with the password. */
	public WifiConfiguration CreateWifiInfo(String ssid, String pwd, int type) {
		WifiConfiguration config = new WifiConfiguration();
		// The framework expects SSID and key in quotes; any type other than 1 is treated as WPA
		// with the password.
		config.SSID = "\"" + ssid + "\"";
		if (type == 1) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else {
			config.preSharedKey = "\"" + pwd + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		}
		return config;
	}

	public boolean addNetWork(WifiConfiguration config) {
		int id = wifiManager.addNetwork(config);
		// addNetwork returns -1 on failure; enableNetwork with true disables the other saved
		// networks, so the phone moves to this one.
		return id != -1 && wifiManager.enableNetwork(id, true);
	}
}
