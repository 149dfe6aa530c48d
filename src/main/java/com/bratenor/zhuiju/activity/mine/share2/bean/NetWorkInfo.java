/*
 * Holds seven strings describing a network link: the SSID, its status, the IP, an approval flag,
 * storage, a welcome text and the network. Each has a plain getter and setter that neither checks
 * nor converts its value, so every field is null until it is set. Because the class is
 * Serializable, a filled instance can be put into an Intent extra or a Bundle and read back on the
 * other side.
 */
package com.bratenor.zhuiju.activity.mine.share2.bean;

public class NetWorkInfo implements java.io.Serializable {
	private String mSsid;
	private String mNetWorkStatus;
	private String mIP;
	private String mNeedapprove;
	private String mStorage;
	private String mWelcome;
	private String mNetWork;

	public String getmSsid() {
		return mSsid;
	}

	public void setmSsid(String mSsid) {
		this.mSsid = mSsid;
	}

	public String getmNetWorkStatus() {
		return mNetWorkStatus;
	}

	public void setmNetWorkStatus(String mNetWorkStatus) {
		this.mNetWorkStatus = mNetWorkStatus;
	}

	public String getmIP() {
		return mIP;
	}

	public void setmIP(String mIP) {
		this.mIP = mIP;
	}

	public String getmNeedapprove() {
		return mNeedapprove;
	}

	public void setmNeedapprove(String mNeedapprove) {
		this.mNeedapprove = mNeedapprove;
	}

	public String getmStorage() {
		return mStorage;
	}

	public void setmStorage(String mStorage) {
		this.mStorage = mStorage;
	}

	public String getmWelcome() {
		return mWelcome;
	}

	public void setmWelcome(String mWelcome) {
		this.mWelcome = mWelcome;
	}

	public String getmNetWork() {
		return mNetWork;
	}

	public void setmNetWork(String mNetWork) {
		this.mNetWork = mNetWork;
	}
}
