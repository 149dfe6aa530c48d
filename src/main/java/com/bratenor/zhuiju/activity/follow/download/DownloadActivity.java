/*
 * Shows the device's download queue in a pull-to-refresh list and lets the user pause, resume,
 * select and delete downloads. Every network request goes through DownloadUtils, which reports
 * back to the main handler as message codes; that handler reloads the list, tracks one active item
 * and keeps the progress poll going. The adapter and the activity share the same list object, so
 * edits to it show up after notifyDataSetChanged. A second handler receives the storage query
 * result and fills the capacity bar. Polling depends on the isStopped flag, which onStop and an
 * empty list set and onResume clears.
 */
package com.bratenor.zhuiju.activity.follow.download;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.activity.BaseFragmentActivityUmeng;
import com.bratenor.zhuiju.activity.follow.bean.CurrentDownloadVideoBean;
import com.bratenor.zhuiju.activity.follow.bean.DownloadVideoBean;
import com.bratenor.zhuiju.commonutil.LoadingDialogShow;
import com.bratenor.zhuiju.commonutil.ToastUtil;
import com.bratenor.zhuiju.commonutil.Utils;
import com.bratenor.zhuiju.customview.RoundProgressBar;
import com.bratenor.zhuiju.customview.pulltorefreshlistview.PullToRefreshBase;
import com.bratenor.zhuiju.customview.pulltorefreshlistview.PullToRefreshListView;
import com.bratenor.zhuiju.http.DeviceHttpUtil;
import com.bratenor.zhuiju.http.StoreInfoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/** 下载界面 */
public class DownloadActivity extends BaseFragmentActivityUmeng implements View.OnClickListener {

    /** 标识 */
    private static final String LOG_TAG = DownloadActivity.class.getSimpleName();

    /** 后退标题布局 */
    private LinearLayout backTitleLayout;
    /** 功能按钮1布局 */
    private LinearLayout btn1Layout;
    /** 功能按钮2布局 */
    private LinearLayout btn2Layout;
    /** 标题文本 */
    private TextView titleText;
    /** 后退图标 */
    private ImageView backImage;
    /** 功能按钮文本 */
    private TextView actionText;
    /** 功能按钮1图标 */
    private ImageView btn1Image;
    /** 功能按钮2图标 */
    private ImageView btn2Image;

    /** 下拉控件 */
    private PullToRefreshListView pullToRefreshList;

    /** 底部编辑栏 */
    private LinearLayout editBottomBorder;
    /** 底部删除栏 */
    private LinearLayout deleteBottomBorder;
    /** 编辑图标 */
    private ImageView editImage;
    /** 编辑布局 */
    private LinearLayout editLayout;
    /** 全部暂停图标 */
    private ImageView allPauseImage;
    /** 全部暂停布局 */
    private LinearLayout allPauseLayout;
    /** 全选图标 */
    ImageView selectAllImage;
    /** 全部开始图标 */
    private ImageView allStartImage;
    /** 全部开始布局 */
    private LinearLayout allStartLayout;
    /** 删除布局 */
    private LinearLayout deleteLayout;
    /** 取消布局 */
    private LinearLayout cancelLayout;
    /** 全选布局 */
    private LinearLayout selectAllLayout;

    /** 存储视频列表 */
    List<DownloadVideoBean> videoList = new ArrayList<DownloadVideoBean>();

    /** 下载适配器 */
    DownloadAdapter adapter;

    /** 当前正在下载的视频 */
    private DownloadVideoBean activeVideo;

    /** ListView */
    private ListView listView;

    /** 加载对话框 */
    private LoadingDialogShow loadingDialog;

    // -------------------存储信息-----------------------
    /** 容量提示 */
    private RelativeLayout storeInfoLayout;
    /** 容量使用量文本 */
    private TextView storeInfoText;
    /** 存储量进度条 */
    private ProgressBar storePercentBar;

    // ----------------------视频界面状态-----------------
    /** 是否已经结束轮询 */
    private boolean isStopped = false;
    /** 编辑模式，是否多选 */
    public boolean chooseMode = false;
    /** 刷新后是否滚动到底部 */
    boolean scrollToBottom = false;

    /** 下载操作工具类 */
    DownloadUtils downloadUtils;

    /** 是否全选 */
    private boolean allChoosed = false;

