/*
 * Shows the details of one show: a poster, a title bar with a follow toggle, and two swipeable
 * tabs chosen by the "playType" extra. onCreate reads the PlayBean and type from the Intent, binds
 * the views, fills the title bar, loads the poster, then builds the pager from a fragment list
 * that PlayPagerAdapter reads directly. Tapping the follow text sends one GET request whose JSON
 * flag depends on the current state, and the bean and label flip only when the server replies with
 * success. finish hands the possibly changed PlayBean back to the caller. The local tab can jump
 * to the online tab through localCallBack, which then notifies the listener another fragment
 * registers with setOnnlineCallBackInter.
 */
package com.bratenor.zhuiju.activity.follow.playinfos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.viewpagerindicator.TabPageIndicator;
import com.bratenor.zhuiju.MyDataCenter;
import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.activity.BaseFragmentActivityUmeng;
import com.bratenor.zhuiju.activity.follow.bean.PlayBean;
import com.bratenor.zhuiju.commonutil.LoadingDialogShow;
import com.bratenor.zhuiju.commonutil.SpUtils;
import com.bratenor.zhuiju.commonutil.ToastUtil;
import com.bratenor.zhuiju.customview.cropimageview.ImageViewTopCrop;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 剧集详细界面:显示剧集的简介，选集的界面
 */
public class PlayInfosActivity extends BaseFragmentActivityUmeng implements View.OnClickListener {
	
	static final String TAG = PlayInfosActivity.class.getSimpleName();

	/**
	 * The "playType" extra is compared by exact string match against these two values; any other
	 * value gives the pager no fragments and no titles.
	 */
	public static final String PLAY_TYPE_LOCAL = "local";
	public static final String PLAY_TYPE_ONLINE = "online";
	
	
	// views
	
	TabPageIndicator tabIndicator;
	
	private LinearLayout actionBackTitleLayout;
	private LinearLayout actionBtn1Layout;
	private LinearLayout actionBtn2Layout;
	private TextView actionTitleView;
	private ImageView actionBackIcon;
	TextView actionTextView;
	private ImageView actionBtn1Icon;
	private ImageView actionBtn2Icon;
	ViewPager viewPager;
	
	ImageViewTopCrop videoImage;
	
	/**
	 * Each array's order must match the order in which setupViewPager adds fragments, because
	 * getPageTitle indexes the titles by page position.
	 */
	private static final String[] SYNOPSIS_EPISODE_TITLES = new String[]{"简介","剧集"};
	private static final String[] LOCAL_ONLINE_TITLES = new String[]{"本地","在线"};
	private String[] tabTitles;
	
	
	/**
	 * 数据
	 */
	private ArrayList<Fragment> fragments;
	private PlayPagerAdapter pagerAdapter;
	private PlayBean play ;
	private String playType;
	
	
	/**
	 * 点击"本地"项后切换至"点播"的回调函数接口.
	 */
	public interface LocalCallBackInter{
		public void switchToOnline();
	}
	/**
	 * Passed to LocalFragment when it is created, so the local tab can move the user to the second
	 * tab without holding the activity.
	 */
	LocalCallBackInter localCallBack = new LocalCallBackInter() {
		
		@Override
		public void switchToOnline() {
			// Asking ViewPager for an index of fragments.size() makes it clamp to the last page,
			// which with two pages is the PlayVideosFragment tab.
			viewPager.setCurrentItem(fragments.size(), true); //跳转到点播界面
			if(onlineCallBack != null){
				onlineCallBack.switchToDownload(); //切换到未下载列表
			}
		}
	};
	
	/**
	 * 从本地切换到点播界面后，切换到未下载列表的回调接口
	 */
	public interface OnlineCallBackInter{
		public void switchToDownload();
	}
	/**
	 * Stays null until some fragment registers itself, so switchToOnline has to check for null
	 * before using it.
	 */
	private OnlineCallBackInter onlineCallBack = null;
	public void setOnnlineCallBackInter(OnlineCallBackInter inter){
		onlineCallBack = inter;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_video_playinfos);
		
		ViewUtils.inject(this);
		
		// Both values come from Intent extras; the caller has to put a Serializable PlayBean under
		// "play" and a String under "playType".
		play = (PlayBean)getIntent().getSerializableExtra("play");
		playType = (String)getIntent().getSerializableExtra("playType");
		
