/*
 * One search keyword, filled reflectively by Parser from the matching JSON key.
 */
package com.bratenor.zhuiju.activity.follow.bean;

public class KeyWordBean implements java.io.Serializable {
	private String keyword;

	public String getKeyword() {
		return keyword;
	}
}
