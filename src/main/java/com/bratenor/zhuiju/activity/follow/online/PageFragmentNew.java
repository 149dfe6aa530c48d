/*
 * Shows one category of online plays as a pull-to-refresh list that holds at most two pages of
 * pageSize rows, and lets the user subscribe to a play or cancel a subscription. pullPlays sets
 * the direction flag loadingUp, moves pageNum and sends a GET request. Its callbacks post
 * MSG_DATA, MSG_FAILURE or MSG_LATEST to the handler, which appends or prepends the page, trims
 * the other end of the window and moves pageNum back when nothing arrives. PlayAdapter draws the
 * same plays list the handler edits, and each row's subscribe button calls pullSubscribe. Tapping
 * a row opens the details screen, and onActivityResult copies its subscribe state back onto the
 * tapped item.
 */
package com.bratenor.zhuiju.activity.follow.online;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bratenor.zhuiju.MyDataCenter;
import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.activity.BaseFragment;
import com.bratenor.zhuiju.activity.follow.bean.Parser;
import com.bratenor.zhuiju.activity.follow.bean.PlayBean;
import com.bratenor.zhuiju.activity.follow.playinfos.PlayInfosActivity;
import com.bratenor.zhuiju.activity.global.token.TokenUtils;
import com.bratenor.zhuiju.commonutil.LoadingDialogShow;
import com.bratenor.zhuiju.commonutil.SpUtils;
import com.bratenor.zhuiju.commonutil.ToastUtil;
import com.bratenor.zhuiju.commonutil.ViewHolder;
import com.bratenor.zhuiju.customview.refreshlistview.PullToRefreshBase;
import com.bratenor.zhuiju.customview.refreshlistview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageFragmentNew extends BaseFragment {

	protected static final String TAG = PageFragmentNew.class.getSimpleName();

	PullToRefreshListView refreshListView;
	private ListView listView;

	private PlayAdapter adapter;
	
	/**
	 * Number of the bottom page in the window, 0 before the first load. pullPlays moves it before
	 * each request, and the handler moves it back when a request fails or returns no rows.
	 */
	int pageNum = 0;
	/**
	 * Rows per request, and also the trim threshold: when plays already holds more than this, the
	 * handler drops one page before adding the new one, so at most two pages are shown.
	 */
	private int pageSize = 20;
	
	/**
	 * getInstance sets this on the instance itself, not through arguments, so onSaveInstanceState
	 * stores it and onActivityCreated reads it back.
	 */
	int category;
	
	/**
	 * Direction of the latest request, true for the next page. The handler reads it to choose
	 * between append and prepend, and to choose which way to undo pageNum.
	 */
	private boolean loadingUp = true;
	/**
	 * PlayAdapter keeps this same list reference, so edits made here show once
	 * notifyDataSetChanged runs.
	 */
	List<PlayBean> plays = new CopyOnWriteArrayList<>();

	private BitmapUtils bitmapUtils;
	
	//default token 重试次数
	int tokenRetryCount = 0;

	/**
	 * The category lives only in the field, so after the fragment is recreated it comes back only
	 * through saved state.
	 */
	public static Fragment getInstance(Context context, int category) {
		PageFragmentNew fragment = new PageFragmentNew();
		fragment.category = category;
		Log.d(TAG+category, "getInstance:"+category);
		return fragment;
	}
	private final int MSG_DATA = 0 ;
	final int MSG_FAILURE = -1;
	private final int MSG_LATEST = 1;
	/**
	 * Applies each request's outcome on the thread that created the fragment, where the list and
	 * the views may be changed.
	 */
	@SuppressLint("HandlerLeak") Handler handler = new Handler() {
		public final void handleMessage(android.os.Message msg) {
			Log.d(TAG+category, "msg.what:"+msg.what);
			switch (msg.what) {
			case MSG_DATA:
				@SuppressWarnings("unchecked")
				List<PlayBean> data = (List<PlayBean>) msg.obj;
				if(data!=null&&data.size()>0){
					emptyView.setVisibility(View.GONE);
					synchronized (plays) {
						// Next page: when two pages are shown, the oldest page is removed first.
						// Rows 20..39 of a 40-row list become rows 0..19, and the 20 new rows
						// follow them.
						if(loadingUp){
							if(plays.size()>pageSize){
							List<PlayBean> pre = plays.subList(0, pageSize);
							plays.removeAll(pre);
							}
							boolean isadd = plays.addAll(data);
							Log.d(TAG+category, "up addEnd playsSize:"+isadd+":"+plays.size());
						}else{
							// Previous page: the newest page (rows from pageSize on) is dropped
							// and the new rows go in front, so pages 2 and 3 shown become pages 1
							// and 2.
							if(plays.size()>pageSize){
								List<PlayBean> pre = plays.subList(pageSize, plays.size());
								plays.removeAll(pre);
							}
							boolean isadd = plays.addAll(0, data);
							Log.d(TAG+category, "up addEnd playsSize:"+isadd+":"+plays.size());
						}
					}
					
					adapter.notifyDataSetChanged();
					// Only a two-page window is repositioned. Up selects row pageSize-1 = 19, the
					// last row of the older page; down selects row 17. Either way the view stays
					// near where the two pages meet.
					if(plays.size()>pageSize){
						if(loadingUp){
							listView.setSelection(pageSize-1);
						}else{
							listView.setSelection(pageSize-3);
						}
					}
					refreshListView.onRefreshComplete();
				}else{
					// past the last page: the rows shown stay, and so does the page
					pageNum += loadingUp ? -1 : 1;
					// The empty view appears only when no rows at all are shown; otherwise the
					// toast alone reports the end.
					if (plays.isEmpty()) {
						emptyView.setVisibility(View.VISIBLE);
					}
					ToastUtil.showLongToastText("没有更多剧集,请向下拉刷新");
				}
				break;
			case MSG_FAILURE:
				// the next pull asks for the page that failed again
				pageNum += loadingUp ? -1 : 1;
				ToastUtil.showLongToastText("刷新数据失败,请重试");
				break;
			case MSG_LATEST:
				ToastUtil.showToastText("已是最新");
				break;
			}
		};
	};
	private LinearLayout emptyView;
	public static final String DATA_playCategory = "playCategory";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG+category, "onCreate");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG+category, "onCreateView");
		return inflater.inflate(R.layout.fragment_video_online_page, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG+category, "onActivityCreated");
		// Runs the annotation injection first, then looks up by id the two views the rest of the
		// code uses.
		ViewUtils.inject(this, this.getView());
		bindViews(this.getView());
		// Because category is restored before pullPlays runs, the first request after recreation
		// asks for the saved category instead of 0.
		if(savedInstanceState!=null){
			int dataCategory = savedInstanceState.getInt(DATA_playCategory);
			Log.d(TAG, "category: "+dataCategory);
			this.category = dataCategory;
		}
		//init imageview
		bitmapUtils = new BitmapUtils(getActivity());
		// Every image shows the same placeholder drawable while it loads and after a load fails.
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setBitmapMaxSize(new BitmapSize(0, 0));
		config.setLoadingDrawable(getActivity().getResources().getDrawable(R.drawable.default_play_online));
		config.setLoadFailedDrawable(getActivity().getResources().getDrawable(R.drawable.default_play_online));
		bitmapUtils.configDefaultDisplayConfig(config);
		//init listview
		initList();
		// Loads page 1: pageNum goes from 0 to 1 and the direction is up, so the rows are
		// appended.
		pullPlays(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG+category, "onResume");
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(DATA_playCategory, category);
	}
	
	private void bindViews(View view) {
		refreshListView = (PullToRefreshListView) view.findViewById(R.id.online_ptrlv);
		emptyView = (LinearLayout) view.findViewById(R.id.empty_drama);
	}
	private void initList(){
		listView = refreshListView.getAdapterView();
		// Pauses image loading while the list scrolls or flings.
		listView.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, true, true));
		refreshListView.setRefreshing(true); 
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh(int mode) {
				// 2 loads the next page, 1 the previous one
				if(mode == 2){
					pullPlays(true);
				}else if(mode == 1){
					pullPlays(false);
				}
				// Ends the pull state right away, before the response arrives; the handler calls
				// this again once rows arrive.
				refreshListView.onRefreshComplete();
			}
		});
		adapter = new PlayAdapter(plays, getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent goPlayInfos = new Intent(getActivity(),PlayInfosActivity.class);
				// The row position indexes plays directly. The tapped bean is kept in selectedPlay
				// so the result of the details screen can be applied to it.
				PlayBean item = plays.get(position);
				goPlayInfos.putExtra("play", item);
				goPlayInfos.putExtra("playType", "online");
				startActivityForResult(goPlayInfos, REQUEST_CODE_GO_PLAYINFOS);
				selectedPlay = item;
			}
		});
	}
	PlayBean selectedPlay;
	protected static final int REQUEST_CODE_GO_PLAYINFOS = 100;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result is applied; any other result code leaves the list unchanged.
		if(Activity.RESULT_OK==resultCode){
			switch (requestCode) {
			case REQUEST_CODE_GO_PLAYINFOS:
				PlayBean retuenPlay = (PlayBean) data.getSerializableExtra("play");
				updateSubscribeState(retuenPlay);
				Log.d(TAG+category, "onActivityResult:100");
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Copies the subscribe flag from the bean returned by the details screen onto the bean still
	 * in the list, and redraws only when the two flags differ. Nothing happens if either bean is
	 * null.
	 */
	private void updateSubscribeState(PlayBean data){
		if(data != null && selectedPlay != null){
			if(data.isIssubscibe() != selectedPlay.isIssubscibe()){
				selectedPlay.setIssubscibe(data.isIssubscibe());
				adapter.notifyDataSetChanged();
				Log.d(TAG+category, "updatePlaySubscribeState:"+selectedPlay.toString());
			}
		}
	}
	/***
	 * 
	 * @param up 向上刷新传递true 反之false 
	 */
	public void pullPlays(boolean up){
		String refreshDirect = up?"up":"down";
		Log.d(TAG+category, refreshDirect+",cur pageNum"+pageNum);
		loadingUp = up;
		// Up moves to the next page. Down moves back one; reaching 0 means the first page is
		// already at the top, so pageNum is set to 1 and no request is sent.
		if(up){
			pageNum++;
		}else{
			pageNum--;
			if(pageNum<=0){
				ToastUtil.showLongToastText("已经是最新");
				pageNum = 1;
				Message msg = new Message();
				msg.what = MSG_LATEST;
				handler.sendMessage(msg);
				return;
			}
		}
		// pageNum is the bottom page shown; with two pages shown, pulling down asks for the one
		// above the top page
		int page = !up && plays.size() > pageSize ? pageNum - 1 : pageNum;
		// Guards the top of a two-page window: with pages 1 and 2 shown, pageNum goes from 2 to 1
		// and page becomes 0, so pageNum goes back to 2 and no request is sent.
		if (page <= 0) {
			pageNum++;
			handler.sendEmptyMessage(MSG_LATEST);
			return;
		}
		Log.d(TAG+category, refreshDirect+",new pageNum"+pageNum);
		//1获取推荐剧集
		// 2.封装data
		JSONObject json = new JSONObject();
		try {
			json.put("opcode", 100001);
			json.put("token", MyDataCenter.token);
			json.put("category", category);
			json.put("pagecount", pageSize);
			json.put("pagenum", page);
			
		} catch (JSONException e1) {
			ToastUtil.showLongToastText("数据解析失败，请退出重试");
			e1.printStackTrace();
		}
		String reqJson = json.toString();
		// 3.发送请求
		String url = "http://203.0.113.26:8080//vfs/servlet/AppReqServlet";
		Log.i(TAG+category, "视频分类Url:" + url);
		HttpUtils httputil = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("data", reqJson);
		httputil.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException error, String msg) {
				Log.d(TAG+category, "onFailure:arg1->" + error.getMessage() + msg);
				handler.sendEmptyMessage(MSG_FAILURE);
				ToastUtil.showLongToastText("网络不可用");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					String json = responseInfo.result;

					Log.d(TAG+category, "剧集分类:" + category);
					JSONObject rootJsonObject = new JSONObject(json);
					String resultCode = rootJsonObject.optString("resultcode");
					// On the success code the rows are parsed into beans and posted as MSG_DATA.
					// An empty rows array reaches the handler as an empty list and is treated as
					// past the end.
					if ("000000".equals(resultCode)) {
						JSONArray playInfosJsonObject = rootJsonObject.getJSONArray("rows");
						final List<PlayBean> datas = Parser.parserOnLinePlays(playInfosJsonObject);
						Log.d(TAG+category, pageNum+":"+datas.size());
						Message msg = handler.obtainMessage();
						msg.what = MSG_DATA;
						msg.obj = datas;
						handler.sendMessage(msg);
					} else if (TokenUtils.isTokenError(resultCode)
							&& tokenRetryCount <= 0) {
						tokenRetryCount++;
						new TokenUtils(getActivity(),
								new PageFragmentTokenListener(PageFragmentNew.this)).getDefaultToken();
					} else{
						handler.sendEmptyMessage(MSG_FAILURE);
					}
				}catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MSG_FAILURE);
				}
			}
		});
				
	}
	
	/**
	 * Binds each PlayBean to an item_online_play row. It reads the list it was given and never
	 * copies it.
	 */
	class PlayAdapter extends BaseAdapter {
		
		protected final String logTag = PlayAdapter.class.getSimpleName();
		private List<PlayBean> plays ;
		private Context context;
		private LayoutInflater inflater;

		/**
		 * Swaps the backing list, using an empty list in place of null, and redraws.
		 */
		private void setPlays(List<PlayBean> plays) {
			if(plays!=null){
				this.plays = plays;
			}else{
				this.plays = new ArrayList<PlayBean>();
			}
			notifyDataSetChanged();
		}
		
		public PlayAdapter(List<PlayBean> plays, Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			if(plays!=null){
				this.plays = plays;
			}else{
				this.plays = new ArrayList<PlayBean>();
			}
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return plays.size();
		}

		@Override
		public Object getItem(int position) {
			
			return plays.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Reuses convertView when one is given and rebinds every field, including a new click
		 * listener, because a recycled row may have shown another play.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final PlayBean playBean = plays.get(position);
			if(convertView == null){
				convertView = inflater.inflate(R.layout.item_online_play, null);
			}
			ImageView stillIV = ViewHolder.get(convertView, R.id.stills_iv);
			TextView nameTV = ViewHolder.get(convertView, R.id.play_name_tv);
			TextView updateTV = ViewHolder.get(convertView, R.id.update_tv);
			TextView subscribeTV = ViewHolder.get(convertView, R.id.subscibe_tv);
			bitmapUtils.display(stillIV, playBean.getPic());
			nameTV.setText(playBean.getName());
			updateTV.setText(playBean.getUpdateDescription());
			// Button text and background follow the bean's issubscibe flag, so flipping that flag
			// and calling notifyDataSetChanged is enough to update the row.
			if(!playBean.isIssubscibe()){
				subscribeTV.setBackgroundResource(R.drawable.selector_subscribe_no);
				subscribeTV.setText("追 剧");
			}else{
				subscribeTV.setBackgroundResource(R.drawable.selector_subscribe_yes);
				subscribeTV.setText("已 追");
			}
			subscribeTV.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// When the stored sn equals this fixed value, the user is told no box is bound
					// and no subscribe request is sent.
					if (SpUtils.getSn().equals("22012344321")) {
						ToastUtil.showLongToastText("您还没有绑定过盒子，暂时无法追剧");
						return;
					}
					pullSubscribe(playBean);
				}
			});
			
			return convertView;
		}

		/**
		 * Performs the same row binding as getView.
		 */
		private View buildItemView(int position, View convertView){
			final PlayBean playBean = plays.get(position);
			if(convertView == null){
				convertView = inflater.inflate(R.layout.item_online_play, null);
			}
			ImageView stillIV = ViewHolder.get(convertView, R.id.stills_iv);
			TextView nameTV = ViewHolder.get(convertView, R.id.play_name_tv);
			TextView updateTV = ViewHolder.get(convertView, R.id.update_tv);
			TextView subscribeTV = ViewHolder.get(convertView, R.id.subscibe_tv);
			bitmapUtils.display(stillIV, playBean.getPic());
			nameTV.setText(playBean.getName());
			updateTV.setText(playBean.getUpdateDescription());
			if(!playBean.isIssubscibe()){
				subscribeTV.setBackgroundResource(R.drawable.selector_subscribe_no);
				subscribeTV.setText("追 剧");
			}else{
				subscribeTV.setBackgroundResource(R.drawable.selector_subscribe_yes);
				subscribeTV.setText("已 追");
			}
			subscribeTV.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (SpUtils.getSn().equals("22012344321")) {
						ToastUtil.showLongToastText("您还没有绑定过盒子，暂时无法追剧");
						return;
					}
					pullSubscribe(playBean);
				}
			});
			
			return convertView;
		}
	}
	
	/**
	 * Sends a subscribe or unsubscribe request for one play, and flips its local flag only after
	 * the server reports success.
	 */
	protected void pullSubscribe(final PlayBean play) {
		// 1.订阅数据封装
		int flag =0;
		// Flag 2 asks to cancel an existing subscription, 1 asks to subscribe.
		if(play.isIssubscibe()){
			flag = 2;
		}else{
			flag = 1;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("opcode", 100005);
			json.put("token", MyDataCenter.token);
			json.put("playlistid", play.getPlayid());
			json.put("flag", flag);
		} catch (JSONException e1) {
			ToastUtil.showLongToastText("数据解析失败，请退出重试");
			e1.printStackTrace();
		}
		String reqJson = json.toString();
		// 3.发送请求
		String url = "http://203.0.113.26:8080//vfs/servlet/AppReqServlet";
		Log.d(TAG+category, "url:" + url);
		HttpUtils httputil = new HttpUtils();
		// Keeps cached GET responses for only 100 ms and turns off automatic retries, so each tap
		// sends exactly one request.
		httputil.configDefaultHttpCacheExpiry(100);
		httputil.configRequestRetryCount(0);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("data", reqJson);
		httputil.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					// The dialog is created along with the callback, shown in onStart and
					// dismissed in both outcomes.
					LoadingDialogShow dialog = new LoadingDialogShow(
							getActivity());

					@Override
					public void onStart() {
						super.onStart();
						dialog.show();
						dialog.setMessage("请稍等...");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						Log.d(TAG+category, "onFailure msg:" + msg);
						ToastUtil.showToastText("网络有问题请重新操作");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						try {
							Log.d(TAG+category, "subscribe result:"+responseInfo.result);
							JSONObject json = new JSONObject(responseInfo.result);
							String resultCode = json.optString("resultcode");
							if ("000000".equals(resultCode)) {
								// The toast text is chosen before the flag flips, so a play that
								// was subscribed reports the cancellation.
								ToastUtil.showToastText(play.isIssubscibe()?"取消订阅":"订阅成功");
								play.setIssubscibe(!play.isIssubscibe());
								adapter.notifyDataSetChanged();
							} else if("2S0020".equals(resultCode)) {
								ToastUtil.showLongToastText("重启盒子试试?");
							}else {
								ToastUtil.showLongToastText("操作失败，请重试");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.showLongToastText("操作失败，请重试");
						}
					}

				});
	}

}
