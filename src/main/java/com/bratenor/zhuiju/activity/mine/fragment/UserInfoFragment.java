/*
 * Shows the user-info layout, in which the only wired action is the renew view, whose click just
 * shows a toast.
 */
package com.bratenor.zhuiju.activity.mine.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.activity.BaseFragment;
import com.bratenor.zhuiju.commonutil.ToastUtil;

public class UserInfoFragment extends BaseFragment {
	TextView renewText;
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflating with a null parent means the layout root's parameters are not resolved against
		// the container.
		View view = inflater.inflate(R.layout.fragment_mine_userinfo, null);
		renewText=(TextView) view.findViewById(R.id.user_renew);
		renewText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ToastUtil.showToastText("恢复");
			}
		});
		return view;
	}
}
