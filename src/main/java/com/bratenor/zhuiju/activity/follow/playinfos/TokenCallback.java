/*
 * Handles the result of a token request made on behalf of a PlayVideosFragment. Both outcomes
 * reload MyDataCenter.token from SpUtils. On success it retries requestOnlineVideos; on failure it
 * posts msgOnlineFetchFailed to the fragment's handler.
 */
package com.bratenor.zhuiju.activity.follow.playinfos;

import android.util.Log;

import com.bratenor.zhuiju.MyDataCenter;
import com.bratenor.zhuiju.activity.global.token.DefaultTokenResult;
import com.bratenor.zhuiju.commonutil.SpUtils;
import com.bratenor.zhuiju.commonutil.ToastUtil;

final class TokenCallback extends DefaultTokenResult {
	final PlayVideosFragment fragment;

	TokenCallback(PlayVideosFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onGetTokenSuccess() {
		MyDataCenter.token = SpUtils.getToken();
		Log.d(PlayVideosFragment.TAG, "获取token成功");
		fragment.requestOnlineVideos();
	}

	@Override
	public final void onGetTokenFail() {
		// The token is refreshed from SpUtils on failure as well, so MyDataCenter.token matches
		// whatever value is stored.
		MyDataCenter.token = SpUtils.getToken();
		Log.d(PlayVideosFragment.TAG, "获取token失败");
		ToastUtil.showLongToastText("获取token失败");
		fragment.handler.sendEmptyMessage(PlayVideosFragment.msgOnlineFetchFailed);
	}
}
