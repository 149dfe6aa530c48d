/*
 * Shows the online episodes of one play as a numbered grid, plays an episode when its tile is
 * tapped and lets the user pick episodes to download. Loading is a chain that each onResume
 * starts. requestOnlineVideos fetches the list, the handler then calls pullDownloadedVideos for
 * the ids already downloaded, and initData marks played, last-played and downloaded episodes,
 * sorts them and rebuilds the adapter. Every network callback reports back through handler
 * messages, and the handler updates the shared onlineVideos list that the adapter reads. Choose
 * mode, started through onClick or by the host activity's callback, collects the selected episodes
 * and sends them in one download request through pushDownloadVideos.
 */
package com.bratenor.zhuiju.activity.follow.playinfos;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.bratenor.zhuiju.MyDataCenter;
import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.activity.BaseFragment;
import com.bratenor.zhuiju.activity.follow.bean.OnlineVideoBean;
import com.bratenor.zhuiju.activity.follow.bean.Parser;
import com.bratenor.zhuiju.activity.follow.bean.PlayBean;
import com.bratenor.zhuiju.activity.follow.bean.SplitBean;
import com.bratenor.zhuiju.activity.follow.bean.VideoBean;
import com.bratenor.zhuiju.activity.follow.bean.db.PlayRecordBean;
import com.bratenor.zhuiju.activity.follow.bean.db.RecordDbUtil;
import com.bratenor.zhuiju.activity.global.PlayerUtils;
import com.bratenor.zhuiju.activity.global.token.TokenUtils;
import com.bratenor.zhuiju.commonutil.Constants;
import com.bratenor.zhuiju.commonutil.LoadingDialogShow;
import com.bratenor.zhuiju.commonutil.SpUtils;
import com.bratenor.zhuiju.commonutil.ToastUtil;
import com.bratenor.zhuiju.commonutil.UmengUtil;
import com.bratenor.zhuiju.commonutil.Utils;
import com.bratenor.zhuiju.commonutil.ViewHolder;
import com.bratenor.zhuiju.dlna.DLANUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 剧集的在线视频列表,可选择视频下载
 *
 */
public class PlayVideosFragment extends BaseFragment implements OnClickListener {

	static final String TAG = PlayVideosFragment.class.getSimpleName();

	GridView videoGrid;

	LinearLayout toChooseLayout;

	RelativeLayout chooseLayout;

	LinearLayout downloadLayout;

	LinearLayout chooseAllLayout;

	ImageView chooseAllImage;

	LinearLayout cancelLayout;

	/**
	 * True while the grid is in selection mode; enterChooseMode and exitChooseMode keep it in step
	 * with the adapter's own chooseMode flag.
	 */
	private boolean isChoosing = false;
	private PlayBean playBean;
	private PlayVideosAdapter adapter;
	/**
	 * Tracks whether the select-all icon shows checked. The select-all listener and single-tile
	 * taps set it, and exitChooseMode clears it.
	 */
	private boolean allChoosed = false;
	// 数据库
	private DbUtils dbUtils;

	// 请求默认token的次数
	int tokenRetryCount = 0;
	// 处理信息
	private LoadingDialogShow loadingDialog;
	/**
	 * Replaced as a whole when a new list arrives (msgVideoListLoaded). The adapter sees the new
	 * list only after setListeners or setChooseMode passes it in.
	 */
	private List<OnlineVideoBean> onlineVideos = new ArrayList<OnlineVideoBean>();
	/**
	 * Starts empty and is replaced only when the device answers with ids. On a failed pull,
	 * initData marks against whatever list was held before.
	 */
	private List<Long> downloadedVideoIds = new ArrayList<Long>();
	/**
	 * Rows from the play-record database for this playid. They mark tiles as played; reloaded in
	 * onActivityCreated and again on each onResume.
	 */
	private List<PlayRecordBean> playRecords = new ArrayList<PlayRecordBean>();

