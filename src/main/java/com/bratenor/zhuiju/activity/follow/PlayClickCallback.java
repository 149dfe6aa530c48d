/*
 * Callback handed to SnUtil for a tap on a followed series; on success it opens PlayInfosActivity
 * for that series in local play mode.
 */
package com.bratenor.zhuiju.activity.follow;

import android.content.Intent;

import com.bratenor.zhuiju.activity.follow.bean.PlayBean;
import com.bratenor.zhuiju.activity.follow.playinfos.PlayInfosActivity;
import com.bratenor.zhuiju.activity.global.SnUtil;

/**
 * A tap on a followed series: once the box is the known one, its local episodes open.
 */
public class PlayClickCallback extends SnUtil.SnResult {

	/**
	 * Held to reach the activity context and start the screen; the PlayBean goes along as a
	 * serializable extra.
	 */
	private final FollowFragment fragment;
	private final PlayBean play;

	public PlayClickCallback(FollowFragment fragment, PlayBean play) {
		this.fragment = fragment;
		this.play = play;
	}

	@Override
	public void onGetSnSuccess() {
		Intent intent = new Intent(fragment.getActivity(), PlayInfosActivity.class);
		intent.putExtra("play", play);
		intent.putExtra("playType", PlayInfosActivity.PLAY_TYPE_LOCAL);
		fragment.startActivity(intent);
	}
}
