/*
 * Shows the plays the user follows in a pull-to-refresh list, filled from the current device
 * address, and offers entry points to online browsing, the download list, playback and deletion.
 * Each resume or pull runs pullPlays, whose HTTP callbacks turn the JSON reply into a message for
 * handler; handler replaces or clears the shared plays list and notifies PlaysAdapter, which reads
 * that field directly. A long press confirms through a dialog, calls deletePlay, and handler
 * removes the row once the server answers "OK". onActivityCreated must build bitmapUtils and
 * loadingDialog before initListView, because the scroll listener, the adapter rows and the handler
 * all use them.
 */
package com.bratenor.zhuiju.activity.follow;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.bratenor.zhuiju.activity.follow.download.DownloadActivity;
import com.bratenor.zhuiju.activity.follow.online.PlaysClassifyActivity;
import com.bratenor.zhuiju.activity.global.SnUtil;
import com.bratenor.zhuiju.activity.global.token.DefaultTokenResult;
import com.bratenor.zhuiju.activity.global.token.TokenUtils;
import com.bratenor.zhuiju.commonutil.ActivityUtil;
import com.bratenor.zhuiju.commonutil.Constants;
import com.bratenor.zhuiju.commonutil.LoadingDialogShow;
import com.bratenor.zhuiju.commonutil.SpUtils;
import com.bratenor.zhuiju.commonutil.ToastUtil;
import com.bratenor.zhuiju.commonutil.UmengUtil;
import com.bratenor.zhuiju.commonutil.ViewHolder;
import com.bratenor.zhuiju.customview.CustomDialog;
import com.bratenor.zhuiju.customview.pulltorefreshlistview.PullToRefreshBase;
import com.bratenor.zhuiju.customview.pulltorefreshlistview.PullToRefreshListView;
import com.bratenor.zhuiju.dlna.DLANUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowFragment extends BaseFragment implements View.OnClickListener{
	
	final static String TAG = FollowFragment.class.getSimpleName();
	/**
	 * Both paths are appended to Constants.curDeviceAddress at request time, so each request goes
	 * to whatever device address is current then.
	 */
	private final static String PLAY_LIST_PATH = "/index.php/video/video/play_list";
	private final static String PLAY_REMOVE_PATH = "/index.php/video/video/play_remove";

	private LinearLayout backTitleLayout;
	private LinearLayout btn1Layout;
	private LinearLayout btn2Layout;

	private TextView titleText;
	private ImageView backIcon;
	private TextView actionText;
	private ImageView btn1Icon;
	private ImageView btn2Icon;
	
	private PullToRefreshListView playsListView;
	private ListView listView;
	private PlaysAdapter adapter;
	/**
	 * Backing list for PlaysAdapter; handler replaces it on a successful load, removes one entry
	 * after a delete and clears it on a failed load.
	 */
	private List<PlayBean> plays = new ArrayList<PlayBean>();
	private RelativeLayout emptyLayout;
	private TextView emptyText;
	private BitmapUtils bitmapUtils;
	/**
	 * Shared by onClick, deletePlay and handler: callers show it with a message, handler dismisses
	 * it or switches it to a failure result.
	 */
	LoadingDialogShow loadingDialog = null;
	/**
	 * When true, handler selects the last row after a load instead of the first; a pull-to-refresh
	 * sets it back to false.
	 */
	boolean scrollToBottom = false;
	/**
	 * Limits the analytics calls in MSG_UPDATE_PLAYS to the first successful load of this fragment
	 * instance.
	 */
	private boolean playsLoaded = false;

	/**
	 * Must run before initActionBar and initListView, which use the views looked up here.
	 */
	private void initViews(View v) {
		backTitleLayout = (LinearLayout) v.findViewById(R.id.action_back_title_ll);
		btn1Layout = (LinearLayout) v.findViewById(R.id.action_btn1_ll);
		btn2Layout = (LinearLayout) v.findViewById(R.id.action_btn2_ll);

		titleText = (TextView) v.findViewById(R.id.action_title_tv);
		backIcon = (ImageView) v.findViewById(R.id.action_back_iv);
		actionText = (TextView) v.findViewById(R.id.action_text_tv);
		btn1Icon = (ImageView) v.findViewById(R.id.action_btn1_iv);
		btn2Icon = (ImageView) v.findViewById(R.id.action_btn2_iv);

		playsListView = (PullToRefreshListView)v.findViewById(R.id.plays_ptrlistview);
		emptyLayout = (RelativeLayout) v.findViewById(R.id.empty_ll);
		emptyText = (TextView) v.findViewById(R.id.empty_tv);
		
	}

	/**
	 * Both button layouts send their clicks to onClick, which tells them apart by view id.
	 */
	private void initActionBar() {
		backIcon.setVisibility(View.GONE);
		titleText.setText("追剧");

		btn1Icon.setImageResource(R.drawable.add_video);
		btn2Icon.setImageResource(R.drawable.add_down);

		btn1Layout.setOnClickListener(this);
		btn2Layout.setOnClickListener(this);
	}
	
	@Override
	public View getHeadView() {
		// Returns null until onActivityCreated has run initViews.
		return emptyLayout;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_video_follow, null);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Injection and view lookup use getView(), so they can only run after onCreateView has
		// returned the root.
		ViewUtils.inject(this,getView());//注入view和事件
		initViews(getView());
		MyDataCenter.getInstance().initApp(getActivity());
		// Created before initListView, because PauseOnScrollListener and PlaysAdapter.getView both
		// use this instance.
		bitmapUtils = new BitmapUtils(getActivity());
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setBitmapMaxSize(new BitmapSize(0, 0));
		// The same drawable serves as the placeholder while a picture loads and as the image when
		// loading fails.
		config.setLoadingDrawable(getActivity().getResources().getDrawable(R.drawable.default_play_follow));
		config.setLoadFailedDrawable(getActivity().getResources().getDrawable(R.drawable.default_play_follow));
		bitmapUtils.configDefaultDisplayConfig(config);
		loadingDialog = new LoadingDialogShow(getActivity());
		initActionBar();
		initListView();
	}
	
	@Override
	public void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
		// Each resume reloads, so coming back from another activity shows the device's current
		// list.
		pullPlays(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void initListView() {
		// Only pulling down from the top triggers a refresh; there is no load-more from the
		// bottom.
		playsListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		playsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.d(TAG, "onRefresh");
				pullPlays(true);
				scrollToBottom = false;
			}
		});

		// Add an end-of-list listener
		playsListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				Toast.makeText(getActivity(), "End of List!", Toast.LENGTH_SHORT).show();
			}
		});
		// Listeners and the adapter go on the inner ListView that the pull-to-refresh wrapper
		// holds.
		listView = playsListView.getRefreshableView();
		listView.setSelector(R.color.transparent);
		// Pauses image loading while the list scrolls or flings, so bitmap work does not compete
		// with scrolling.
		listView.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, true, true));
		View footerView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.list_footer, null, false);
		// The footer is fully transparent and only adds space after the last row; its position has
		// no PlayBean.
		footerView.setAlpha(0);
		listView.addFooterView(footerView);
		// Clicking the empty-state text starts the same online flow as the first action button.
		emptyText.setOnClickListener(this);
		adapter = new PlaysAdapter(getActivity());
		listView.setAdapter(adapter);
		addClickListener();
	}
	
	//添加items点击事件
	public void addClickListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// parent.getAdapter() is the list's wrapping adapter, which gives null for the
				// footer position; such clicks are ignored.
				PlayBean play = (PlayBean) parent.getAdapter().getItem(position);
				if (play == null) return;
				UmengUtil.e_local_play_click_0(getActivity(),play.getPlayid(),play.getName());
				//点击每一个看本地还是远程电影
				SnUtil snutil = new SnUtil(new PlayClickCallback(FollowFragment.this, play),getActivity()); //此处play是PlayBean
				snutil.pullDeviceSN();
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final PlayBean play = (PlayBean) parent.getAdapter().getItem(position);
				if (play == null) return true;
				Vibrator vibrator = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);
				// A 100 ms vibration confirms that the long press was recognised.
				vibrator.vibrate(100);
				String name = play.getName();
				// Every literal "name" in the string resource is replaced with the play's name.
				String message = getResources().getString(R.string.tip_delete_subscribe_play).replace("name", name);
				CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
				builder.setTitle("提示");
				builder.setMessage(message);
				// The negative button, labelled "继续", runs the delete; the positive "取消" has a
				// null listener and only closes the dialog.
				builder.setNegativeButton("继续", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						deletePlay(play);
					}
				});
				builder.setPositiveButton("取消", null);
				builder.create().show();
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.action_btn1_ll || id == R.id.empty_tv) {
			UmengUtil.e_goline_0(getActivity());
			//在线视频
			loadingDialog.setMessage("请稍等");
			loadingDialog.show();
			//获取token
			TokenUtils tu = new TokenUtils(getActivity(), new DefaultTokenResult(){

				@Override
				public void onGetTokenSuccess() {
					try{
						loadingDialog.dismiss();
						Log.d(TAG, "onGetTokenSuccess");
						// The stored token is copied into MyDataCenter.token before the activity
						// starts, so the activity can read it there.
						MyDataCenter.token = SpUtils.getToken();
						ActivityUtil.startActivity(getActivity(), new Intent(getActivity(),
								PlaysClassifyActivity.class));
					}catch(Exception e){
						e.printStackTrace();
						Log.d(TAG, "点击在线视频出错?");
						ToastUtil.showLongToastText("请重试");
					}
				}

				@Override
				public void onGetTokenFail() {
					loadingDialog.dismiss();
					//提示进行配网
					CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
					builder.setTitle("未连接互联网");
					builder.setMessage("盒子当前互联网不通,请先去配置互联网");
					builder.setNegativeButton("确定", null);
					builder.setPositiveButton("取消", null);
					builder.show();
				    // Hidden after show, leaving only the "确定" button in the dialog.
				    builder.setPositiveButtonVisible(false);
					Log.d(TAG, "onGetTokenFail");
					// The stored token is copied even on failure, so MyDataCenter.token matches
					// whatever SpUtils holds.
					MyDataCenter.token = SpUtils.getToken();
				}
			});
			tu.getToken();
		} else if (id == R.id.action_btn2_ll) {
			//下载列表
			UmengUtil.e_godownload_0(getActivity());
			ActivityUtil.startActivity(getActivity(), new Intent(
					getActivity(), DownloadActivity.class));
		} else if (id == R.id.action_text_tv) {
			
		}
	}
	
	//获取追剧数据
	public void pullPlays(boolean showLoading) {
		Log.d(TAG, "pullPlays");
		HttpUtils httpUtils = new HttpUtils();
		// 10000 ms timeout; the cache settings and the clear on the shared cache keep a cached,
		// stale play list from being returned.
		httpUtils.configTimeout(10000);
		httpUtils.configCurrentHttpCacheExpiry(3000);
		HttpUtils.sHttpCache.clear();
		RequestParams params = new RequestParams();
		// Device auth parameters go into the query of every request to the box, including the
		// delete request.
		DLANUtil.addDLANAuth(MyDataCenter.getApplication(), params);
		Log.d(TAG, "pullPlays url:"+Constants.curDeviceAddress +PLAY_LIST_PATH);
		httpUtils.send(HttpRequest.HttpMethod.GET,
				Constants.curDeviceAddress +PLAY_LIST_PATH, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Log.d(TAG, " onFailure:"+msg);
						handler.sendEmptyMessage(MSG_LOAD_FAILED);
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						try {
							String jsonString = info.result;
							Log.d(TAG, "添加的剧集列表信息:ok");
							JSONObject jObject = new JSONObject(jsonString);
							// A missing "status" or "errorcode" key throws; the catch below
							// reports that as MSG_LOAD_FAILED too.
							if (!"OK".equals(jObject.getJSONObject("status").getString("errorcode"))) {
								handler.sendEmptyMessage(MSG_LOAD_FAILED);
								return;
							}
							JSONObject data = jObject.getJSONObject("data");
							JSONArray playlistArray = data.getJSONArray("playlist");
							List<PlayBean> list = Parser.parserLocalPlays(playlistArray);
							// A missing playlist is treated like a failed load: plays is cleared,
							// the empty layout shows and the dialog reports a timeout. An empty one
							// only shows the empty layout.
							if (list == null) {
								handler.sendEmptyMessage(MSG_LOAD_FAILED);
								return;
							}
							// The parsed list travels in msg.obj, so plays is changed only in
							// handleMessage and never in this callback.
							Message msg = handler.obtainMessage();
							msg.what = MSG_UPDATE_PLAYS;
							msg.obj = list;
							handler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(MSG_LOAD_FAILED);
						}
					}
				});
	}
	
	/**
	 * Message codes shared by the two request callbacks and handleMessage.
	 */
	private final static int MSG_UPDATE_PLAYS = 0;
	private final static int MSG_LOAD_FAILED = 1;
	private final static int MSG_DELETE_OK = 2;
	private final static int MSG_DELETE_FAILED = 3;
	/**
	 * Built with the no-argument constructor, so messages are handled on the looper of the thread
	 * that created the fragment.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Log.d(FollowFragment.TAG, "msg:"+msg.what);
			switch (msg.what) {
			case MSG_DELETE_OK:
				PlayBean deletedPlay = (PlayBean) msg.obj;
				// msg.obj is the same PlayBean that deletePlay received from the long-pressed row.
				plays.remove(deletedPlay);
				adapter.notifyDataSetChanged();
				Log.d(FollowFragment.TAG, "删除成功:"+deletedPlay.toString());
				loadingDialog.dismiss();
				ToastUtil.showLongToastText("删除成功");
				break;
			case MSG_UPDATE_PLAYS:
				// The field is replaced rather than refilled; the adapter reads the field on each
				// call, so notifyDataSetChanged is enough.
				plays = (ArrayList) msg.obj;
				//send play names and count to umeng once
				if (!playsLoaded) {
					for (PlayBean play : plays) {
						UmengUtil.e_local_play_name_0(getActivity(), play.getPlayid(), play.getName());
					}
					UmengUtil.e_local_play_count_1(getActivity(), plays.size());
					playsLoaded = true;
				}
				adapter.notifyDataSetChanged();
				// Set after the data changes, so the empty layout appears whenever the new list
				// has no rows.
				playsListView.setEmptyView(emptyLayout);
				if (scrollToBottom) {
					// For example, with 5 plays the selection goes to row 4.
					listView.setSelection(adapter.getCount() - 1);
				} else {
					listView.setSelection(0);
				}
				loadingDialog.dismiss();
				// Ends the pull-down animation whether the refresh came from a pull or from
				// onResume.
				playsListView.onRefreshComplete();
				break;
			case MSG_LOAD_FAILED:
				// Clearing the list keeps rows from an earlier device or load from showing after a
				// failure.
				plays.clear();
				adapter.notifyDataSetChanged();
				playsListView.setEmptyView(emptyLayout);
				playsListView.onRefreshComplete();
				loadingDialog.setResultStatusDrawable(false, "联网超时，请重试...");
				break;
			case MSG_DELETE_FAILED:
				Log.d(FollowFragment.TAG, "删除失败:");
				loadingDialog.setResultStatusDrawable(false, "删除失败,请重试");
				break;
			default:
				break;
			}
			
		}
	};
	
	//删除操作:服务器同步
	private void deletePlay(final PlayBean deletedPlay) {
		loadingDialog.setMessage("删除中");
		loadingDialog.show();
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The server finds the play to remove by its playid in the query string.
		params.addQueryStringParameter("playid", String.valueOf(deletedPlay.getPlayid()));
		DLANUtil.addDLANAuth(MyDataCenter.getApplication(), params);
		httpUtils.send(HttpRequest.HttpMethod.GET,
				Constants.curDeviceAddress +PLAY_REMOVE_PATH, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Log.d(TAG, "onFailure:"+msg);
						handler.sendEmptyMessage(MSG_DELETE_FAILED);
					}
					//完成
					@Override
					public void onSuccess(ResponseInfo<String> info) {
						try {
							String jsonString = info.result;
							Log.d(TAG, "onSuccess:"+jsonString);
							JSONObject jObject = new JSONObject(jsonString);
							// optJSONObject gives null when "status" is missing; the optString
							// call then throws and the catch reports MSG_DELETE_FAILED.
							JSONObject status = jObject.optJSONObject("status");
							String errorCode = status.optString("errorcode");
							if (!"OK".equals(errorCode)) {
								handler.sendEmptyMessage(MSG_DELETE_FAILED);
								return;
							}
							Message msg = handler.obtainMessage();
							msg.what = MSG_DELETE_OK;
							msg.obj = deletedPlay;
							handler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(MSG_DELETE_FAILED);
						}
					}
					
				});
	}
	
	/**
	 * Reads the outer plays field on every call instead of keeping its own copy, so row count and
	 * contents follow whatever handler last stored there.
	 */
	final class PlaysAdapter extends BaseAdapter {
		private Context context;

		public PlaysAdapter(Context context) {
			this.context = context;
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
			// The row position doubles as the item id, so ids are not stable across reloads.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so a convertView from the list is refilled rather than inflated
			// again.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_subscribe_plays, null);
			}
			ImageView picImageView = ViewHolder.get(convertView, R.id.play_pic_iv);
			TextView nameTextView = ViewHolder.get(convertView, R.id.play_name_tv);
			TextView updatecountTextView = ViewHolder.get(convertView, R.id.play_updatecount_tv);
			ImageView newImageView = ViewHolder.get(convertView, R.id.play_new_iv);

			final PlayBean play = plays.get(position);
			String url = play.getPic();
			// Uses the default display config set in onActivityCreated, so a placeholder shows
			// until the picture loads.
			bitmapUtils.display(picImageView, url);
			nameTextView.setText(play.getName());
			updatecountTextView.setText(play.getUpdateDescription());
			// The badge is set in both branches because a recycled row may still show the previous
			// play's badge.
			if (play.isNewed()) {
				newImageView.setVisibility(View.VISIBLE);
			} else {
				newImageView.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

}