    // 控制轮询下载列表的handler
    private Handler handler = new Handler() {
        // Because the handler is created with the no-argument constructor on the thread that
        // builds the activity, every case here runs on the UI thread and may touch views directly.
        // Request methods in DownloadUtils answer with the *_SUCC and *_FAIL codes below. The
        // MSG_TO_* and MSG_DELAY_* codes are sent by this class to itself to start a request.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only a failed single pause or resume also shows a toast. The bulk failures only
                // change the dialog to a failure result.
                case DownloadUtils.MSG_PAUSE_UNPAUSE_FAIL:
                	loadingDialog.setResultStatusDrawable(false, "操作失败，请重试");
					ToastUtil.showToastText("操作失败，请重试");
					break;
                case DownloadUtils.MSG_UNPAUSE_ALL_FAIL:
                	loadingDialog.setResultStatusDrawable(false, "全部继续失败，请重试");
                	break;
                case DownloadUtils.MSG_PAUSE_ALL_FAIL:
                	loadingDialog.setResultStatusDrawable(false, "全部暂停失败，请重试");
                	break;
                case DownloadUtils.MSG_REMOVE_VIDEOS_FAIL:
                	loadingDialog.setResultStatusDrawable(false, "删除失败,请重试");
                	break;
                // nextInt(1000) gives 0–999, so a failed progress query retries after 3000–3999 ms
                // (for example 412 becomes 3412 ms). That is slower than the 1000–1999 ms used
                // after a success.
                case DownloadUtils.MSG_PULL_ACTIVE_TASK_STATUS_FAIL:
                    // 进度查询失败，稍后重试
                    int delay = new Random().nextInt(1000) + 3000;
                    handler.sendEmptyMessageDelayed(DownloadUtils.MSG_DELAY_GET_PROGRESS, delay);
                    Log.d(LOG_TAG, "获取下载进度失败");
                    break;

                // The refresh animation is stopped first. The failure is then handled as an empty
                // list: the list is cleared and polling is stopped.
                case DownloadUtils.MSG_PULL_ALL_DOWNLOAD_STATUS_FAIL:
                	pullToRefreshList.onRefreshComplete();
                	loadingDialog.setResultStatusDrawable(false, "获取数据失败");
                	
                	// 获取不到数据时按没有下载项处理
                	handler.sendEmptyMessageDelayed(DownloadUtils.MSG_DATA_EMPTY, 0);
                    break;

                // This is the one reload path used by most success cases. The loading dialog text
                // is set without calling show(), so it only changes a dialog that is already
                // showing.
                case DownloadUtils.MSG_TO_PULL_ALL_DOWNLOAD_STATUS:
                    // 全部下载信息
                    Log.i(LOG_TAG, "pullDownloadInfos");
                    downloadUtils.pullDownloadInfos();
                    loadingDialog.setMessage("加载中");
                    break;
                case DownloadUtils.MSG_PULL_ALL_DOWNLOAD_STATUS_SUCC:
                    loadingDialog.dismiss();
                    // 全部下载信息的结果
                    List<DownloadVideoBean> tempList = (List<DownloadVideoBean>) msg.obj;
                    
                    // 获取之前的选择状态，保存到新列表中
                    try {
						// Each fresh item looks up the old item with the same playid and videoid
						// and copies its chosen flag; the first match wins. If item A was ticked
						// in edit mode, a reload in the background keeps A ticked even though the
						// beans are new objects.
						if (tempList != null && tempList.size() > 0) {
							for (int i = 0; i < tempList.size(); i++) {
								DownloadVideoBean newCacheVideo = tempList.get(i);
								for (int j = 0; j < videoList.size(); j++) {
									DownloadVideoBean oldCacheVideo = videoList.get(j);
									if (newCacheVideo.isEqualVideo(oldCacheVideo.getPlayid(), oldCacheVideo.getVideoid())) {
										newCacheVideo.setChoosed(oldCacheVideo.isChoosed());
										break;
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();						
						Log.d(LOG_TAG, "获取之前的选择状态，保存到新列表中:错误了");
					}
                    // From here the activity holds the new list. The adapter keeps reading the old
                    // one until setlist below hands it over.
                    videoList = tempList;

                    // Only the first item in state "active" is tracked. If none is found, the
                    // all-start button stays visible and each progress answer refetches the list.
                    activeVideo = null;
                    if (videoList != null && videoList.size() > 0) {
                        // The all-start button is the default. It switches to all-pause only when
                        // the loop finds an active item.
                        showAllPauseButton(false);
                        for (DownloadVideoBean video : videoList) {
                            if ("active".equals(video.getState())) {
                                activeVideo = video;
                                showAllPauseButton(true);
                                break;
                            }
                        }                              
                        if (adapter == null) {
                            adapter = new DownloadAdapter(videoList, getApplicationContext());
                        } else {
                            // Passing the new list keeps the adapter and the activity on the same
                            // object, which the in-place edits in later cases depend on.
                            adapter.setlist(videoList);
                        }
                        updateButtonStates();
                    } else {
                        // 没有下载项
                        handler.sendEmptyMessageDelayed(DownloadUtils.MSG_DATA_EMPTY, 0);
                    }
                    pullToRefreshList.onRefreshComplete();

                    // When the flag is true the list jumps to the last row, otherwise to the top.
                    // Pull-to-refresh clears the flag, so a reload started by the user lands at
                    // the top.
                    if (scrollToBottom) {
                        listView.setSelection(adapter.getCount() - 1);
                    } else {
                        listView.setSelection(0);
                    }
                    break;
                // The next tick is scheduled before the answer is examined, so the chain goes on
                // whichever branch follows. For example, nextInt returning 250 gives a 1250 ms
                // wait.
                case DownloadUtils.MSG_PULL_ACTIVE_TASK_STATUS_SUCC:
                    // 当前下载进度查询
                    int nextDelay = 1000 + new Random().nextInt(1000);
                    handler.sendEmptyMessageDelayed(DownloadUtils.MSG_DELAY_GET_PROGRESS, nextDelay);
                    if (activeVideo == null) {
                        // 如果当前下载项不存在，则重新查询下载列表
                        handler.sendEmptyMessage(DownloadUtils.MSG_TO_PULL_ALL_DOWNLOAD_STATUS);
                    }
                    CurrentDownloadVideoBean currentVideo = (CurrentDownloadVideoBean) msg.obj;
                    Log.d(LOG_TAG, "当前进度:" + currentVideo.getDownloadpercent() + ";当前速度：" + currentVideo.getSpeed());
                    Log.d(LOG_TAG, "时间:" + System.currentTimeMillis());
                    // 当前下载信息的结果
                    if (currentVideo != null && activeVideo != null) {
                        // An answer for a different playid or videoid means the device has moved
                        // past the tracked item. The item is shown as 100% and the list is
                        // reloaded so the new active item and the final states are picked up.
                        if (!activeVideo.isEqualVideo(currentVideo.getPlayid(), currentVideo.getVideoid())) {
                        	
                        	activeVideo.setDownloadpercent(100);                        	
                            handler.sendEmptyMessage(DownloadUtils.MSG_TO_PULL_ALL_DOWNLOAD_STATUS);
                        } else {
                            // The tracked bean is the same object that sits in the shared list, so
                            // updating it and notifying repaints its row without a reload.
                            activeVideo.setDownloadpercent(currentVideo.getDownloadpercent());
                            activeVideo.setSpeed(currentVideo.getSpeed());
                            adapter.notifyDataSetChanged();
                            updateButtonStates();
                        }
                    }
                    break;
                case DownloadUtils.MSG_REMOVE_VIDEOS_SUCC:
                    // These are the bean objects that onClick collected from videoList.
                    List<DownloadVideoBean> delList = (List<DownloadVideoBean>) msg.obj;
                    if (delList != null && delList.size() > 0) {
                        for (int i = 0; i < delList.size(); i++) {
                            // List.remove(Object) matches by equals, and one matching element is
                            // removed per call.
                            videoList.remove(delList.get(i));
                        }
                    }
                    // When nothing is left, the bottom bar goes back from the delete bar to the
                    // edit bar.
                    if (videoList.size() == 0) {
                        editBottomBorder.setVisibility(View.VISIBLE);
                        deleteBottomBorder.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();

                    // A reload follows every deletion so the list reflects the device state.
                    handler.sendEmptyMessage(DownloadUtils.MSG_TO_PULL_ALL_DOWNLOAD_STATUS);
                    break;
                // The states are set to paused only on the local copy and no reload is made. The
                // progress ticks keep running.
                case DownloadUtils.MSG_PAUSE_ALL_SUCC:
                    // 全部暂停
                    for (int i = 0; i < videoList.size(); i++) {
                        DownloadVideoBean video = videoList.get(i);
                        video.setState("paused");
                    }
                    adapter.notifyDataSetChanged();

                    loadingDialog.dismiss();
                    showAllPauseButton(false);
                    break;
                // Unlike pause-all, this reloads the list, because only the device knows which
                // item becomes active next.
                case DownloadUtils.MSG_UNPAUSE_ALL_SUCC:
                    // 全部开始
                    loadingDialog.dismiss();
                    handler.sendEmptyMessage(DownloadUtils.MSG_TO_PULL_ALL_DOWNLOAD_STATUS);
                    showAllPauseButton(true);
                    break;
                case DownloadUtils.MSG_PAUSE_UNPAUSE_SUCC:
                	// 暂停/继续 成功
                	Log.d(LOG_TAG, "暂停/继续 成功");
                	ToastUtil.showToastText("操作成功");
                	loadingDialog.dismiss();
                	// The reload shows the new state of the toggled item.
                	handler.sendEmptyMessage(DownloadUtils.MSG_TO_PULL_ALL_DOWNLOAD_STATUS);
                	break;
                // The list is cleared in place. Since the adapter holds this same object, setlist
                // only needs to trigger a repaint.
                case DownloadUtils.MSG_DATA_EMPTY:                	
                	// 当没有下载项时
					videoList.clear();						
					adapter.setlist(videoList);
                    
                    // Once stopped, a progress tick sends no request, so the rescheduling on its
                    // answer is never reached and the chain ends until the screen resumes.
                    isStopped = true;   // 结束轮询					
                    ToastUtil.showToastText("暂无下载");
					updateButtonStates();
					break;
                // A tick started after isStopped was set sends no request. Because no answer comes
                // back, nothing reschedules another tick.
                case DownloadUtils.MSG_DELAY_GET_PROGRESS:
                    // 下载进度查询
                    if (!isStopped) {
                        downloadUtils.pullProgress();
                    } else {
                        Log.d(LOG_TAG, "结束轮询进度");
                    }

                    break;
                default:
                    break;
            }
        };
    };

    /** 控制容量查询的handler */
    private Handler storeInfoHandler = new Handler() {
        // Receives the result of DeviceHttpUtil.pullStorageInfo. It logs every message code before
        // handling it.
        @Override
        public void handleMessage(Message msg) {
            Log.d(LOG_TAG, "msg.what:" + msg.what);
            switch (msg.what) {
                case DeviceHttpUtil.MSG_STORE_INFO:
                    // 存储量信息查询结果
                    StoreInfoBean storeInfoBean = (StoreInfoBean) msg.obj;
                    // A null result is passed on as the failure code, so both failure paths end in
                    // the same log line.
                    if (storeInfoBean == null) {
                        storeInfoHandler.sendEmptyMessage(DeviceHttpUtil.MSG_STORE_INFO_FAIL);
                    } else {
                        updateStoreInfo(storeInfoBean);
                    }
                    break;
                case DeviceHttpUtil.MSG_STORE_INFO_FAIL:
                    Log.d(LOG_TAG, "获取存储信息失败");
                    break;
            }
        }
    };

    /**
     * 更新存储量信息
     */
    protected void updateStoreInfo(StoreInfoBean storeInfoBean) {
        // Size and available space are multiplied by 1024*1024 before formatting, which treats
        // them as megabytes. The (long) cast applies to the getter result, so the multiplication
        // is done in long: 32768 becomes 34359738368 bytes, which is beyond the int range.
        String total = Utils.formatFileSize((long) storeInfoBean.getSize() * 1024 * 1024, "###.0");
        String avaliable = Utils.formatFileSize((long) storeInfoBean.getAvailable() * 1024 * 1024, "###.0");
        // String.replace changes every letter x and y in the template, so the resource text must
        // use these letters only as the two placeholders.
        String infoText = getResources()
                .getString(R.string.store_info_des)
                .replace("x", total)
                .replace("y", avaliable);

        storeInfoText.setText(infoText);
        // The percent value from the device sets the bar directly.
        storePercentBar.setProgress(storeInfoBean.getUsepercent());
        storeInfoLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_downloads);
        ViewUtils.inject(this);
        // The layout has to be set first, because bindViews looks views up in it.
        bindViews(this);
        loadingDialog = new LoadingDialogShow(this);
        // The dialog and DownloadUtils must exist before any message is handled, because almost
        // every handler case uses one of them.
        downloadUtils = new DownloadUtils(handler, this);
        try {
            initTitleBar();
            initListView();
            // Both messages are queued and run after onCreate returns. The list is fetched first
            // and the first progress tick comes 200 ms later; onResume then replaces that tick
            // with its own.
            handler.sendEmptyMessage(DownloadUtils.MSG_TO_PULL_ALL_DOWNLOAD_STATUS);
            handler.sendEmptyMessageDelayed(DownloadUtils.MSG_DELAY_GET_PROGRESS, 200);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, "下载出点了故障");
        }

        // The storage query runs on its own handler. The capacity area stays hidden until
        // updateStoreInfo receives a result.
        DeviceHttpUtil.pullStorageInfo(storeInfoHandler, getApplicationContext());
        storeInfoLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isStopped = false;
        // the polling that onStop or an empty list ended starts again, as one chain
        handler.removeMessages(DownloadUtils.MSG_DELAY_GET_PROGRESS);
        handler.sendEmptyMessageDelayed(DownloadUtils.MSG_DELAY_GET_PROGRESS, 200);
    }

    @Override
    protected void onStop() {
        super.onStop();        
        // Only the flag changes. A tick already queued still fires but sends nothing, and answers
        // that are already on their way are still handled.
        isStopped = true;        
    }

    /** 更新按钮状态 */
    private void updateButtonStates() {
        // 设置按钮状态
        if (videoList != null && videoList.size() > 0) {
            // Edit and pause-all are enabled only when there are items. The all-start button is
            // left as it is.
            editImage.setBackgroundResource(R.drawable.download_editor_selector);
            editLayout.setClickable(true);
            allPauseImage.setBackgroundResource(R.drawable.download_allpause_selector);
            allPauseLayout.setClickable(true);
        } else {
            editImage.setBackgroundResource(R.drawable.download_editor_empty);
            editLayout.setClickable(false);
            allPauseImage.setBackgroundResource(R.drawable.download_allpause_empty);
            allPauseLayout.setClickable(false);
        }
    }

    /**
     * 显示全部暂停或全部开始按钮
     */
    private void showAllPauseButton(boolean isShowAllPause) {
        // Exactly one of the two buttons is visible at a time.
        if (isShowAllPause) {
            allPauseLayout.setVisibility(View.VISIBLE);
            allStartLayout.setVisibility(View.GONE);
        } else {
            allPauseLayout.setVisibility(View.GONE);
            allStartLayout.setVisibility(View.VISIBLE);
        }
    }

    /** 初始化已下载视频列表 */
    private void initListView() {
        // All bottom-bar buttons go through the activity's onClick, which dispatches on the view
        // id.
        editLayout.setOnClickListener(this);
        allPauseLayout.setOnClickListener(this);
        allStartLayout.setOnClickListener(this);
        selectAllLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);

        // The adapter exists from the start, so MSG_PULL_ALL_DOWNLOAD_STATUS_SUCC normally only swaps
        // its list.
        adapter = new DownloadAdapter(videoList, DownloadActivity.this);
        // 适配器
        listView = pullToRefreshList.getRefreshableView();
        listView.setAdapter(adapter);

        // The empty view appears whenever the adapter reports zero rows.
        listView.setEmptyView(findViewById(R.id.download_empty));
        // 为列表绑定监听器
        pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            // This calls DownloadUtils directly instead of sending
            // MSG_TO_PULL_ALL_DOWNLOAD_STATUS. The answer still arrives at the same success or
            // failure case, and both of those end the refresh animation.
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // 刷新下载界面
                downloadUtils.pullDownloadInfos();
                scrollToBottom = false;
            }
        });

        // listview的item选择器事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is looked up through the parent's adapter, which indexes the same
                // positions that the click reports. A null item ends the click.
                DownloadVideoBean item = (DownloadVideoBean) parent.getAdapter().getItem(position);
                if (item == null) {
                    return;
                }
                // 多选模式下切换选中状态
                if (chooseMode) {
                    item.setChoosed(!item.isChoosed());
                    adapter.notifyDataSetChanged();

                    // The select-all icon and flag follow the items. An empty list counts as all
                    // chosen.
                    allChoosed = isAllChoosed(videoList);
                    if (allChoosed) {
                        selectAllImage.setBackgroundResource(R.drawable.download_selectall_checked);
                    } else {
                        selectAllImage.setBackgroundResource(R.drawable.download_selectall_unchecked);
                    }
                    return;
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * 判断是否全选
     */
    protected boolean isAllChoosed(List<DownloadVideoBean> list) {
        // Returns false at the first unchosen item. An empty list returns true.
        for (DownloadVideoBean videoBean : list) {
            if (!videoBean.isChoosed()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 标题绑定视图
     */
    private void bindViews(Activity activity) {
        // Title-bar views come first, then the list, then the two bottom bars, then the storage
        // area. Every field used later must be found here, or it stays null.
        backTitleLayout = (LinearLayout) activity.findViewById(R.id.action_back_title_ll);
        btn1Layout = (LinearLayout) activity.findViewById(R.id.action_btn1_ll);
        btn2Layout = (LinearLayout) activity.findViewById(R.id.action_btn2_ll);
        titleText = (TextView) activity.findViewById(R.id.action_title_tv);
        backImage = (ImageView) activity.findViewById(R.id.action_back_iv);
        actionText = (TextView) activity.findViewById(R.id.action_text_tv);
        btn1Image = (ImageView) activity.findViewById(R.id.action_btn1_iv);
        btn2Image = (ImageView) activity.findViewById(R.id.action_btn2_iv);

        pullToRefreshList = (PullToRefreshListView) activity.findViewById(R.id.ptr_lv);
        // 编辑布局绑定视图
        editBottomBorder = (LinearLayout) activity.findViewById(R.id.bottom_border_edit);
        deleteBottomBorder = (LinearLayout) activity.findViewById(R.id.bottom_border_delete);
        editImage = (ImageView) activity.findViewById(R.id.download_edit);
        editLayout = (LinearLayout) activity.findViewById(R.id.download_edit_ll);
        allPauseImage = (ImageView) activity.findViewById(R.id.download_allpause);
        allPauseLayout = (LinearLayout) activity.findViewById(R.id.download_allpause_ll);
        selectAllImage = (ImageView) activity.findViewById(R.id.select_all);
        allStartImage = (ImageView)activity.findViewById(R.id.download_allstart);
        allStartLayout = (LinearLayout) activity.findViewById(R.id.download_allstart_ll);
        cancelLayout = (LinearLayout) activity.findViewById(R.id.download_cancle_ll);
        deleteLayout = (LinearLayout) activity.findViewById(R.id.download_delete_ll);
        selectAllLayout = (LinearLayout) activity.findViewById(R.id.select_all_ll);
        // 存储信息布局
        storeInfoLayout = (RelativeLayout) activity.findViewById(R.id.store_info_rl);
        storeInfoText = (TextView) activity.findViewById(R.id.store_info_des_tv);
        storePercentBar = (ProgressBar) activity.findViewById(R.id.store_percent_pb);
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        // Only the title text and the back action stay in use; both extra buttons are hidden.
        btn2Layout.setVisibility(View.GONE);
        titleText.setText("下载管理");
        backTitleLayout.setOnClickListener(this);
        btn1Layout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
		int id = v.getId();
		// Select-all is handled first and returns early, so the id chain below never sees it.
		if (id == R.id.select_all_ll) {// 全选
			// The toggle follows the stored flag, not the items. The row-click handler keeps the
			// flag in step when single items change.
			if (allChoosed) {
				for (int i = 0; i < videoList.size(); i++) {
					videoList.get(i).setChoosed(false);
				}
				adapter.notifyDataSetChanged();
				allChoosed = false;
				selectAllImage.setBackgroundResource(R.drawable.download_selectall_unchecked);// 未选中图标
			} else {
				selectAllImage.setBackgroundResource(R.drawable.download_selectall_checked); // 添加选中图标
				for (int i = 0; i < videoList.size(); i++) {
					videoList.get(i).setChoosed(true);
				}
				adapter.notifyDataSetChanged();
				allChoosed = true;
			}
			return;
		}
		if (id == R.id.action_back_title_ll) {// 返回
			finish();
		} else if (id == R.id.download_edit_ll) {// 已下载视频为空则不能编辑
			// Edit mode starts only when there is something to select. The adapter repaint then
			// shows the checkboxes.
			if (videoList != null && videoList.size() > 0) {
				editBottomBorder.setVisibility(View.GONE);
				deleteBottomBorder.setVisibility(View.VISIBLE);
				chooseMode = true;
				adapter.notifyDataSetChanged();
			} else {
				ToastUtil.showToastText(getResources().getString(
						R.string.tip_download_empty));
			}
		} else if (id == R.id.download_allpause_ll) {// 全部暂停
			if (videoList != null && videoList.size() > 0) {
				// The dialog stays up until the pause-all success or failure case dismisses it or
				// shows the result.
				downloadUtils.pushPauseAll();
				loadingDialog.setMessage("暂停中...");
				loadingDialog.show();
			} else {
				ToastUtil.showToastText(getResources().getString(
						R.string.tip_download_empty));
			}
		} else if (id == R.id.download_allstart_ll) {// 全部开始
			if (videoList != null && videoList.size() > 0) {
				downloadUtils.pushUnPauseAll();
				loadingDialog.setMessage("开始中...");
				loadingDialog.show();
			} else {
				ToastUtil.showToastText(getResources().getString(
						R.string.tip_download_empty));
			}
		} else if (id == R.id.download_delete_ll) {// 删除视频
			if (videoList != null && videoList.size() > 0) {
				// The chosen bean objects themselves are collected, which MSG_REMOVE_VIDEOS_SUCC needs
				// in order to remove them.
				List<DownloadVideoBean> videos = new ArrayList<DownloadVideoBean>();
				for (int i = 0; i < videoList.size(); i++) {
					if (videoList.get(i).isChoosed()) {
						videos.add(videoList.get(i));
					}
				}
				// With nothing chosen only a hint appears, and no request or dialog is started.
				if (videos.size() == 0) {
					ToastUtil.showLongToastText("请选择视频");
					return;
				}
				// The chosen beans are sent to DownloadUtils. The success case removes those same
				// objects from the list.
				downloadUtils.pushRemoveVideos(videos);
				loadingDialog.setMessage("删除中...");
				loadingDialog.show();
			} else {
				ToastUtil.showToastText(getResources().getString(
						R.string.tip_download_empty));
			}
		} else if (id == R.id.download_cancle_ll) {// 取消
			// Cancel undoes everything edit mode set: the bar, both flags, the select-all icon and
			// every item's chosen flag.
			editBottomBorder.setVisibility(View.VISIBLE);
			deleteBottomBorder.setVisibility(View.GONE);
			chooseMode = false;
			allChoosed = false;
			selectAllImage.setBackgroundResource(R.drawable.download_selectall_unchecked); // 未选中图标
			for (int i = 0; i < videoList.size(); i++) {
				videoList.get(i).setChoosed(false);
			}
			adapter.notifyDataSetChanged();
			updateButtonStates();
		}
	}

    /**
     * Holds one row's child views. It is stored as the row's tag, so a recycled row skips the
     * findViewById calls.
     */
    public class ViewHolder {
        ImageView thumbnail;
        TextView nameText;
        TextView sizeText;
        TextView speedText;
        TextView stateText;
        RoundProgressBar progressBar;
        CheckBox chooseCheckBox;
    }

    /**
     * Renders videoList rows. It reads the activity's chooseMode and calls DownloadUtils when the
     * progress circle is tapped.
     */
    public class DownloadAdapter extends BaseAdapter {

        /**
         * TAG
         */
        protected final String TAG = DownloadAdapter.class.getSimpleName();

        private BitmapUtils bitmapUtils;

        /**
         * 用来记录列表中是否被选中的键值对
         */
        private HashMap<Integer, Boolean> isSelectedMap;
        /**
         * 视频集合
         */
        private List<DownloadVideoBean> videos;
        /**
         * 上下文
         */
        private Context context;

        /**
         * The list is assigned, not copied, so in-place changes the activity makes are visible
         * after a notify. A null list is replaced by a new empty list, so getCount never receives
         * null.
         */
        public void setlist(List<DownloadVideoBean> list) {
            if (list != null) {
                this.videos = list;
            } else {
                this.videos = new ArrayList<DownloadVideoBean>();
            }
            this.notifyDataSetChanged();
        }

        /**
         * 构造函数
         */
        public DownloadAdapter(List<DownloadVideoBean> list, Context context) {
            this.context = context;
            bitmapUtils = new BitmapUtils(context);

            // The same local placeholder is used while a thumbnail loads and when loading fails.
            BitmapDisplayConfig config = new BitmapDisplayConfig();
            config.setLoadingDrawable(context.getResources().getDrawable(R.drawable.default_video_local));
            config.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.default_video_local));
            config.setBitmapMaxSize(new BitmapSize(0, 0));

            bitmapUtils.configDefaultDisplayConfig(config);

            setlist(list);
            isSelectedMap = new HashMap<Integer, Boolean>();
            // This has to run after setlist, because it sizes the map from videos: one false entry
            // per position.
            initIsSelected();
        }

        /**
         * 初始化isSelected的数据
         */
        private void initIsSelected() {
            // 初始化数据
            for (int i = 0; i < videos.size(); i++) {
                getIsSelected().put(i, false);
            }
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
            // The row position is the id, so ids change when the list is reordered.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when no recycled view is offered; otherwise the cached
            // holder is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_download_video, null);
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.video_iv);
                holder.sizeText = (TextView) convertView.findViewById(R.id.size_tv);
                holder.nameText = (TextView) convertView.findViewById(R.id.name_tv);
                holder.speedText = (TextView) convertView.findViewById(R.id.speed_tv);
                holder.stateText = (TextView) convertView.findViewById(R.id.state_tv);
                holder.progressBar = (RoundProgressBar) convertView.findViewById(R.id.progress_rpb);
                holder.chooseCheckBox = (CheckBox) convertView.findViewById(R.id.choose_cb);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // 勾选状态变化时同步到对应的视频项
            holder.chooseCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    videos.get(position).setChoosed(isChecked);
                }
            });
            final DownloadVideoBean bean = videos.get(position);
            bitmapUtils.display(holder.thumbnail, bean.getPic());
            holder.nameText.setText(bean.getVideoname());
            holder.sizeText.setText(Utils.formatFileSize(bean.getFilesize(), "###"));
            // Math.abs turns a negative percent into its positive value, for example -30 is drawn
            // as 30.
            holder.progressBar.setProgress(Math.abs(bean.getDownloadpercent()));

            String state = bean.getState();
            int color = 0;
            // Stopped looks the same as paused, and any state not listed looks like an error. Only
            // an active item shows a percent text; the others show an icon or nothing.
            if ("waiting".equals(state)) {
                color = getResources().getColor(R.color.download_state_waiting);
                holder.stateText.setBackgroundResource(R.drawable.download_wait);
                holder.stateText.setText("");
            } else if ("paused".equals(state)) {
                color = getResources().getColor(R.color.download_state_paused);
                holder.stateText.setText("");
                holder.stateText.setBackgroundResource(R.drawable.download_pause);
            } else if ("stopped".equals(state)) {
                color = getResources().getColor(R.color.download_state_paused);
                holder.stateText.setBackgroundResource(R.drawable.download_pause);
                holder.stateText.setText("");
            } else if ("complete".equals(state)) {
                color = getResources().getColor(R.color.download_state_complete);
                holder.stateText.setBackgroundResource(0);
                holder.stateText.setText("");
            } else if ("active".equals(state)) {
                color = getResources().getColor(R.color.download_state_active);
                holder.stateText.setText(bean.getDownloadpercent() + "%");
                holder.stateText.setBackgroundResource(0);
            } else if ("error".equals(state)) {
                holder.stateText.setText("");
                color = getResources().getColor(R.color.download_state_error);
                holder.stateText.setBackgroundResource(R.drawable.download_faile);
            } else {
                color = getResources().getColor(R.color.download_state_error);
                holder.stateText.setText("");
                holder.stateText.setBackgroundResource(R.drawable.download_faile);
            }

            holder.progressBar.setCricleProgressColor(color);
            // In edit mode the circle is disabled, so tapping a row to select it cannot also pause
            // or resume a download.
            if (chooseMode) {
                holder.chooseCheckBox.setVisibility(View.VISIBLE);
                holder.progressBar.setClickable(false);
                holder.progressBar.setEnabled(false);
            } else {
                holder.chooseCheckBox.setVisibility(View.GONE);
                holder.progressBar.setClickable(true);
                holder.progressBar.setEnabled(true);
            }
            if (bean.isChoosed()) {
                holder.chooseCheckBox.setChecked(true);
            } else {
                holder.chooseCheckBox.setChecked(false);
            }

            // INVISIBLE rather than GONE keeps the speed text's space, so rows keep the same
            // layout in every state.
            if ("active".equals(state)) {
                holder.speedText.setVisibility(View.VISIBLE);
                String speedStr = Utils.formatFileSize(bean.getSpeed(), "###.0") + "/s";
                holder.speedText.setText(speedStr);
            } else {
                holder.speedText.setVisibility(View.INVISIBLE);
            }
            // 设置监听器
            holder.progressBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "progress_rpb onClick");
                    downloadUtils.pushChangeVideoState(bean);
                }
            });
            return convertView;
        }

        public HashMap<Integer, Boolean> getIsSelected() {
            return isSelectedMap;
        }

        public void setIsSelected(HashMap<Integer, Boolean> isSelectedMap) {
            DownloadActivity.this.adapter.isSelectedMap = isSelectedMap;
        }

    }

}