		// Returning early keeps the activity open with no views bound and fragments still null,
		// which is why finish checks fragments for null.
		if(play ==null || TextUtils.isEmpty(playType)){
			ToastUtil.showLongToastText("无效的play或者palyType");
			return;
		}
		
		Log.d(TAG, "onCreate play:"+play);
		Log.d(TAG, "onCreate playType:"+playType);
		
		// The view fields have to be bound first, because the next three calls use them and would
		// throw a NullPointerException otherwise.
		bindViews(this);
		
		updateTitleBar();
		loadPoster();
		setupViewPager();
		
		
	}
	
	
	/**
	 * 这个必须在super.setContentView()之后，不然会报错
	 */
	private void bindViews(Activity activity) {
		actionBackTitleLayout = (LinearLayout)activity.findViewById(R.id.action_back_title_ll);
		actionBtn1Layout = (LinearLayout)activity.findViewById(R.id.action_btn1_ll);
		actionBtn2Layout = (LinearLayout)activity.findViewById(R.id.action_btn2_ll);
		actionTitleView = (TextView)activity.findViewById(R.id.action_title_tv);
		actionBackIcon = (ImageView)activity.findViewById(R.id.action_back_iv);
		actionTextView = (TextView)activity.findViewById(R.id.action_text_tv);
		actionBtn1Icon = (ImageView)activity.findViewById(R.id.action_btn1_iv);
		actionBtn2Icon = (ImageView)activity.findViewById(R.id.action_btn2_iv);
		tabIndicator = (TabPageIndicator)activity.findViewById(R.id.indicator);
		viewPager = (ViewPager)activity.findViewById(R.id.viewpager);
		videoImage = (ImageViewTopCrop)activity.findViewById(R.id.img_video);
		
	}

	private void loadPoster(){
		
		//显示海报
		BitmapUtils bitmapUtils = new BitmapUtils(this);
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setBitmapMaxSize(new BitmapSize(0, 0));
		//设置加载中显示的图片.
		config.setLoadingDrawable(getResources().getDrawable(R.drawable.default_play_infos));
		//设置加载失败显示的图片
		config.setLoadFailedDrawable(getResources().getDrawable(R.drawable.default_play_infos));
		
		// The same default drawable is shown while the picture loads and if loading fails.
		bitmapUtils.display(videoImage, play.getPic(), config);
	}
	

	/**
	 * Builds the two pages for the given playType. For example, "local" gives tabs "本地" and "在线"
	 * backed by LocalFragment and PlayVideosFragment.
	 */
	private void setupViewPager(){
		fragments = new ArrayList<Fragment>();
		
		//本地
		if(PLAY_TYPE_LOCAL.equals(playType)){
			tabTitles = LOCAL_ONLINE_TITLES;
			fragments.add(LocalFragment.newInstance(play, localCallBack));
			fragments.add(PlayVideosFragment.newInstance(play));
			
		}
		
		//在线
		if(PLAY_TYPE_ONLINE.equals(playType)){
			tabTitles = SYNOPSIS_EPISODE_TITLES;
			fragments.add(PlaySynopsisFragment.newInstance(play));
			fragments.add(PlayVideosFragment.newInstance(play));
		}
		
		pagerAdapter = new PlayPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// With only two pages, a limit of 1 keeps both fragments alive, so switching tabs does not
		// rebuild their views.
		viewPager.setOffscreenPageLimit(1);
		tabIndicator.setViewPager(viewPager);
	}
	
	private void updateTitleBar(){
		//隐藏2个按钮
		actionBtn1Layout.setVisibility(View.GONE);
		actionBtn2Layout.setVisibility(View.GONE);
		
		actionTitleView.setText(play.getName());
		// The label and colour depend on the bean's subscribed flag; the success branch of
		// subscribe repeats this same mapping after flipping the flag.
		if(play.isIssubscibe()){
			actionTextView.setText("已追");
			actionTextView.setTextColor(getResources().getColor(R.color.text_p));
		}else{
			actionTextView.setText("追剧");
			actionTextView.setTextColor(getResources().getColor(R.color.text_n));
		}
		
		actionBackTitleLayout.setOnClickListener(this);
		actionTextView.setOnClickListener(this);
	}
	
	/**
	 * Reads the activity's fragments and tabTitles on every call, so clearing the list and calling
	 * notifyDataSetChanged in finish drops the page count to zero.
	 */
	final class PlayPagerAdapter extends FragmentPagerAdapter{

		public PlayPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles[position];
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_back_title_ll:
			finish();
			break;
		case R.id.action_text_tv:{//点击"追剧"
			Log.d(TAG, "点击追剧按钮");
			// When the stored sn equals this fixed value, a toast is shown and no request is sent.
			if(SpUtils.getSn().equals("22012344321")){
				ToastUtil.showLongToastText("您还没有绑定过盒子，暂时无法追剧");
				break;
			}
				
			subscribe(play);
			break;
		}
			
		default:
			break;
		}
	}
	
	/**
	 * setResult has to run before super.finish so that the caller gets the PlayBean with its
	 * current subscribed flag. The back key also ends up here through the default back handling.
	 */
	@Override
	public void finish() {
		Intent intent = new Intent();
		intent.putExtra("play", play);
		setResult(Activity.RESULT_OK, intent);
		Log.d(TAG, "set result:"+Activity.RESULT_OK);
		super.finish();
		
		// fragments is null only when onCreate returned early; in that case pagerAdapter was never
		// created either.
		if(fragments != null){
			fragments.clear();
			pagerAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
        // Only logs the key; all real handling is left to the superclass.
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:{
        	Log.d(TAG, "on back");
        	break;
        }
            
        default:
        	Log.d(TAG, "other key click");
            break;
        }
        
        return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Toggles the follow state on the server, then mirrors the result in the bean and the
	 * title-bar text. The request runs asynchronously, and its callback runs on the UI thread.
	 */
	private void subscribe(final PlayBean play){
		//追剧：flag=1 ； 取消追剧：flag=2
		int flag = (play.isIssubscibe()) ? 2 : 1;
		
		//json参数部分
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("opcode", 100005);
			jsonObject.put("token", MyDataCenter.token);
			jsonObject.put("playlistid", play.getPlayid());
			jsonObject.put("flag", flag);
		} catch (JSONException e) {
			ToastUtil.showLongToastText("数据解析失败，请退出重试");
			e.printStackTrace();
		}
		
		final String data = jsonObject.toString();
		final String url = "http://203.0.113.26:8080//vfs/servlet/AppReqServlet";
		Log.d(TAG,"url:" + url);
		
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The whole JSON body travels as one URL query parameter named "data" on a GET request.
		params.addQueryStringParameter("data", data);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			
			// A new dialog is created for each request; it is shown in onStart and closed in both
			// onFailure and onSuccess.
			private LoadingDialogShow loadingDialog = new LoadingDialogShow(PlayInfosActivity.this);
			
	        @Override
	        public void onStart() {
	            super.onStart();
	            loadingDialog.show();
	            loadingDialog.setMessage("请稍等...");
	        }
	        
			@Override
			public void onFailure(HttpException error, String msg) {
				loadingDialog.dismiss();
				Log.d(TAG, "onFailure msg:"+msg);
				ToastUtil.showToastText("网络有问题请重新操作");
			}

			@Override
			public void onSuccess(ResponseInfo<String> jsonObjectResponseInfo) {
				loadingDialog.dismiss();
				
		     	JSONObject jsonResult = null;
				try {
					Log.d(TAG, "subscribe result:"+jsonObjectResponseInfo.result);
					
					jsonResult = new JSONObject(jsonObjectResponseInfo.result);
					// optString returns an empty string when a key is missing, so any reply
					// without "000000" falls into the failure toast.
					String resultCode = jsonResult.optString("resultcode");
					String resultInfo = jsonResult.optString("resultinfo");
					if("000000".equals(resultCode)){
						// The local flag is flipped only after the server confirms, so the bean
						// returned in finish matches the server's state.
						play.setIssubscibe(!play.isIssubscibe());
						if(play.isIssubscibe()){
							actionTextView.setText("已追");
							actionTextView.setTextColor(getResources().getColor(R.color.text_p));
						}else{
							actionTextView.setText("追剧");
							actionTextView.setTextColor(getResources().getColor(R.color.text_n));
						}
						
					}else{
						ToastUtil.showLongToastText("操作失败，请重试:");
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showLongToastText("操作失败，请重试");
				}
				
				
				
			}
		});
		
		
	}

}
