/*
 * Hosts two tab fragments in one container and switches between them by showing one and hiding the
 * other rather than replacing them, so each keeps its state.
 */
package com.bratenor.zhuiju.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.activity.follow.FollowFragment;
import com.bratenor.zhuiju.activity.mine.MineFragmentNew;

/**
 * The launcher: the 追剧 and 我的 tabs.
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {

	private final Fragment[] tabs = { new FollowFragment(), new MineFragmentNew() };
	private TextView[] tabTexts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		tabTexts = new TextView[] { (TextView) findViewById(R.id.tab_follow_tv), (TextView) findViewById(R.id.tab_mine_tv) };
		for (TextView tab : tabTexts) {
			tab.setOnClickListener(this);
		}
		// Both fragments are added once, with the second hidden, so the first tab shows at start.
		getSupportFragmentManager().beginTransaction().add(R.id.tab_fl, tabs[0]).add(R.id.tab_fl, tabs[1])
				.hide(tabs[1]).commit();
		tabTexts[0].setSelected(true);
	}

	@Override
	public void onClick(View v) {
		// Any view other than the follow tab maps to index 1; 1 - index then names the other tab,
		// e.g. index 0 hides tabs[1].
		int index = v.getId() == R.id.tab_follow_tv ? 0 : 1;
		getSupportFragmentManager().beginTransaction().show(tabs[index]).hide(tabs[1 - index]).commit();
		tabTexts[index].setSelected(true);
		tabTexts[1 - index].setSelected(false);
	}
}
