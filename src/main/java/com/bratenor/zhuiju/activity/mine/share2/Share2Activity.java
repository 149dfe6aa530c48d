/*
 * Drives a guest-network sharing screen: it reads the guest network's configuration, lets the user
 * switch it on or off, lists guests split into blacklisted and others, and opens the settings and
 * blacklist screens. Every request goes through NetWorkUtil with the activity's Handler passed
 * along, and the Handler reacts to the message codes defined here. A configuration reply that
 * reports "ON" starts a guest-list request, and a list reply fills the ListView and reveals the
 * hidden sections. A successful switch change asks for the configuration again, so the screen
 * follows what the network reports rather than the tap.
 */
package com.bratenor.zhuiju.activity.mine.share2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.activity.BaseFragmentActivityUmeng;
import com.bratenor.zhuiju.activity.mine.share2.adapter.GuestListAdapter;
import com.bratenor.zhuiju.activity.mine.share2.bean.GuestListInfo;
import com.bratenor.zhuiju.activity.mine.share2.bean.NetWorkInfo;
import com.bratenor.zhuiju.customview.CustomDialog;
import com.bratenor.zhuiju.activity.mine.share2.util.NetWorkUtil;
import com.bratenor.zhuiju.commonutil.ActivityUtil;
import com.bratenor.zhuiju.commonutil.LoadingDialogShow;
import com.bratenor.zhuiju.commonutil.ToastUtil;

import java.util.ArrayList;

public class Share2Activity extends BaseFragmentActivityUmeng implements View.OnClickListener{
	static final String TAG = Share2Activity.class.getSimpleName();
	private ImageView netSwitch;
	private RelativeLayout netSetLayout;
	private RelativeLayout blackNameLayout;
	private ListView visitorListView;
	private LinearLayout shareManagerLayout;
	NetWorkUtil netWorkUtil = new NetWorkUtil();
	/**
	 * Starts as an empty NetWorkInfo and is replaced by each successful configuration reply; the
	 * switch click reads its status and the settings screen receives it as an extra.
	 */
	private NetWorkInfo netWorkInfo = new NetWorkInfo();
	/**
	 * All three lists are rebuilt on every guest-list reply; allowedGuests also backs the
	 * ListView, so click positions index into it.
	 */
	private ArrayList<GuestListInfo> guestListAll;
	ArrayList<GuestListInfo> allowedGuests;
	private ArrayList<GuestListInfo> blackGuests;
	private LoadingDialogShow loadingDialog;
	/**
	 * The values of msg.what that the Handler switches on.
	 */
	public static final int MSG_GET_GUESTNET_CONFIG_SUCC = 0x03;
	public static final int MSG_GET_GUESTNET_CONFIG_FAIL = 0x04;
	public static final int MSG_GET_GUEST_LIST_ALL_SUCC = 0x05;
	public static final int MSG_GET_GUEST_LIST_ALL_FAIL = 0x06;
	public static final int MSG_SET_NET_INFO_SUCC = 0x07;
	public static final int MSG_SET_NET_INFO_FAIL = 0x08;
	public static final int  CLICK_SHOW_DIALOG= 0x09;
	public static final int SET_PERMISSIONS_SUCC = 0x02;
	private TextView blackNameSizeView;
	private TextView netSetStatusView;
	LinearLayout btn1Layout;
	private LinearLayout backTitleLayout;
	private LinearLayout btn2Layout;
	private TextView titleView;
	private TextView actionTextView;
	private ImageView btn2Icon;
	private ImageView btn1Icon;
	private ImageView backIcon;
	
