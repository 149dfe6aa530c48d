/*
 * Background thread that reads the fragment's name and password only when run, so both must be set
 * before start, then calls UserRegister.
 */
package com.bratenor.zhuiju.activity.mine.fragment;

import com.bratenor.zhuiju.databridge.DataRetriver;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers the form's name and password; the result goes to the fragment's handler as what 1.
 */
final class RegisterTask extends Thread {
	private final UserFragment fragment;

	RegisterTask(UserFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uname", fragment.username);
		map.put("password", fragment.password);
		String status = DataRetriver.getInstance().UserRegister(map);
		// What 1 tells this result apart from the login task's what 2 on the shared handler.
		fragment.handler.obtainMessage(1, status).sendToTarget();
	}
}
