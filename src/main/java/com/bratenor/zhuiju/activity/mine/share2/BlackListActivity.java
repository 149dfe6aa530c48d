/*
 * Shows the visitors whose state is "black" and lets the user clear them one at a time or all
 * together. NetWorkUtil requests report back to the Handler. On a full guest list it keeps only
 * the blocked entries and rebuilds the adapter; on a permission success it asks for the list
 * again. The list is requested from onCreate, on every window focus gain and after an item click.
 * The click listeners read blackList, which the Handler replaces on each fetch.
 */
package com.bratenor.zhuiju.activity.mine.share2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.activity.BaseFragmentActivityUmeng;
import com.bratenor.zhuiju.activity.mine.share2.adapter.BlackNameAdapter;
import com.bratenor.zhuiju.activity.mine.share2.bean.GuestListInfo;
import com.bratenor.zhuiju.activity.mine.share2.util.NetWorkUtil;
import com.bratenor.zhuiju.commonutil.ActivityUtil;
import com.bratenor.zhuiju.commonutil.ToastUtil;

import java.util.ArrayList;

/**
 * 黑名单列表界面
 */
public class BlackListActivity extends BaseFragmentActivityUmeng {

	/**
	 * 标题栏
	 */
	private LinearLayout backTitleLayout;
	private LinearLayout btn1Layout;
	private LinearLayout btn2Layout;
	private TextView titleText;
	private ImageView backIcon;
	private TextView actionText;
	private ImageView btn1Icon;
	private ImageView btn2Icon;

	private ListView listView;

	/**
	 * Every request made through this helper is given the Handler below, so results come back as
	 * messages rather than return values.
	 */
	NetWorkUtil netWorkUtil = new NetWorkUtil();

	private BlackNameAdapter blackNameAdapter;
	private ArrayList<GuestListInfo> guestListInfos;
	/**
	 * Filtered list behind the adapter; item click positions index into it, so it must stay the
	 * same list the adapter was built with.
	 */
	ArrayList<GuestListInfo> blackList;
	private TextView emptyView;// 如果listview 为空的话 ，显示的提示信息

	static final String TAG = BlackListActivity.class.getSimpleName();

	/**
	 * Built in a field initializer while the activity is created, so it binds to the main thread's
	 * looper and may touch views directly.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Share2Activity.MSG_GET_GUEST_LIST_ALL_SUCC:

				// The message object is expected to be the unfiltered guest list; the cast is
				// unchecked.
				guestListInfos = (ArrayList<GuestListInfo>) msg.obj;

				// 只保留状态为 black 的访客
				if (guestListInfos != null) {
					// A fresh list per fetch, so nothing from an earlier fetch remains. Example:
					// states "black", "Black" and "normal" give two entries, since the match
					// ignores case.
					blackList = new ArrayList<GuestListInfo>();
					for (int i = 0; i < guestListInfos.size(); i++) {
						GuestListInfo mGuestListInfo  = guestListInfos.get(i);
						Log.d(TAG, "mGuestListInfo.getmGuestState()=="
								+ mGuestListInfo.getmGuestState());
						if (mGuestListInfo.getmGuestState().equalsIgnoreCase(
								"black")) {
							blackList.add(mGuestListInfo);
						}
					}
				}

				Log.d(TAG, "mBlackNameInfoList.size" + blackList.size());

				// The adapter is rebuilt on every successful fetch and is handed the Handler so it
				// can post messages back here.
				blackNameAdapter = new BlackNameAdapter(BlackListActivity.this,
						blackList, handler);
				listView.setAdapter(blackNameAdapter);
				break;
			case Share2Activity.SET_PERMISSIONS_SUCC:
				// a removal is done: the list is requested again
				netWorkUtil.getGuestListAll(handler);
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s_blackname_list);
		ViewUtils.inject(this);

		initActionBar();
		initListView();

	}

	private void initActionBar() {
		backTitleLayout = (LinearLayout) this
				.findViewById(R.id.action_back_title_ll);
		btn1Layout = (LinearLayout) this
				.findViewById(R.id.action_btn1_ll);
		btn2Layout = (LinearLayout) this
				.findViewById(R.id.action_btn2_ll);
		titleText = (TextView) this.findViewById(R.id.action_title_tv);
		backIcon = (ImageView) this.findViewById(R.id.action_back_iv);
		actionText = (TextView) this
				.findViewById(R.id.action_text_tv);
		btn1Icon = (ImageView) this
				.findViewById(R.id.action_btn1_iv);
		btn2Icon = (ImageView) this.findViewById(R.id.action_btn2_iv);

		// Only the first action button is used; it becomes the clear-all control with a delete
		// icon.
		btn2Layout.setVisibility(View.GONE);

		btn1Icon.setImageResource(R.drawable.delete_p);
		titleText.setText(getResources().getString(R.string.blackname_list));

		backTitleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ActivityUtil.finishActivity(BlackListActivity.this);
			}
		});

		btn1Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Also true before the first fetch arrives, when blackList is still null, so a
				// toast is shown instead of the dialog.
				if (blackList == null || blackList.size() == 0) {

					ToastUtil.showLongToastText("暂时没有黑名单");

				
				}

				else {
					// The clear-all body is built with "black" as its argument and passed, with
					// the Handler, to the confirmation dialog.
					String requestContent = netWorkUtil
							.getClearAllJsonBody("black").toString();

					Log.d(TAG, "clear all\n" + requestContent);
					netWorkUtil.showDialog(BlackListActivity.this,
							R.string.remove_blackname,
							R.string.removeall_blackname_text, requestContent,
							handler);

				}

			}
		});

	}

	private void initListView() {
		// The Handler's list step calls setAdapter on listView, which is only assigned a few lines
		// below.
		netWorkUtil.getGuestListAll(handler);


		listView = (ListView) this.findViewById(R.id.listview_blackname);

		emptyView = (TextView) this.findViewById(R.id.empty_blacklist);

		listView.setEmptyView(emptyView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// 将点击的访客移出黑名单后重新拉取列表
				GuestListInfo mGuestListInfo = blackList.get(position);
				String  requestContent = netWorkUtil
						.getClearAllJsonBody(mGuestListInfo.getmGuestMac());
				Log.d(TAG, "clear one" + requestContent);
				// Removes one visitor using a body built from its MAC value. The list is requested
				// again right away, without waiting for the result.
				netWorkUtil.setGuestPersim(
						requestContent, handler);
				netWorkUtil.getGuestListAll(handler);

			

			}
		});

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Refreshes on every focus gain, such as returning from another screen or closing a
		// dialog, so changes made there show up.
		if (hasFocus) {

			netWorkUtil.getGuestListAll(handler);

		}
		super.onWindowFocusChanged(hasFocus);
	}
}
