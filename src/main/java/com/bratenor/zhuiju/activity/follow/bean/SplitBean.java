/*
 * One segment of an episode; Parser fills realurl from the JSON key of that name.
 */
package com.bratenor.zhuiju.activity.follow.bean;

public class SplitBean implements java.io.Serializable {
	private String realurl;

	public String getRealurl() {
		return realurl;
	}
}
