/*
 * Background thread that passes the activity's parameter map to DataRetriver.setWan and reports
 * the result through the activity's handler.
 */
package com.bratenor.zhuiju.activity.mine.internet;

import com.bratenor.zhuiju.databridge.DataRetriver;

import java.util.Map;

/**
 * Sends the wired line's settings to the box and reports SET_WAN_SUCCESS or SET_WAN_Fail.
 */
final class SetWanThread extends Thread {
	private final LineConfigActivity activity;
	private final Map<String, String> params;

	SetWanThread(LineConfigActivity activity, Map<String, String> params) {
		this.activity = activity;
		this.params = params;
	}

	@Override
	public void run() {
		DataRetriver retriver = DataRetriver.getInstance();
		// Only a status of exactly "OK" counts as success; any other value, null included, reports
		// failure.
		boolean ok = "OK".equals(retriver.status(retriver.setWan(params)));
		activity.handler.sendEmptyMessage(ok ? LineConfigActivity.SET_WAN_SUCCESS : LineConfigActivity.SET_WAN_Fail);
	}
}