	/**
	 * 静态工厂方法
	 */
	public static PlayVideosFragment newInstance(PlayBean playBean) {
		PlayVideosFragment videoFragment = new PlayVideosFragment();
		Bundle args = new Bundle();
		// The key "play" must match the one read in onCreate, so the fragment has to be built
		// through this method for getArguments() to hold a PlayBean.
		args.putSerializable("play", playBean);
		videoFragment.setArguments(args);
		return videoFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is non-null only when the fragment was made by newInstance; every later
		// request reads playBean from here.
		playBean = (PlayBean) getArguments().getSerializable("play");
		Log.d(TAG, "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_video_online_videos, null);
	}

	/**
	 * Handed to PlayInfosActivity so the activity can open download mode. It fakes a tap on
	 * toChooseLayout, so the same bound-box and empty-list checks in onClick apply. Before
	 * setListeners has run, the view has no listener and the tap does nothing.
	 */
	private PlayInfosActivity.OnlineCallBackInter onlineCallBack = new PlayInfosActivity.OnlineCallBackInter() {
		@Override
		public void switchToDownload() {
			toChooseLayout.performClick();
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ViewUtils.inject(this, getView());
		// Views must be bound here, before setListeners or exitChooseMode touches them later in
		// the load chain.
		initViews(getView());

		loadingDialog = new LoadingDialogShow(getActivity());
		// 查播放记录
		try {
			// Opens the "record_db" database and reads only the records whose playid matches this
			// play.
			dbUtils = DbUtils.create(getActivity(), "record_db");
			playRecords = dbUtils.findAll(Selector.from(PlayRecordBean.class).where("playid", "=", playBean.getPlayid()));
			// findAll can yield null when nothing matches; an empty list keeps the marking loops
			// in markPlayedAndDownloaded from failing.
			if (playRecords == null) {
				playRecords = new ArrayList<PlayRecordBean>();
			}
			Log.d(TAG, "played videos:" + playRecords.toString());
		} catch (Exception e) {
			e.printStackTrace();
			playRecords = new ArrayList<PlayRecordBean>();
		}

		// The cast fails if the fragment is hosted by another activity. In that case the callback
		// is never registered and the activity cannot switch to download mode.
		try {
			((PlayInfosActivity) getActivity()).setOnnlineCallBackInter(onlineCallBack);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

	}

	private void initViews(View view) {
		videoGrid = (GridView) view.findViewById(R.id.videos_gv);
		toChooseLayout = (LinearLayout) view.findViewById(R.id.to_choose_ll);
		chooseLayout = (RelativeLayout) view.findViewById(R.id.choose_ll);
		downloadLayout = (LinearLayout) view.findViewById(R.id.download_ll);
		chooseAllLayout = (LinearLayout) view.findViewById(R.id.choose_all_ll);
		chooseAllImage = (ImageView) view.findViewById(R.id.choose_all_iv);
		cancelLayout = (LinearLayout) view.findViewById(R.id.cancel_ll);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws right away with the flags already held, before the slower network chain below
		// refreshes them.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		try {
			// episodes played since the list was last shown are marked too
			playRecords = new RecordDbUtil(getActivity()).findAllPlayRecordBean(playBean.getPlayid());
			// Starts the chain video list, then downloaded ids, then initData. Each resume runs
			// the full chain again and ends with a fresh adapter in normal mode.
			requestOnlineVideos();
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "What happen?");
		}
	}

	/**
	 * Path appended to Constants.curDeviceAddress, so the request goes to the currently bound
	 * device and not to the list server.
	 */
	public static final String MSG_DOWNLOADED_VIDEOS = "/index.php/video/video/videoid_list";

	/**
	 * Always ends by posting one message: msgDownloadedIdsLoaded with the ids on success, or
	 * msgRefresh on any failure. Either way initData still runs and the grid appears.
	 */
	public void pullDownloadedVideos(final Handler handler, PlayBean playBean) {
		String url = Constants.curDeviceAddress + MSG_DOWNLOADED_VIDEOS;
		Log.i(TAG, "下载过的视频" + url + "?playid=" + playBean.getPlayid());
		HttpUtils httpUtils = new HttpUtils();
		// Short 3-second timeouts and a single retry keep an unreachable device from delaying the
		// grid for long.
		httpUtils.configSoTimeout(3000);
		httpUtils.configTimeout(3000);
		httpUtils.configRequestRetryCount(1);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("playid", playBean.getPlayid() + "");
		// Adds the device authentication parameters that DLANUtil supplies for this request.
		DLANUtil.addDLANAuth(MyDataCenter.getApplication(), params);
		httpUtils.send(HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.d(TAG, "onFailure:" + msg);
				handler.sendEmptyMessage(msgRefresh);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					String result = responseInfo.result;
					Log.d(TAG, "下载过的视频:" + result);
					JSONObject jsonObject = new JSONObject(result);
					// Expected shape is
					// {"status":{"errorcode":"OK"},"data":{"videoidlist":["12","13"]}}, which
					// gives [12, 13]. Entries that are not strings throw on the cast and land in
					// the catch, which posts msgRefresh.
					String errorcode = jsonObject.getJSONObject("status").getString("errorcode");
					if ("OK".equals(errorcode)) {
						JSONObject dataObject = jsonObject.getJSONObject("data");
						JSONArray array = dataObject.getJSONArray("videoidlist");
						List<Long> videoIds = new ArrayList<Long>();
						for (int i = 0; i < array.length(); i++) {
							String videoid = (String) array.get(i);
							videoIds.add(Long.valueOf(videoid));
						}

						Message msg = handler.obtainMessage();
						msg.what = msgDownloadedIdsLoaded;// 获取完成
						msg.obj = videoIds;
						handler.sendMessage(msg);
					} else {
						// 获取信息失败，请重试
						handler.sendEmptyMessage(msgRefresh);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(msgRefresh);
				}
			}
		});
	}

	/**
	 * Runs on every initData, so each completed load builds a new adapter over the current
	 * onlineVideos and ends in normal mode with no choices.
	 */
	private void setListeners() {
		toChooseLayout.setOnClickListener(this);
		downloadLayout.setOnClickListener(this);
		cancelLayout.setOnClickListener(this);
		chooseAllLayout.setOnClickListener(this);

		adapter = new PlayVideosAdapter(getActivity(), onlineVideos);
		videoGrid.setAdapter(adapter);

		// Replaces the fragment listener set just above for chooseAllLayout, so select-all taps
		// are handled here and not in onClick.
		chooseAllLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Also true for an empty list. In that case nothing can be picked, so the icon is
				// reset and a toast explains why.
				if (isAllDownaloded(onlineVideos)) {
					// 所有视频都已经下载了
					allChoosed = false;
					chooseAllImage.setBackgroundResource(R.drawable.download_selectall_unchecked);
					ToastUtil.showLongToastText("没有需要下载的视频");
					return;
				}
				// Acts as a toggle: a second tap clears every choice and returns the icon to
				// unchecked.
				if (allChoosed) {
					// 已选中,回到初始状态
					for (int i = 0; i < onlineVideos.size(); ++i) {
						onlineVideos.get(i).setChoosed(false);
					}
					adapter.notifyDataSetChanged();
					allChoosed = false;
					chooseAllImage.setBackgroundResource(R.drawable.download_selectall_unchecked);
				} else {
					// 去全选
					for (int i = 0; i < onlineVideos.size(); ++i) {
						// Downloaded episodes are never chosen, so "all" means all episodes that
						// are not yet downloaded.
						if (onlineVideos.get(i).isDownloaded()) {
							onlineVideos.get(i).setChoosed(false);
							continue;
						}
						onlineVideos.get(i).setChoosed(true);
					}
					adapter.notifyDataSetChanged();
					allChoosed = true;
					chooseAllImage.setBackgroundResource(R.drawable.download_selectall_checked);
				}
			}
		});

		// Starts the new adapter in normal mode and clears any choice flags left over from an
		// earlier load.
		exitChooseMode();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.to_choose_ll:
			// 下载
			if (SpUtils.getSn().equals("22012344321")) {
				ToastUtil.showLongToastText("您还没有绑定过盒子，暂时无法下载。");
				return;
			}
			// Choose mode needs at least one episode; with an empty list the tap does nothing.
			if (onlineVideos.size() == 0 || onlineVideos == null) {
				return;
			}
			enterChooseMode();
			break;
		case R.id.download_ll:
			// 确定下载(推送)
			List<OnlineVideoBean> choosedVideos = new ArrayList<OnlineVideoBean>();
			// Collects the chosen beans themselves, not copies, so marking them downloaded later
			// also updates the grid.
			for (int i = 0; i < onlineVideos.size(); ++i) {
				if (onlineVideos.get(i).isChoosed()) {
					choosedVideos.add(onlineVideos.get(i));
				}
			}
			// The dialog stays up until the handler gets msgDownloadAdded or msgDownloadFailed
			// back from pushDownloadVideos.
			if (!choosedVideos.isEmpty()) {
				loadingDialog.setMessage("请稍等");
				loadingDialog.show();
				pushDownloadVideos(playBean, choosedVideos);
			} else {
				ToastUtil.showToastText("请选择剧集进行下载!");
			}
			break;
		case R.id.cancel_ll:
			// 返回
			exitChooseMode();
			break;
		}
	}

	private void enterChooseMode() {
		isChoosing = true;
		toChooseLayout.setVisibility(View.GONE);
		chooseLayout.setVisibility(View.VISIBLE);
		// Hands the current list to the adapter along with the flag, so tiles redraw with the
		// selection colours.
		adapter.setChooseMode(isChoosing, onlineVideos);
	}

	private void exitChooseMode() {
		// Clears every choice so that nothing picked earlier goes into a later download request.
		for (int i = 0; i < onlineVideos.size(); ++i) {
			onlineVideos.get(i).setChoosed(false);
		}
		isChoosing = false;
		chooseAllImage.setBackgroundResource(R.drawable.download_selectall_unchecked);
		allChoosed = false;
		chooseLayout.setVisibility(View.GONE);
		toChooseLayout.setVisibility(View.VISIBLE);
		adapter.setChooseMode(isChoosing, onlineVideos);
	}

	/**
	 * Codes the network callbacks post to handler. Each case in handleMessage covers one step of
	 * the load or download flow.
	 */
	private static final int msgVideoListLoaded = 0;
	static final int msgOnlineFetchFailed = 1;
	private static final int msgDetailLoaded = 2;
	private static final int msgPlayAddressFailed = 3;
	private static final int msgDownloadAdded = 4;
	private static final int msgDownloadFailed = 5;
	private static final int msgDownloadedIdsLoaded = 6;
	private static final int msgRefresh = 7;

	Handler handler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			Log.d(TAG, "msg.what:" + msg.what);
			switch (msg.what) {

			case msgVideoListLoaded:
				// 视频列表加载完毕
				onlineVideos = (List<OnlineVideoBean>) msg.obj;
				// Second step of the load chain; its reply comes back as msgDownloadedIdsLoaded or
				// msgRefresh.
				pullDownloadedVideos(handler, playBean);
				return;

			case msgOnlineFetchFailed:
				// 获取在线视频列表失败,请重试
				Log.d(TAG, "获取在线视频失败,请重试");
				return;

			case msgDetailLoaded:
				loadingDialog.dismiss();
				OnlineVideoBean videoBean = (OnlineVideoBean) msg.obj;
				SplitBean splitBean = videoBean.getSplits().get(0);
				String url = splitBean.getRealurl();
				return;

			case msgPlayAddressFailed:
				// 获取播放地址失败
				loadingDialog.setResultStatusDrawable(false, "获取播放地址失败");
				Log.d(TAG, "获取播放地址失败");
				return;

			case msgDownloadAdded:
				// 添加下载任务成功
				loadingDialog.dismiss();
				ToastUtil.showLongToastText("下载任务添加成功!");
				// msg.obj is the choosedVideos list from pushDownloadVideos. Its beans are the
				// same objects as in onlineVideos, so choosing episodes 3 and 5 turns those two
				// tiles gray and makes them unselectable.
				List<OnlineVideoBean> successDownloadedVideos = (List<OnlineVideoBean>) msg.obj;
				for (int i = 0; i < successDownloadedVideos.size(); ++i) {
					successDownloadedVideos.get(i).setDownloaded(true);
					successDownloadedVideos.get(i).setChoosed(false);
				}
				adapter.notifyDataSetChanged();
				// Reports the download event with the play's id, name and area plus the number of
				// episodes queued.
				UmengUtil.e_download_categories_0(getActivity(), playBean.getPlayid(), playBean.getName(), playBean.getArea(), successDownloadedVideos.size());
				return;

			case msgDownloadFailed:
				// 下载失败
				loadingDialog.setResultStatusDrawable(false, "下载失败,请重试");
				return;

			case msgDownloadedIdsLoaded:
				// Success path of pullDownloadedVideos; the new ids are in place before initData
				// marks the tiles.
				downloadedVideoIds = (List<Long>) msg.obj;
				initData();
				return;

			case msgRefresh:
				// Failure path of the id pull: the grid is still built, marked against the ids
				// already held.
				initData();
				return;

			}

		}
	};

	/**
	 * 初始化数据
	 * 
	 */
	private void initData() {
		// The async chain can finish after the fragment has left its activity; the adapter needs
		// an activity, so the chain stops here.
		if (getActivity() == null) {
			Log.d(TAG, "退出了..");
			return;
		}
		// Marking must come before setListeners, because the new adapter draws from these flags as
		// soon as it is set on the grid.
		markLastPlayed();
		markPlayedAndDownloaded();
		sortVideos(onlineVideos);
		setListeners();
	}

	/**
	 * Sorts in place by ascending videoseq, for example seq 3, 1, 2 becomes 1, 2, 3. The grid and
	 * download requests then follow episode order.
	 */
	private void sortVideos(List<OnlineVideoBean> videoBeans) {
		// 设置排序
		Collections.sort(videoBeans, new Comparator<OnlineVideoBean>() {

			private int compareVideoSeq(OnlineVideoBean one, OnlineVideoBean another) {
				return one.getVideoseq() - another.getVideoseq();
			}

			@Override
			public int compare(OnlineVideoBean lhs, OnlineVideoBean rhs) {
				return compareVideoSeq(lhs, rhs);
			}

		});
	}

	/**
	 * 标记播放或下载过的
	 * 
	 */
	private void markPlayedAndDownloaded() {
		// For each episode, checks the play records and the downloaded ids. A bean whose videoid
		// 42 appears in a record becomes played. Flags are only ever set to true here, never
		// cleared.
		for (int i = 0; i < onlineVideos.size(); ++i) {
			OnlineVideoBean bean = onlineVideos.get(i);
			for (int j = 0; j < playRecords.size(); ++j) {
				if (bean.getVideoid() == playRecords.get(j).getVideoid()) {
					bean.setPlay(true);
					Log.d(TAG, "播放过:" + bean.toString());
					break;
				}
			}
			for (int j = 0; j < downloadedVideoIds.size(); ++j) {
				if (bean.getVideoid() == downloadedVideoIds.get(j)) {
					bean.setDownloaded(true);
					Log.d(TAG, "下载过:" + bean.toString());
					break;
				}
			}
		}
	}

	/**
	 * 标记上次播放过的视频
	 */
	private void markLastPlayed() {
		// Reads the last video played online for this playid, stored per playid string. Only the
		// first episode with that id is flagged.
		long videoId = Utils.getOnlinePlayedVideo(MyDataCenter.getApplication(), playBean.getPlayid() + "");
		Log.d(TAG, "last videoid:" + videoId);
		for (int i = 0; i < onlineVideos.size(); ++i) {
			OnlineVideoBean videoBean = onlineVideos.get(i);
			if (videoBean.getVideoid() == videoId) {
				onlineVideos.get(i).setLastPlayed(true);
				return;
			}
		}
	}

	/**
	 * Downloaded episodes count as satisfied, so [downloaded, chosen] gives true and [downloaded,
	 * unchosen] gives false. An empty list gives true.
	 */
	protected boolean isAllChoosed(List<OnlineVideoBean> videos) {
		for (OnlineVideoBean video : videos) {
			if (!video.isChoosed() && !video.isDownloaded()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns true for an empty list as well, which the select-all handler treats as nothing left
	 * to download.
	 */
	protected boolean isAllDownaloded(List<OnlineVideoBean> videos) {
		for (OnlineVideoBean video : videos) {
			if (!video.isDownloaded()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 剧集GridView的适配器
	 * 
	 */
	final class PlayVideosAdapter extends BaseAdapter {

		private FragmentActivity activity;
		/**
		 * Shares the fragment's list objects, so flags changed in the fragment or the handler show
		 * up on the next notifyDataSetChanged.
		 */
		private List<OnlineVideoBean> videos;
		/**
		 * When true, tiles show selection colours and tapping toggles a choice instead of playing
		 * the episode.
		 */
		private boolean chooseMode;

		public PlayVideosAdapter(FragmentActivity activity, List<OnlineVideoBean> videoData) {
			this.activity = activity;
			this.videos = videoData;
		}

		public void setChooseMode(boolean chooseMode, List<OnlineVideoBean> videoData) {
			// A null list becomes an empty one, so getCount and getView never read from null.
			if (videoData != null) {
				this.videos = videoData;
			} else {
				videos = new ArrayList<OnlineVideoBean>();
			}
			this.chooseMode = chooseMode;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return videos.size();
		}

		@Override
		public Object getItem(int position) {
			return videos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the position as the id, since tiles are addressed only by their place in
			// videos.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final OnlineVideoBean bean = videos.get(position);
			// Views are recycled, so everything below resets text, colour and background on each
			// bind instead of trusting the old state.
			if (convertView == null) {
				convertView = View.inflate(activity, R.layout.item_play_video, null);
				convertView.setClickable(false);
			}

			final TextView videoTv = ViewHolder.get(convertView, R.id.tv_episode);
			videoTv.setText(bean.getVideoseq() + "");
			videoTv.setTextColor(Color.BLACK);
			videoTv.setBackgroundResource(R.drawable.episode_item);

			if (chooseMode) {
				// In choose mode a chosen tile is highlighted, a downloaded one is gray, and any
				// other tile is plain.
				if (bean.isChoosed()) {
					videoTv.setBackgroundResource(R.drawable.episode_item_isclick);
				} else {
					if (bean.isDownloaded()) {
						videoTv.setBackgroundResource(R.drawable.episode_item_gray_down);
					} else {
						videoTv.setBackgroundResource(R.drawable.episode_item);
					}
				}
				videoTv.setTextColor(Color.BLACK);
			} else {
				// In normal mode played tiles are gray, and the last-played background overrides
				// that because it is set afterwards.
				if (bean.isPlay()) {
					videoTv.setBackgroundResource(R.drawable.episode_item_gray_down);
				} else {
					videoTv.setBackgroundResource(R.drawable.episode_item);
				}

				if (bean.isLastPlayed()) {
					videoTv.setBackgroundResource(R.drawable.islastplay);
				}

			}

			// A fresh listener on each bind captures the bean for this position, so a recycled
			// tile acts on its current episode.
			videoTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					if (chooseMode) {
						// Downloaded episodes ignore taps in choose mode, which matches the
						// select-all handler never choosing them.
						if (bean.isDownloaded()) {
							// 已下载,此状态不能点击
							return;
						} else {
							// 选中
							Log.d(TAG, "选中：" + bean.toString());
							// Toggles the choice, then recomputes the select-all icon so it stays
							// in step with single taps.
							bean.setChoosed(!bean.isChoosed());
							adapter.notifyDataSetChanged();
							if (isAllChoosed(videos)) {
								allChoosed = true;
								chooseAllImage.setBackgroundResource(R.drawable.download_selectall_checked);
							} else {
								allChoosed = false;
								chooseAllImage.setBackgroundResource(R.drawable.download_selectall_unchecked);
							}
						}
					} else {
						// 不是选中模式才能点击
						if (playBean.getName().startsWith("51区_")) {
							ToastUtil.showLongToastText("51区：请下载后观看");
							return;
						}
						Log.d(TAG, "获取播放地址：" + bean.toString());
						// Turns the tile gray right away, before the file check below decides
						// whether playback starts.
						videoTv.setBackgroundResource(R.drawable.episode_item_gray_down);

						// 播放
						if (!TextUtils.isEmpty(bean.getFile()) && getActivity() != null) {
							bean.setPlay(true);
							// Clears lastPlayed everywhere so only the tapped episode carries it
							// after the redraw.
							for (Iterator<OnlineVideoBean> it = videos.iterator(); it.hasNext();) {
								OnlineVideoBean video = (OnlineVideoBean) it.next();
								video.setLastPlayed(false);
							}
							bean.setLastPlayed(true);
							adapter.notifyDataSetChanged();
							Log.d(TAG, "播放：" + bean.toString());
							// Passes the whole list and the tapped position, so tapping the third
							// tile gives playIndex 2 and the player can move between episodes.
							int playIndex = videos.indexOf(bean);
							ArrayList<VideoBean> arrayList = new ArrayList<VideoBean>();
							for (int i = 0; i < videos.size(); i++) {
								OnlineVideoBean videoBean = videos.get(i);
								VideoBean playVideo = new VideoBean(playBean.getPlayid(), videoBean.getVideoid(), videoBean.getName(),
										videoBean.getFile(), false);
								arrayList.add(playVideo);
							}
							PlayerUtils.playVideo(getActivity(), PlayerUtils.PLAY_ONLINE, playIndex, arrayList);
						} else {
							ToastUtil.showLongToastText("播放失败：视频地址格式不正确");
						}
					}
				}
			});

			return convertView;
		}

		/**
		 * 获取视频播放地址
		 * 
		 * @param videoData
		 */
		@SuppressWarnings("unused")
		private void fetchVideoDetail(final OnlineVideoBean videoData) {
			JSONObject requestData = new JSONObject();
			try {
				requestData.put("opcode", 100003);
				requestData.put("token", MyDataCenter.token);
				requestData.put("videoid", videoData.getVideoid());
			} catch (JSONException e1) {
				ToastUtil.showLongToastText("数据解析失败，请退出重试");
				e1.printStackTrace();
			}
			String jsonString = requestData.toString();
			String url = "http://203.0.113.10:8080//vfs/servlet/AppReqServlet";

			Log.i(TAG, "视频明细Url:" + url);
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("data", jsonString);
			httpUtils.send(HttpMethod.GET, url, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					Log.d(TAG, "onFailure:arg1->" + error.getMessage() + msg);
					handler.sendEmptyMessage(msgPlayAddressFailed);
					ToastUtil.showToastText("网络有问题请重新操作");
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						String result = responseInfo.result;
						Log.d(TAG, "视频明细result:" + result);
						JSONObject jsonObject = new JSONObject(result);
						String resultcode = jsonObject.optString("resultcode");
						String resultInfo = jsonObject.optString("resultinfo");
						if ("000000".equals(resultcode)) {
							JSONArray array = jsonObject.getJSONArray("videosplits");
							List<SplitBean> splitBeans = Parser.parserVideoSplits(array);
							videoData.setSplits(splitBeans);
							if (splitBeans.size() > 0) {
								Message msg = handler.obtainMessage();
								msg.what = msgDetailLoaded;// 获取完成
								msg.obj = videoData;
								handler.sendMessage(msg);
							} else {
								handler.sendEmptyMessage(msgPlayAddressFailed);
								ToastUtil.showLongToastText("数据出错:找不到地址");
							}
						} else {
							handler.sendEmptyMessage(msgPlayAddressFailed);
							ToastUtil.showLongToastText("数据出错:" + resultInfo);
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.showLongToastText("获取数据失败");
						handler.sendEmptyMessage(msgPlayAddressFailed);
					}
				}
			});
		}

		@SuppressWarnings("unused")
		private void requestVideoDetail(final OnlineVideoBean bean) {
			JSONObject requestData = new JSONObject();
			try {
				requestData.put("opcode", 100003);
				requestData.put("token", MyDataCenter.token);
				requestData.put("videoid", bean.getVideoid());
			} catch (JSONException e1) {
				ToastUtil.showLongToastText("数据解析失败，请退出重试");
				e1.printStackTrace();
			}
			String jsonString = requestData.toString();
			String url = "http://203.0.113.10:8080//vfs/servlet/AppReqServlet";

			Log.i(TAG, "视频明细Url:" + url);
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("data", jsonString);
			httpUtils.send(HttpMethod.GET, url, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					Log.d(TAG, "onFailure:arg1->" + error.getMessage() + msg);
					handler.sendEmptyMessage(msgPlayAddressFailed);
					ToastUtil.showToastText("网络有问题请重新操作");
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						String result = responseInfo.result;
						Log.d(TAG, "视频明细result:" + result);
						JSONObject jsonObject = new JSONObject(result);
						String resultcode = jsonObject.optString("resultcode");
						String resultInfo = jsonObject.optString("resultinfo");
						if ("000000".equals(resultcode)) {
							JSONArray array = jsonObject.getJSONArray("videosplits");
							List<SplitBean> splitBeans = Parser.parserVideoSplits(array);
							bean.setSplits(splitBeans);
							if (splitBeans.size() > 0) {
								Message msg = handler.obtainMessage();
								msg.what = msgDetailLoaded;// 获取完成
								msg.obj = bean;
								handler.sendMessage(msg);
							} else {
								handler.sendEmptyMessage(msgPlayAddressFailed);
								ToastUtil.showLongToastText("数据出错:找不到地址");
							}
						} else {
							handler.sendEmptyMessage(msgPlayAddressFailed);
							ToastUtil.showLongToastText("数据出错:" + resultInfo);
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.showLongToastText("获取数据失败");
						handler.sendEmptyMessage(msgPlayAddressFailed);
					}
				}
			});
			loadingDialog.setMessage("");
			loadingDialog.show();
		}

	}

	/**
	 * 请求在线播放剧集的视频列表
	 */
	final void requestOnlineVideos() {
		// Builds a JSON body with opcode 100002, the token and the play id, sent as the "data"
		// query parameter.
		JSONObject requestData = new JSONObject();
		try {
			requestData.put("opcode", 100002);
			requestData.put("token", MyDataCenter.token);
			requestData.put("playlistid", playBean.getPlayid());
		} catch (JSONException e1) {
			ToastUtil.showLongToastText("数据解析失败，请退出重试");
			e1.printStackTrace();
		}
		String jsonString = requestData.toString();
		String url = "http://203.0.113.10:8080//vfs/servlet/AppReqServlet";

		Log.i(TAG, "在线视频列表信息Url:" + url);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("data", jsonString);
		httpUtils.send(HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.d(TAG, "onFailure:arg1->" + error.getMessage() + msg);
				handler.sendEmptyMessage(msgOnlineFetchFailed);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					String result = responseInfo.result;
					Log.d(TAG, "在线视频列表信息：result:" + result);
					JSONObject jsonObject = new JSONObject(result);
					String resultCode = jsonObject.optString("resultcode");
					String resultinfo = jsonObject.optString("resultinfo");
					// "000000" means success. The "rows" array is parsed into beans and posted as
					// msgVideoListLoaded.
					if ("000000".equals(resultCode)) {
						JSONArray array = jsonObject.getJSONArray("rows");
						List<OnlineVideoBean> videoListData = Parser.parserPlayVideos(array);

						Message msg = handler.obtainMessage();
						msg.what = msgVideoListLoaded;// 获取完成
						msg.obj = videoListData;
						handler.sendMessage(msg);
					} else {
						// On a token error while the counter is still zero, asks TokenUtils for a
						// default token with a TokenCallback for this fragment. The counter only
						// grows in this class, so this branch cannot loop.
						if (TokenUtils.isTokenError(resultCode) && tokenRetryCount <= 0) {// 请求默认token
							tokenRetryCount++;
							TokenUtils tokenUtils = new TokenUtils(getActivity(), new TokenCallback(PlayVideosFragment.this));
							tokenUtils.getDefaultToken();
							return;
						}
						// 错误信息提到前台
						handler.sendEmptyMessage(msgOnlineFetchFailed);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showLongToastText("获取数据失败");
					handler.sendEmptyMessage(msgOnlineFetchFailed);
				}
			}
		});
	}

	private void pushDownloadVideos(final PlayBean playBean, final List<OnlineVideoBean> choosedVideos) {
		// Sorts the chosen list by videoseq so ids go out in episode order: picking seq 5 then seq
		// 2 sends the id of 2 first.
		sortVideos(choosedVideos);
		List<Long> videoIds = new ArrayList<Long>();
		for (int i = 0; i < choosedVideos.size(); ++i) {
			videoIds.add(choosedVideos.get(i).getVideoid());
		}
		JSONObject requestData = new JSONObject();
		try {
			// Opcode 100004 with the token, the play id and the JSON array of chosen video ids.
			requestData.put("opcode", 100004);
			requestData.put("token", MyDataCenter.token);
			requestData.put("playlistid", playBean.getPlayid());
			JSONArray videoIdArray = new JSONArray();
			for (int i = 0; i < videoIds.size(); ++i) {
				videoIdArray.put(videoIds.get(i));
			}
			requestData.put("videoids", videoIdArray);
		} catch (JSONException e1) {
			ToastUtil.showLongToastText("数据解析失败，请退出重试");
			e1.printStackTrace();
		}
		String jsonString = requestData.toString();
		String url = "http://203.0.113.10:8080//vfs/servlet/AppReqServlet";

		Log.i(TAG, "pushDownloadVideos Url:" + url);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("data", jsonString);
		httpUtils.send(HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.d(TAG, "onFailure:arg1->" + error.getMessage() + msg);
				ToastUtil.showToastText("网络有问题请重新操作");
				handler.sendEmptyMessage(msgDownloadFailed);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					String result = responseInfo.result;
					Log.d(TAG, "剧集的视频列表信息：result:" + result);
					JSONObject jsonObject = new JSONObject(result);
					String resultCode = jsonObject.optString("resultcode");
					String resultinfo = jsonObject.optString("resultinfo");
					// On success the same choosedVideos list is posted, so the handler flags
					// exactly the beans that were sent.
					if ("000000".equals(resultCode)) {
						Message msg = handler.obtainMessage();
						msg.what = msgDownloadAdded;// 下载添加成功
						msg.obj = choosedVideos;
						handler.sendMessage(msg);
					} else {
						// Any non-success result code or failed parse leaves the choices unchanged
						// and shows the failure status in the dialog.
						handler.sendEmptyMessage(msgDownloadFailed);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(msgDownloadFailed);
				}
			}

		});
	}

}
