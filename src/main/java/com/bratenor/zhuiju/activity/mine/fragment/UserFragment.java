/*
 * Lets a user log in or register from one form. stateRegister switches modes by showing or hiding
 * the confirm-password field and the forget-password row, and by relabelling the submit view. The
 * submit click validates the trimmed inputs, then starts a LoginTask or RegisterTask with this
 * fragment. Results come back to handler, which returns to login mode after registering, or shows
 * UserInfoFragment after logging in.
 */
package com.bratenor.zhuiju.activity.mine.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.activity.BaseFragment;
import com.bratenor.zhuiju.activity.mine.UserActivity;
import com.bratenor.zhuiju.commonutil.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserFragment extends BaseFragment {
	EditText usernameInput;
	EditText passwordInput;
	EditText confirmPasswordInput;
	TextView submitText;
	RelativeLayout forgetPasswordLayout;
	String username;
	String password;

	boolean loginMode = true;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_mine_user, null);
		usernameInput = (EditText) view.findViewById(R.id.et_username);
		passwordInput = (EditText) view.findViewById(R.id.et_userpassword);
		confirmPasswordInput = (EditText) view
				.findViewById(R.id.et_confirmpassword);
		submitText = (TextView) view.findViewById(R.id.user_register);
		forgetPasswordLayout = (RelativeLayout) view
				.findViewById(R.id.rl_forget);

		stateRegister(loginMode);

		submitText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Log.i("log",
						submitText.getText().toString().trim() + "");

				// The trimmed values are stored in fields for the tasks started below. Checks run
				// in order, and the first failure shows a toast and returns; for example, a
				// three-character username stops at the length check before any password check.
				username = usernameInput.getText().toString().trim();
				password = passwordInput.getText().toString().trim();
				if (TextUtils.isEmpty(username)) {
					ToastUtil.showToastText("请输入用户名");
					return;
				}
				if (username.length() < 4) {
					ToastUtil.showToastText("用户名最小为三个字符");
					return;
				}
				if (TextUtils.isEmpty(password)) {
					ToastUtil.showToastText("请输入密码");
					return;
				}
				if (password.length() < 6) {
					ToastUtil.showToastText("密码最小为6个字符");
					return;
				}
				if (isContainChinese(password)) {
					ToastUtil.showToastText("密码不能有中文");
					return;
				}
				// The branch follows the submit label that stateRegister set, not the loginMode
				// field, so the confirm password is checked only in register mode.
				if (submitText.getText().toString().trim().equals("登  录")) {

					// 登陆
					new LoginTask(UserFragment.this).start();

				} else {
					String confirmPassword = confirmPasswordInput.getText()
							.toString().trim();
					if (TextUtils.isEmpty(confirmPassword)) {
						ToastUtil.showToastText("请输入确认密码");
						return;
					}
					if (!password.equals(confirmPassword)) {
						ToastUtil.showToastText("您两次输入的密码不一致");
						return;
					}

					// 注册
					new RegisterTask(UserFragment.this).start();

				}
			}
		});
		return view;
	}
	
	public static boolean isContainChinese(String str) {
        // Matches one character in the basic CJK ideograph block, and find succeeds on the first
        // match anywhere, so "abc中" gives true while "abc123" and the empty string give false.
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }

	public void stateRegister(boolean isLogin) {
		this.loginMode = isLogin;
		if (loginMode) {
			forgetPasswordLayout.setVisibility(View.VISIBLE);
			confirmPasswordInput.setVisibility(View.GONE);
			submitText.setText("登  录");

		} else {
			forgetPasswordLayout.setVisibility(View.GONE);
			confirmPasswordInput.setVisibility(View.VISIBLE);
			submitText.setText("注  册");

		}
	}

	/**
	 * Built without a Looper argument, so it runs on the thread that constructs the fragment. A
	 * null msg.obj fails every equals test and falls to the failure branch.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			// 注册返回值
			case 1:
				if ("ok".equals(msg.obj)) {
					// A successful registration clears all three inputs and reports status 0; the
					// cast assumes the host activity is a UserActivity.
					loginMode = true;
					stateRegister(loginMode);
					usernameInput.setText("");
					passwordInput.setText("");
					confirmPasswordInput.setText("");
					
					((UserActivity) getActivity()).userStatus(0);
				} else {
					ToastUtil.showToastText("您注册的用户名已存在");
				}
				break;
			// 登陆返回值
			case 2:
				if ("ok".equals(msg.obj)) {
					((UserActivity) getActivity()).userStatus(1);
					
					UserInfoFragment userIndoFragment = new UserInfoFragment();
					FragmentTransaction fragmentTransaction = getActivity()
							.getSupportFragmentManager().beginTransaction();
					// Replaces whatever occupies the fl container with a new UserInfoFragment. Any
					// result other than the two checked strings shows the wrong-password toast.
					fragmentTransaction.replace(R.id.fl, userIndoFragment);
					fragmentTransaction.commit();
				} else if ("accoutnsfali".equals(msg.obj)) {
					ToastUtil.showToastText("您输入的用户名不存在");
				} else {
					ToastUtil.showToastText("您输入的密码有误");
				}
				break;
			}
		};
	};
}
