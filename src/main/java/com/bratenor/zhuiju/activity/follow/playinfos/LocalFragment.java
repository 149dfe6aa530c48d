/*
 * Shows the locally downloaded episodes of one show and lets the user play them or delete a
 * selection. Loading starts in refreshVideos (on resume or pull-to-refresh); results come back as
 * messages to the handler, which keeps entries in state "complete", merges progress from the
 * play-record database, sorts by episode number and refreshes VideoAdapter. The videos list is the
 * adapter's backing list, and it is changed in place. The chooseMode and allSelected flags are
 * shared by the click listeners and getView. onActivityCreated must run initViews, initList and
 * initEvents in that order, because each step uses views or objects the previous one created.
 */
package com.bratenor.zhuiju.activity.follow.playinfos;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.bratenor.zhuiju.MyDataCenter;
import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.activity.BaseFragment;
import com.bratenor.zhuiju.activity.follow.bean.PlayBean;
import com.bratenor.zhuiju.activity.follow.bean.VideoBean;
import com.bratenor.zhuiju.activity.follow.bean.db.PlayRecordBean;
import com.bratenor.zhuiju.activity.follow.bean.db.RecordDbUtil;
import com.bratenor.zhuiju.activity.global.PlayerUtils;
import com.bratenor.zhuiju.commonutil.Constants;
import com.bratenor.zhuiju.commonutil.ToastUtil;
import com.bratenor.zhuiju.commonutil.Utils;
import com.bratenor.zhuiju.commonutil.ViewHolder;
import com.bratenor.zhuiju.customview.pulltorefreshlistview.PullToRefreshBase;
import com.bratenor.zhuiju.customview.pulltorefreshlistview.PullToRefreshListView;
import com.bratenor.zhuiju.dlna.DLANUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class LocalFragment extends BaseFragment{
	final static String TAG = LocalFragment.class.getSimpleName();
	
	private RecordDbUtil recordDbUtil; //播放记录所在的数据库

    PullToRefreshListView pullListView;
    ListView listView;
    VideoAdapter adapter;
    PlayInfosActivity.LocalCallBackInter callback;
    private BitmapUtils bitmapUtils;
    LinearLayout controlLayout;
    LinearLayout editorLayout;//仅编辑按钮
    LinearLayout selectAllLayout,deleteLayout,cancelLayout;
    /**
     * Read by getView on every bind to show or hide the checkbox, and by the item-click listener
     * to choose between toggling a check and playing.
     */
    public boolean chooseMode = false;
    /**
     * Tracks the select-all icon. The select-all button flips based on this flag, so every path
     * that changes checks must keep it in step.
     */
    boolean allSelected = false;
    PlayBean playBean;
    View footerView;
    
    ImageView selectAllImage;
    /**
     * The same instance is handed to VideoAdapter in initList, so in-place edits here are what the
     * list displays.
     */
    ArrayList<VideoBean> videos = new ArrayList<>();
    
    /**
     * The bean is also kept in the arguments, and the callback is the activity's, so a fragment
     * that the system recreates gets both back.
     */
    public static Fragment newInstance(PlayBean bean,PlayInfosActivity.LocalCallBackInter callback){
        LocalFragment f = new LocalFragment();
        f.callback = callback;
        f.playBean = bean;
        Bundle args = new Bundle();
        args.putSerializable("play", bean);
        f.setArguments(args);
        return f;
    }
    
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_local_videos,null);
    }
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A null bean means the system recreated the fragment rather than calling newInstance.
		// Both the bean and the callback are then rebuilt from the arguments and the host
		// activity.
		if (playBean == null) {
			playBean = (PlayBean) getArguments().getSerializable("play");
			callback = ((PlayInfosActivity) getActivity()).localCallBack;
		}
		ViewUtils.inject(this,getView());
		// Created before any load can start, because applyPlayProgress queries it when the first
		// MSG_GET_VIDEOS_SUCC arrives.
		recordDbUtil = new RecordDbUtil(getActivity());
		initViews();
		initList();
		initEvents();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// getView rereads the last-played episode on each bind, so this redraw updates the
		// highlight after returning from the player.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		try {
				refreshVideos();
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showLongToastText("获取本地视频失败，请重试");
			Log.d(TAG, "What happen?");
		}
	}
    
    private void initViews(){
    	View v = getView();
    	pullListView = (PullToRefreshListView) v.findViewById(R.id.pull_lv);
    	controlLayout = (LinearLayout) v.findViewById(R.id.control_ll);
		editorLayout = (LinearLayout) v.findViewById(R.id.local_editor);
		deleteLayout = (LinearLayout) v.findViewById(R.id.local_delete);
		cancelLayout = (LinearLayout) v.findViewById(R.id.local_cancle);
		selectAllImage = (ImageView) v.findViewById(R.id.select_all);
		selectAllLayout = (LinearLayout) v.findViewById(R.id.select_all_ll);
		bitmapUtils = new BitmapUtils(getActivity());
		BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
		// The loading and failure placeholders are the same drawable, so a thumbnail that fails to
		// load looks the same as one still loading.
		displayConfig.setBitmapMaxSize(new BitmapSize(0,0));
		displayConfig.setLoadingDrawable(getActivity().getResources().getDrawable(R.drawable.default_video_local));
		displayConfig.setLoadFailedDrawable(getActivity().getResources().getDrawable(R.drawable.default_video_local));
		bitmapUtils.configDefaultDisplayConfig(displayConfig);
    }
    
	private void initList(){
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshVideos();
			}
		});
		listView = pullListView.getRefreshableView();
		
		// The footer is added before setAdapter, so the ListView wraps the adapter. The click
		// listener depends on this wrapping when it reads items through parent.getAdapter().
		addFooter(listView);
		adapter = new VideoAdapter(videos, getActivity());
		listView.setAdapter(adapter);
	}
	/**
     * 数据适配器
     */
	final class VideoAdapter extends BaseAdapter {
		private List<VideoBean> items;
		
		public void setData(List<VideoBean> data){
			if (data != null){
				items = data;
			}else {
				items = new ArrayList<>();
			}
			notifyDataSetChanged();
		}
		
		private Context context;

		public VideoAdapter(List<VideoBean> items, Context context) {
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final VideoBean element = items.get(position);
			// Looked up on each row bind, using the play id as a string key.
			long localPlayedVideoId = Utils.getLocalPlayedVideo(getActivity(), playBean.getPlayid()+"");
			int bgColor, textColor;
			// Progress comes from applyPlayProgress. Above 95 uses the "over" colours; for
			// example, 96 is shown as finished and 95 is not.
			if (element.getProgress() > 95) {
				bgColor = getResources().getColor(R.color.localvideo_bg_over);
				textColor = getResources().getColor(R.color.localvideo_text_over);
			} else {
				bgColor = getResources().getColor(R.color.localvideo_bg_no_over);
				textColor = getResources().getColor(R.color.localvideo_text_no_over);
			}
			// The last-played episode keeps its finished or unfinished background, and only its
			// text colour is replaced.
			if (element.getVideoid() == localPlayedVideoId) {
				Log.d(TAG, "getLocalPlayedVideo2:"+localPlayedVideoId);
				textColor = getResources().getColor(R.color.localvideo_text_lasttime);
			}
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_local_video,null);
			}
			RelativeLayout rl = ViewHolder.get(convertView, R.id.localvideo_item_rl);
			ImageView iv = ViewHolder.get(convertView, R.id.video_iv);
			ImageView newIv = ViewHolder.get(convertView, R.id.new_iv);
			TextView nameTv = ViewHolder.get(convertView, R.id.name_tv);
			TextView sizeTv = ViewHolder.get(convertView, R.id.size_tv);
			TextView durationTv = ViewHolder.get(convertView, R.id.duration_tv);
			ImageView cb = ViewHolder.get(convertView, R.id.choose_cb);

			bitmapUtils.display(iv, element.getPic());
			nameTv.setText("第" + element.getVideoseq() + "集");
			sizeTv.setText(Utils.formatFileSize(element.getSize(), "###"));
			long duration = element.getDuration();
			// Minutes and seconds without zero padding; for example, a duration of 125 is shown as
			// "2:5".
			durationTv.setText(duration / 60 + ":" + (duration % 60));
			if (chooseMode) {
				cb.setVisibility(View.VISIBLE);
			} else {
				cb.setVisibility(View.GONE);
			}
			if (element.isChecked()) {
				cb.setBackgroundResource(R.drawable.download_delete_selected);
			} else {
				cb.setBackgroundResource(R.drawable.download_delete_unselected);
			}
			
			if (element.isWatched()) {
				newIv.setVisibility(View.GONE);
			}else {
				newIv.setVisibility(View.VISIBLE);
			}
			
			rl.setBackgroundColor(bgColor);
			nameTv.setTextColor(textColor);
			sizeTv.setTextColor(textColor);
			durationTv.setTextColor(textColor);

			return convertView;
		}

	}
    
	private void initEvents(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// 列表带有尾部视图，适配器为包装类型，故按 Adapter 取项
				final VideoBean element = (VideoBean) ((Adapter) parent.getAdapter()).getItem(position);
				// Tapping the footer returns its data object. addFooterView(View) stores that as
				// null, so the tap is ignored.
				if (element == null)
					return;
				// Stamps the show's play id on the bean before it is either toggled or handed to
				// the player.
				element.setPlayid(playBean.getPlayid());
				if (chooseMode){
					element.setChecked(!element.isChecked());
					adapter.notifyDataSetChanged();
					// Recomputed over the whole list after each toggle, so unchecking one row also
					// clears the select-all icon.
					allSelected = isAllChoosed(videos);
					if (allSelected) {
						selectAllImage.setBackgroundResource(R.drawable.download_selectall_checked);
					}else {
						selectAllImage.setBackgroundResource(R.drawable.download_selectall_unchecked);
					}
				}
				else {
					element.setCacheLocal(false);
					// The player receives the whole list plus the tapped episode's index, so it
					// can move between episodes.
					PlayerUtils.playVideo(getActivity(),PlayerUtils.PLAY_LOCAL,videos.indexOf(element), videos);
				}
					
			}
		});
		
		
		selectAllLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Driven by the flag rather than the current checks. When everything is checked,
				// all rows are cleared; otherwise every row is checked, including any already
				// checked.
				if (allSelected){
					for (int i=0;i<videos.size();i++){
						videos.get(i).setChecked(false);
					}
					adapter.notifyDataSetChanged();
					allSelected = false;
					selectAllImage.setBackgroundResource(R.drawable.download_selectall_unchecked);
				}else {
					for (int i=0;i<videos.size();i++){
						videos.get(i).setChecked(true);
					}
					adapter.notifyDataSetChanged();
					allSelected = true;
					selectAllImage.setBackgroundResource(R.drawable.download_selectall_checked);
				}
			}
		});
		deleteLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				List<VideoBean> vList = new ArrayList<>();
				// Only checked rows are sent to the device. With none checked, a toast is shown
				// and no request is made.
				for (int i=0;i<videos.size();i++){
					if (videos.get(i).isChecked())
						vList.add(videos.get(i));
				}
				if (vList.size() <= 0){
					ToastUtil.showLongToastText("请勾选要删除的剧集");
					return;
				}
				removeVideos(playBean,vList);
			}
		});
		cancelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				endChooseMode();
			}
		});
		editorLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The edit button does nothing but show a toast when there is nothing to select.
				if (videos == null || videos.size() <= 0){
					ToastUtil.showToastText("本地暂无下载");
					return;
				}
				// The footer is hidden while selecting, so the empty-state image cannot be tapped.
				// endChooseMode adds it back.
				listView.removeFooterView(footerView);
				
				Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(100);
				
				// Only entered from normal mode; the edit button is hidden here, so it cannot be
				// pressed again until endChooseMode shows it.
				if (!chooseMode) {
					controlLayout.setVisibility(View.VISIBLE);
					chooseMode = true;
					controlLayout.setVisibility(View.VISIBLE);
					editorLayout.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}


	
	/** Leaves choose mode, on cancel or once the last episode is deleted. */
	private void endChooseMode() {
		listView.addFooterView(footerView);
		// All checks are cleared on exit, so the next choose mode starts with nothing selected.
		for (int i=0;i<videos.size();i++){
			videos.get(i).setChecked(false);
		}
		controlLayout.setVisibility(View.GONE);
		editorLayout.setVisibility(View.VISIBLE);
		selectAllImage.setBackgroundResource(R.drawable.download_selectall_unchecked);
		allSelected = false;
		chooseMode = false;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Returns true for an empty list, since no item fails the check.
	 */
	protected boolean isAllChoosed(List<VideoBean> videos) {
		Iterator<VideoBean> it = videos.iterator();
		while (it.hasNext()) {
			VideoBean item = it.next();
			if (!item.isChecked()){
				return false;
			}
		}
		return true;
	}

    
    /**
     * The first two codes are private; the remove codes are public and carry the delete result
     * posted by removeVideos' callback.
     */
    private static final int MSG_GET_VIDEOS_SUCC = -100;
	private static final int MSG_RESET_LOCALVIDEOS_SUCC = -101;
	public static final int MSG_REMOVE_VIDEOS_SUCC = 0;
	public static final int MSG_REMOVE_VIDEOS_FAIL = 1;
    
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "msg.what:" + msg.what);
			switch (msg.what) {
			case MSG_GET_VIDEOS_SUCC:		
				// Entries whose state is not "complete" are dropped before display. The play id is
				// stamped only on the entries that are kept.
				List<VideoBean> list = (List<VideoBean>) msg.obj;
				List<VideoBean> localVideos = new ArrayList<>();
				for (VideoBean videoBean : list) {
					if ("complete".equals(videoBean.getState())){
						localVideos.add(videoBean);
						videoBean.setPlayid(playBean.getPlayid());
					}
				}
				// Cleared and refilled in place rather than replaced, so the adapter, which holds
				// this same list, sees the new contents.
				videos.clear();
				videos.addAll(localVideos);
				applyPlayProgress(videos);
				sortVideos(videos);
				adapter.notifyDataSetChanged();
				pullListView.onRefreshComplete();
				break;
			case MSG_RESET_LOCALVIDEOS_SUCC:
				// This code only stops the refresh spinner; the list is left unchanged.
				pullListView.onRefreshComplete();
				break;
			case MSG_REMOVE_VIDEOS_SUCC:
				// obj is the exact list of beans sent by removeVideos, so remove() matches them
				// against the displayed entries.
				List<VideoBean> removedList = (List<VideoBean>) msg.obj;
				if (removedList != null && removedList.size() > 0) {
					for (int i = 0; i < removedList.size(); i++) {
						videos.remove(removedList.get(i));
					}
					Log.d(TAG, "videos size:" + videos.size());
					// Passing the same list back still calls notifyDataSetChanged, which redraws
					// the rows.
					adapter.setData(videos);
					// Once nothing is left, choose mode ends: the delete controls are hidden, the
					// edit button and the empty-state footer come back.
					if (videos.size() == 0) {
						endChooseMode();
					}
					ToastUtil.showLongToastText("删除成功");
				} else {
					ToastUtil.showLongToastText("删除失败");
				}
				break;
			case MSG_REMOVE_VIDEOS_FAIL:
				ToastUtil.showLongToastText("删除失败");
				break;
			default:
				break;
			}
		}
	};

	
	/**
	 * 对本地视频进行排序
	 */
	private void sortVideos(List<VideoBean> videoList) {
		try {
			Collections.sort(videoList, new Comparator<VideoBean>() {
				@Override
				public int compare(VideoBean lhs, VideoBean rhs) {
					// Ascending by episode sequence, through a difference cast to int. Any
					// exception is logged, and the list is left in whatever order sort produced.
					return (int) (lhs.getVideoseq() - rhs.getVideoseq());
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "本地视频排序失败");
		}
	}


	/**
	 * 根据点播id获取播放记录，并按选集id设置各视频的播放进度
	 */
	private void applyPlayProgress(List<VideoBean> videoList) {
		try {
			// A null or empty list skips the database query entirely.
			if (videoList != null && videoList.size() > 0) {
				List<PlayRecordBean> recordBeans = recordDbUtil.findAllPlayRecordBean(playBean.getPlayid());
				for (VideoBean videoBean : videoList) {
					long videoid = videoBean.getVideoid();
					// Linear search of the show's records; the first record whose videoid matches
					// sets the progress. Videos with no record keep their current progress.
					for (int i = 0; i < recordBeans.size(); i++) {
						if (videoid == recordBeans.get(i).getVideoid()) {
							videoBean.setProgress(recordBeans.get(i).getProgress());
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "获取播放记录失败");
		}
	}


	private void addFooter(ListView lv){
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated once and kept in a field, so the choose-mode code can remove and re-add this
		// same view.
		footerView = inflater.inflate(R.layout.item_local_video_foot, null, false);
		ImageView iv =(ImageView) footerView.findViewById(R.id.local_empty_iv);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The empty-state image asks the host activity to switch to the online tab.
				callback.switchToOnline();
			}
		});
		lv.addFooterView(footerView);
	}
	
	final void refreshVideos() {
		// The spinner is shown before loading starts. The handler stops it when either the
		// get-videos code or the reset code arrives.
		pullListView.setRefreshing(true);
		LocalVideoUtils.pullVideos(handler, playBean);
	}

	private void removeVideos(PlayBean playBean, final List<VideoBean> videoLists) {
		final String method = "/index.php/video/video/video_remove";
		ArrayList<Long> list = new ArrayList<Long>();
		for (int i = 0; i < videoLists.size(); i++) {
			list.add(videoLists.get(i).getVideoid());
		}
		// ArrayList.toString formats the ids; for example, ids 3 and 7 become "[3, 7]" in the
		// videoids query parameter.
		String videoids = list.toString();

		HttpUtils httpUtils = new HttpUtils();
		// The connect and read timeouts are both 3 seconds, with one retry. A network error
		// triggers onFailure, which posts MSG_REMOVE_VIDEOS_FAIL.
		httpUtils.configSoTimeout(3 * 1000);
		httpUtils.configTimeout(3 * 1000);
		httpUtils.configRequestRetryCount(1);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("playid", String.valueOf(playBean.getPlayid()));
		params.addQueryStringParameter("videoids", videoids);
		DLANUtil.addDLANAuth(MyDataCenter.getApplication(), params);
		// The request goes to the currently selected device's address, with the DLNA auth
		// parameters added just above.
		String url = Constants.curDeviceAddress + method;
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.d(TAG, "onFailure:" + msg);
						handler.sendEmptyMessage(MSG_REMOVE_VIDEOS_FAIL);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							String result = responseInfo.result;
							Log.d(TAG, "pushRemoveVideos onSuccess:"+ responseInfo.result);
							JSONObject resultObj = new JSONObject(result);
							JSONObject statusObj = resultObj.optJSONObject("status");
							// Success requires status.errorcode to be "OK". If the "status" object
							// is missing, optJSONObject returns null, and the resulting exception
							// falls into the catch below, which also reports failure.
							if ("OK".equals(statusObj.optString("errorcode"))) {
								Message msg = handler.obtainMessage();
								msg.what = MSG_REMOVE_VIDEOS_SUCC;
								// The original selection list is sent back, so the handler removes
								// exactly the beans the user checked.
								msg.obj = videoLists;
								handler.sendMessage(msg);
							} else {
								handler.sendEmptyMessage(MSG_REMOVE_VIDEOS_FAIL);
							}
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(MSG_REMOVE_VIDEOS_FAIL);
						}
					}
				});
	}
}
