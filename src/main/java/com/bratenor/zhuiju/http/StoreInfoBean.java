/*
 * A serializable holder for the box's total and free storage and its used percentage, filled by
 * DeviceHttpUtil from the free-space answer.
 */
package com.bratenor.zhuiju.http;

public class StoreInfoBean implements java.io.Serializable {
	private long size;
	private long available;
	private int usepercent;

	public long getSize() {
		return size;
	}

	public long getAvailable() {
		return available;
	}

	public int getUsepercent() {
		return usepercent;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setAvailable(long available) {
		this.available = available;
	}

	public void setUsepercent(int usepercent) {
		this.usepercent = usepercent;
	}
}
