/*
 * One suggestion word; Parser fills keyword from the JSON key of the same name.
 */
package com.bratenor.zhuiju.activity.follow.bean;

public class FuzzyWordBean implements java.io.Serializable {
	private String keyword;

	public String getKeyword() {
		return keyword;
	}
}
