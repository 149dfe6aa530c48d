/*
 * Holds one guest device's details as strings, each set and read through accessors named after the
 * m-prefixed fields.
 */
package com.bratenor.zhuiju.activity.mine.share2.bean;

/**
 * Serializable, so it can travel as an intent extra or a bundle value.
 */
public class GuestListInfo implements java.io.Serializable {
	/**
	 * The identity fields IP, MAC and name come first; none is checked for null or format when
	 * set.
	 */
	private String mGuestIP;
	private String mGuestMac;
	private String mGuestName;
	/**
	 * State, storage, network and online are stored as text exactly as given, with no conversion
	 * to numbers or flags.
	 */
	private String mGuestState;
	private String mGuestStorage;
	private String mGuestNetWork;
	private String mGuestOnline;

	public void setmGuestIP(String mGuestIP) {
		this.mGuestIP = mGuestIP;
	}

	public String getmGuestMac() {
		return mGuestMac;
	}

	public void setmGuestMac(String mGuestMac) {
		this.mGuestMac = mGuestMac;
	}

	public String getmGuestName() {
		return mGuestName;
	}

	public void setmGuestName(String mGuestName) {
		this.mGuestName = mGuestName;
	}

	public String getmGuestState() {
		return mGuestState;
	}

	public void setmGuestState(String mGuestState) {
		this.mGuestState = mGuestState;
	}

	public String getmGuestStorage() {
		return mGuestStorage;
	}

	public void setmGuestStorage(String mGuestStorage) {
		this.mGuestStorage = mGuestStorage;
	}

	public String getmGuestNetWork() {
		return mGuestNetWork;
	}

	public void setmGuestNetWork(String mGuestNetWork) {
		this.mGuestNetWork = mGuestNetWork;
	}

	public String getmGuestOnline() {
		return mGuestOnline;
	}

	public void setmGuestOnline(String mGuestOnline) {
		this.mGuestOnline = mGuestOnline;
	}
}