	/**
	 * Looks views up in the current content view, so it must run after setContentView.
	 */
	private void initActionBarViews(Activity paramActivity)
	  {
	    this.backTitleLayout = ((LinearLayout)paramActivity.findViewById(R.id.action_back_title_ll));
	    this.btn1Layout = ((LinearLayout)paramActivity.findViewById(R.id.action_btn1_ll));
	    this.btn2Layout = ((LinearLayout)paramActivity.findViewById(R.id.action_btn2_ll));
	    this.titleView = ((TextView)paramActivity.findViewById(R.id.action_title_tv));
	    this.backIcon = ((ImageView)paramActivity.findViewById(R.id.action_back_iv));
	    this.actionTextView = ((TextView)paramActivity.findViewById(R.id.action_text_tv));
	    this.btn1Icon = ((ImageView)paramActivity.findViewById(R.id.action_btn1_iv));
	    this.btn2Icon = ((ImageView)paramActivity.findViewById(R.id.action_btn2_iv));
	  }

	  /**
	   * Hides the second action button, turns the first into a refresh button and makes the back
	   * area finish the activity.
	   */
	  private void setupActionBar()
	  {
	    this.btn2Layout.setVisibility(View.GONE);
	    this.btn1Icon.setVisibility(View.VISIBLE);
	    this.btn1Icon.setImageResource(R.drawable.refresh_p);
	    this.titleView.setText(getResources().getString(R.string.set_share));
	    this.backTitleLayout.setOnClickListener(new View.OnClickListener()
	    {
	      public void onClick(View paramAnonymousView)
	      {
	        ActivityUtil.finishActivity(Share2Activity.this);
	      }
	    });
	    this.btn1Layout.setOnClickListener(new View.OnClickListener()
	    {
	      public void onClick(View paramAnonymousView)
	      {
	    	    // One full turn about the button's centre over 1000 ms gives feedback; the refresh
	    	    // itself is the configuration request, which leads to a list request when the
	    	    // network is on.
	    	    RotateAnimation anim = new RotateAnimation(0f, 360f,Animation.RELATIVE_TO_SELF
	    				,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
	    			anim.setDuration(1000);// 设置动画持续时间
	    			btn1Layout.startAnimation(anim);
	    			netWorkUtil.getGuestNetConfig(handler);
	      }
	    });
	  }
	 /**
	  * Used when the network is off or a request fails, so the guest controls show only while a
	  * list is loaded.
	  */
	 private void hideAllViews() {
		 Log.i(TAG, "goneAllView");
         netSetLayout.setVisibility(View.GONE);
         blackNameLayout.setVisibility(View.GONE);
         visitorListView.setVisibility(View.GONE);
         shareManagerLayout.setVisibility(View.GONE);
     }
	 private void showAllViews(){
		 Log.i(TAG, "ShowAllView");
         netSetLayout.setVisibility(View.VISIBLE);
         blackNameLayout.setVisibility(View.VISIBLE);
         visitorListView.setVisibility(View.VISIBLE);
         shareManagerLayout.setVisibility(View.VISIBLE);
     }

	
	/**
	 * setContentView must come before the injection and lookups, and loadingDialog must exist
	 * before initViews, which sets its message.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s_activity_main);
		loadingDialog = new LoadingDialogShow(this);
		ViewUtils.inject(this);
		initActionBarViews(this);
		setupActionBar();
		initViews();
	}
	
	/**
	 * Every case dismisses the loading dialog first, because any request may have shown it.
	 */
	Handler handler = new Handler() {
		private GuestListAdapter guestAdapter;

		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// A permission change only refreshes the guest list.
			case SET_PERMISSIONS_SUCC:
				loadingDialog.dismiss();
				netWorkUtil.getGuestListAll(handler);
				break;
			case MSG_GET_GUESTNET_CONFIG_SUCC:
				loadingDialog.dismiss();
				netWorkInfo = (NetWorkInfo)msg.obj;
				Log.d(TAG, "Share2Activity mNetWorkInfo.getmNetWorkStatus()"+netWorkInfo.getmNetWorkStatus());
				// Compared without case; a status other than ON or OFF leaves the views as they
				// are. With ON the sections stay hidden until the list reply calls showAllViews.
				if(netWorkInfo.getmNetWorkStatus().equalsIgnoreCase("ON")){
					 netSwitch.setBackgroundResource(R.drawable.s_button_on);
					 netSetStatusView.setText(netWorkInfo.getmSsid());
					 netWorkUtil.getGuestListAll(handler);
				}else if(netWorkInfo.getmNetWorkStatus().equalsIgnoreCase("OFF")){
					netSwitch.setBackgroundResource(R.drawable.s_button_off);
					hideAllViews();
				}
				break;
			case MSG_GET_GUESTNET_CONFIG_FAIL:
				loadingDialog.dismiss();
				hideAllViews();
					Log.d(TAG, "MSG_get_guestnet_config_FAIL");
				break;
			case MSG_GET_GUEST_LIST_ALL_SUCC:
				loadingDialog.dismiss();
			
				guestListAll = (ArrayList<GuestListInfo>)msg.obj;
				Log.d(TAG, "Share2Activity mGuestListAll size"+guestListAll.size());
				// Example: states "allow", "BLACK" and "wait" give allowedGuests two entries and
				// blackGuests one, since only "black" in any case goes to the blacklist.
				if(guestListAll != null){
					allowedGuests = new ArrayList<GuestListInfo>();
					blackGuests = new ArrayList<GuestListInfo>();
					for(int i= 0; i< guestListAll.size();i++){
						GuestListInfo mGuestListInfo = guestListAll.get(i);
						Log.d(TAG, "mGuestListInfo.getmGuestName()=="+mGuestListInfo.getmGuestName());
						if(mGuestListInfo.getmGuestState().equalsIgnoreCase("black")){
							blackGuests.add(mGuestListInfo);
						}else{
							allowedGuests.add(mGuestListInfo);
						}
					}
				}
				 // A new adapter is built on each reply, so the rows always match the latest
				 // allowedGuests.
				 guestAdapter = new GuestListAdapter(Share2Activity.this,
						allowedGuests,handler);
				visitorListView.setAdapter(guestAdapter);
				// Sizes the list to the full height of its rows instead of letting it scroll on
				// its own.
				setListViewHeightBasedOnChildren(visitorListView);
				showAllViews();
				// The blacklist row shows the count as text, falling back to "0" while no list has
				// arrived.
				if(blackGuests != null)
					blackNameSizeView.setText(blackGuests.size()+"");
				else
					blackNameSizeView.setText("0");
				break;
			case MSG_GET_GUEST_LIST_ALL_FAIL:
				loadingDialog.dismiss();
					Log.d(TAG, "MSG_get_guest_LIST_ALL_FAIL");
				break;
			case MSG_SET_NET_INFO_SUCC:
				loadingDialog.dismiss();
				// Reads the configuration again so the switch image and SSID follow the network's
				// reported state.
				netWorkUtil.getGuestNetConfig(handler);
				break;
			case MSG_SET_NET_INFO_FAIL:
				loadingDialog.dismiss();
				// On failure the switch is drawn as off and the guest sections are hidden.
				ToastUtil.showLongToastText("设置失败");
				netSwitch.setBackgroundResource(R.drawable.s_button_off);
				hideAllViews();
				break;
				
			}
		}
	};
	/**
	 * Starts the first configuration request, then finds the screen's views and wires their
	 * clicks.
	 */
	private void initViews() {
		netSwitch = (ImageView) findViewById(R.id.netvisitor_switch);
		loadingDialog.setMessage("请稍等..");
		netWorkUtil.getGuestNetConfig(handler);
		netSwitch.setOnClickListener(this);
		
		netSetLayout = (RelativeLayout) findViewById(R.id.netset);
		netSetLayout.setOnClickListener(this);
		blackNameLayout = (RelativeLayout) findViewById(R.id.blackname_list);
		blackNameLayout.setOnClickListener(this);
		visitorListView = (ListView) findViewById(R.id.visitor_listview);
		TextView emptyText = (TextView) findViewById(R.id.listview_empty);
		// The empty-text view appears whenever the adapter has no rows.
		visitorListView.setEmptyView(emptyText);
		visitorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					// For an "allow" guest, the dialog's agree button (set as the negative button)
					// sends a blacklist request, and ignore just closes it. For a "wait" guest, a
					// request body setting the state to "allow" is built and passed to the
					// approval dialog. Any other state does nothing.
					final GuestListInfo guestListInfo = allowedGuests.get(position);
					Log.i(TAG, "guestListInfo.getmGuestName()=="+guestListInfo.getmGuestName());
					if(guestListInfo.getmGuestState().equalsIgnoreCase("allow")){
							new CustomDialog.Builder(Share2Activity.this).setTitle(R.string.add_blackname)
							.setMessage(R.string.add_blackname_text).setNegativeButton(R.string.agree,new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									netWorkUtil.setBlackNameList(guestListInfo,handler);
								}
							}).setPositiveButton(R.string.ignore, null).show();
					}else if(guestListInfo.getmGuestState().equalsIgnoreCase("wait")){
						String setSomeJsonBody  = netWorkUtil.getSetSomeJsonBody(guestListInfo, "allow","");
						Log.d(TAG, "allow one"+setSomeJsonBody);
						netWorkUtil.showDialog(Share2Activity.this, R.string.dialog_title, R.string.access_audit_text, setSomeJsonBody, handler);
					}
			}

		});
		shareManagerLayout = (LinearLayout) findViewById(R.id.share_manager);
		blackNameSizeView = (TextView) findViewById(R.id.blackname_size);
		netSetStatusView = (TextView) findViewById(R.id.txt_netset);
	}
	
	/**
	 * Measures each row with unspecified width and height and adds dividers between rows. Example:
	 * three rows of 60 px with 2 px dividers give 180 + 2 × 2 = 184 px. Without an adapter the
	 * height is left unchanged.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {  
	    ListAdapter listAdapter = listView.getAdapter();   
	    if (listAdapter == null) {  
	        return;  
	    }  
	  
	    int totalHeight = 0;  
	    for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目  
	        View listItem = listAdapter.getView(i, null, listView);  
	        listItem.measure(0, 0); // 计算子项View 的宽高  
	        totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度  
	    }  
	  
	    ViewGroup.LayoutParams params = listView.getLayoutParams();  
	    params.height = totalHeight  
	            + (listView.getDividerHeight() * (listAdapter.getCount() - 1));  
	  
	    listView.setLayoutParams(params);  
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.netvisitor_switch:
			// The loading dialog stays up until the Handler gets the reply.
			loadingDialog.setMessage("配置中...");
			loadingDialog.show();
			
			String status = "";
			// Sends the opposite of the current status; for any other value the status stays "".
			if(netWorkInfo.getmNetWorkStatus().equalsIgnoreCase("OFF")){
				status ="ON";
			}else if(netWorkInfo.getmNetWorkStatus().equalsIgnoreCase("ON")){
				status ="OFF";
			}
			Log.i("NetWorkUtil", "status=="+status +"mNetWorkInfo.getmNetWorkStatus()==="+netWorkInfo.getmNetWorkStatus());
			netWorkUtil.setShareNetStatues(handler,netWorkInfo,status);
			break;
		case R.id.netset:
			 intent = new Intent(Share2Activity.this,ShareSettingActivity.class);
			 intent.putExtra("mNetWorkInfo", netWorkInfo);
			 startActivity(intent);
			break;
		case R.id.blackname_list:
			 intent = new Intent(Share2Activity.this,BlackListActivity.class);
			// Hands over the blacklisted guests from the latest list reply.
			intent.putExtra("blackinfo", blackGuests);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Regaining focus, such as returning from the settings or blacklist screen or closing a
	 * dialog, reloads the configuration and through it the list. The first focus after launch also
	 * triggers it, in addition to the request from initViews.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if(hasFocus){
			netWorkUtil.getGuestNetConfig(handler);
		}  
	
		super.onWindowFocusChanged(hasFocus);
	}
	
}
