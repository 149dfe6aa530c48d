/*
 * Adds the saved token as the token query parameter of a request. It adds nothing while SpUtils
 * returns an empty token.
 */
package com.bratenor.zhuiju.dlna;

import android.content.Context;
import android.text.TextUtils;

import com.bratenor.zhuiju.commonutil.SpUtils;
import com.lidroid.xutils.http.RequestParams;

/**
 * Requests to the box carry the app's token once it has one.
 */
public class DLANUtil {

	public static void addDLANAuth(Context context, RequestParams params) {
		String token = SpUtils.getToken();
		if (!TextUtils.isEmpty(token)) {
			params.addQueryStringParameter("token", token);
		}
	}
}
