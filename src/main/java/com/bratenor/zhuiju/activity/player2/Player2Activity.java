/*
 * Runs full-screen playback of one episode from a list passed in the launching intent, while a
 * bound PlayerService does the decoding. onCreate reads the intent and builds the layout, and
 * onStart binds the service. MSG_PREPARE is sent by whichever comes second of the service
 * connection and the surface creation, and it hands the service the display and the uri. Service
 * events arrive through playerListener and are posted to playerHandler and subtitleHandler, which
 * change the overlay, subtitles and controller from the main thread. MediaController drives
 * playback through mediaControl, and screen, unlock, headset and battery broadcasts pause or
 * resume it, while positions go to the play-record store and to preferences.
 */
package com.bratenor.zhuiju.activity.player2;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.activity.BaseFragmentActivityUmeng;
import com.bratenor.zhuiju.activity.follow.bean.VideoBean;
import com.bratenor.zhuiju.activity.follow.bean.db.PlayRecordBean;
import com.bratenor.zhuiju.activity.follow.bean.db.RecordDbUtil;
import com.bratenor.zhuiju.activity.global.PlayerUtils;
import com.bratenor.zhuiju.activity.player2.utils.ApplicationUtils;
import com.bratenor.zhuiju.activity.player2.utils.DeviceUtils;
import com.bratenor.zhuiju.activity.player2.utils.FileUtils;
import com.bratenor.zhuiju.activity.player2.utils.ImageUtils;
import com.bratenor.zhuiju.activity.player2.utils.MediaUtils;
import com.bratenor.zhuiju.activity.player2.utils.PreferenceUtils;
import com.bratenor.zhuiju.activity.player2.utils.StringUtils;
import com.bratenor.zhuiju.activity.player2.utils.SubTitleBean;
import com.bratenor.zhuiju.commonutil.ActivityController;
import com.bratenor.zhuiju.commonutil.FileUtil;
import com.bratenor.zhuiju.commonutil.ToastUtil;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.widget.OutlineTextView;

import java.io.File;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The handlers below are anonymous inner classes that keep a reference to the activity, and this
 * annotation silences lint's warning about that.
 */
@SuppressLint("HandlerLeak")
public class Player2Activity extends BaseFragmentActivityUmeng {

    private static final String TAG = Player2Activity.class.getSimpleName();
    private View rootLayout;
    private Uri uri;
    /**
     * Set to true only at the end of onCreate. If the library check there returns early, it stays
     * false and onStart, onResume, onPause, onStop and onDestroy all return at once.
     */
    private boolean initialized = false;
    /**
     * surfaceCreated and serviceBound together gate MSG_PREPARE: onSurfaceCreated checks
     * serviceBound and onServiceConnected checks surfaceCreated, so the later of the two sends the
     * message.
     */
    private boolean surfaceCreated = false;
    /**
     * Set when the service reports that closing has finished. onResume calls reOpen when it finds
     * this true and the player not ready, and nothing here resets it.
     */
    private boolean reopenOnResume = false;
    private boolean serviceBound = false;
    /**
     * Kept apart from serviceBound because onStop must also undo a bind that was accepted but has
     * not connected yet.
     */
    private boolean bindCalled = false; // bindService() accepted, connected yet or not

    private boolean hwCodec = false;
    /**
     * Layout mode passed to every VideoView.setVideoLayout call here; the controller replaces it
     * through toggleVideoMode.
     */
    private int videoMode = 1;
    /**
     * Keys that readIntent reads: the list index, the serialized VideoBean list, and the play type
     * that playEpisode passes back to PlayerUtils when switching episodes.
     */
    public static final String EXTRA_PLAY_INDEX = "EXTRA_PLAY_INDEX";
    public static final String EXTRA_VIDEOS = "EXTRA_VIDEOS";
    public static final String EXTRA_PLAY_TYPE = "EXTRA_PLAY_TYPE";
    public static final String EXTRA_VIDEO = "EXTRA_VIDEO";
    // 每次fastforward、回退时多退的ms
    private static final long seekStepMs = 5 * 1000;
    /**
     * When buffering ends within this distance of the end, a toast says whether another episode
     * follows. For example, at 1,785,000 of 1,800,000 ms, 1,785,000 > 1,780,000, so the toast
     * fires.
     */
    private static final long nextEpisodeThresholdMs = 20 * 1000;
    /**
     * finishWithResult shows the failure toast for this code and calls finish() instead of
     * ActivityController.finishProgram().
     */
    public static final int RESULT_FAILED = -7;
    // 当前电池电量
    private String batteryLevel;

    /**
     * Built by readIntent and changed later: setupController copies the lock state and display
     * name into it, and onPlaybackComplete counts down its loop count.
     */
    private PlayActionBean playAction;

    /**
     * Created in readIntent. readIntent looks up a saved position in it, and savePosition writes
     * one record per save.
     */
    private RecordDbUtil recordDb;

    private int playType;
    private int playIndex;
    private ArrayList<VideoBean> videos;
    /**
     * Once set, savePlaybackState stores 1.0 as the last fraction for this uri instead of the
     * current position.
     */
    private boolean playbackCompleted = false;
    /**
     * Recorded when the headset is unplugged, so plugging it back in resumes playback only if it
     * was running before.
     */
    private boolean wasPlayingBeforeUnplug = false;

    private VideoView videoView;
    private View loadingView;
    private ProgressBar loadingProgress;
    private TextView loadingText;
    private TextView loadingVideoNameText;
    private View subtitleLayout;
    private OutlineTextView subtitleText;
    private ImageView subtitleImage;
    private MediaController mediaController;
    private Animation loadingAnimation;


    /**
     * Static filters shared by every instance. The static block adds SCREEN_OFF to screenFilter,
     * so a single ScreenReceiver hears both screen-on and screen-off.
     */
    private static final IntentFilter userPresentFilter = new IntentFilter(
            Intent.ACTION_USER_PRESENT);
    private static final IntentFilter screenFilter = new IntentFilter(
            Intent.ACTION_SCREEN_ON);

    private static final IntentFilter headsetFilter = new IntentFilter(
            Intent.ACTION_HEADSET_PLUG);
    private static final IntentFilter batteryFilter = new IntentFilter(
            Intent.ACTION_BATTERY_CHANGED);

    static {
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
    }

    /**
     * Flipped by toggleReceivers, which setupLayout calls once to register and onDestroy calls
     * again to unregister.
     */
    private boolean receiversRegistered = false;
    private ScreenReceiver screenReceiver;
    private HeadsetPlugReceiver headsetReceiver;
    private UserPresentReceiver userPresentReceiver;
    private BatteryReceiver batteryReceiver;

    private PlayerService playerService;

    public static final int MSG_OK = 0;
    public static final int MSG_FAIL = 1;
    /**
     * Receives the result of getSubTitleFile. For MSG_OK the message object is the local subtitle
     * path, passed straight to playerService without a null check, so the service is expected to
     * be bound by then.
     */
    private Handler subFileHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_OK:
                    ToastUtil.showToastText("找到字幕文件");
                    playerService.setSubPath((String) msg.obj);
                    break;
                case MSG_FAIL:
                    ToastUtil.showToastText("找不到字幕");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * These what codes share values with MSG_OK/MSG_FAIL and the player messages, but they go only
     * to subtitleHandler, so the values never meet.
     */
    private static final int MSG_SUB_TEXT = 0;
    private static final int MSG_SUB_BITMAP = 1;
    /**
     * Shows either text or bitmap subtitles. state tracks which view is visible (0 text, 1 image)
     * so visibility changes only when the kind switches. The bitmap and its size are kept between
     * messages and reused.
     */
    private Handler subtitleHandler = new Handler() {

        String text = null;
        Bundle data = null;
        int subWidth = 0;
        int subHeight = 0;
        byte[] pixels = null;
        Bitmap bitmap = null;
        int state = 0;

        @Override
        public void handleMessage(Message msg) {

            data = msg.getData();
            switch (msg.what) {
                case MSG_SUB_TEXT: {
                    if (state != 0) {
                        subtitleImage.setVisibility(View.GONE);
                        subtitleText.setVisibility(View.VISIBLE);
                        state = 0;
                    }
                    text = data.getString("sub_text");
                    Log.d(TAG, "subtitle:" + text);
                    // A null text clears the line, and surrounding whitespace is trimmed before
                    // display.
                    subtitleText.setText(text == null ? "" : text.trim());
                }
                break;
                case MSG_SUB_BITMAP: {
                    if (state != 1) {
                        subtitleText.setVisibility(View.GONE);
                        subtitleImage.setVisibility(View.VISIBLE);
                        state = 1;
                    }
                    pixels = data.getByteArray("sub_pixels");
                    // A new bitmap is made only when none exists or the size changes: 720x80 after
                    // 720x80 reuses it, and 720x96 creates a new one. copyPixelsFromBuffer needs
                    // at least width*height*4 bytes, which is 230,400 for 720x80.
                    if (bitmap == null || subWidth != data.getInt("sub_width") || subHeight != data.getInt("sub_height")) {
                        subWidth = data.getInt("sub_width");
                        subHeight = data.getInt("sub_height");
                        bitmap = Bitmap.createBitmap(subWidth, subHeight, Bitmap.Config.ARGB_8888);
                    }
                    if (null != pixels) {
                        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));
                    }
                    subtitleImage.setImageBitmap(bitmap);
                }
                break;
            }
        }
    };

    /**
     * Makes MSG_PREPARE initialize the service at most once per source, even though both the bind
     * path and the surface path can send it. changeSource sets it back to false so the next
     * prepare runs again.
     */
    private AtomicBoolean playerStarted = new AtomicBoolean(false);
    private Object lock = new Object();

    private static final int MSG_PREPARE = 0;
    private static final int MSG_OPENING = 1;
    private static final int MSG_OPENED = 2;
    private static final int MSG_OPEN_FAILED = 3;
    // fallback to software implementation
    private static final int MSG_RENDER_RETRY = 4;
    private static final int MSG_SETUP = 5;
    // change to start buffer
    private static final int MSG_BUFFER_START = 11;
    private static final int MSG_BUFFER_PROGRESS = 12;
    // change to stop buffer
    private static final int MSG_BUFFER_END = 13;
    private static final int MSG_CLOSING = 21;
    private static final int MSG_CLOSED = 22;

    private Handler playerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PREPARE:
                    synchronized (lock) {
                        // A second prepare, or one that arrives after the service disconnected,
                        // does nothing.
                        if (playerStarted.get() || playerService == null)
                            return;
                        playerStarted.set(true);
                        playerService.setVPlayerListener(playerListener);
                        // If the service already reports being initialized, its own uri replaces
                        // the one read from the intent, so the initialize call below reuses the
                        // service's current source.
                        if (playerService.isInitialized())
                            uri = playerService.getUri();
                        if (null != videoView)
                            playerService.setDisplay(videoView.getHolder());
                        // Start position, name, save flag, parent id and codec choice all come
                        // from playAction as built by readIntent.
                        if (null != uri)
                            playerService.initialize(uri, playAction.getDisplayName(), playAction.isSaveUri(),
                                    playAction.getStartPosition(), playerListener, playAction.getParentId(), playAction.isHwCodec());
                    }
                    break;
                case MSG_SETUP:
                    configurePlayer();
                    break;
                case MSG_CLOSING:
                    loadingText.setText(R.string.closing_file);
                    setLoadingVisibility(View.VISIBLE);
                    break;
                case MSG_CLOSED:
                    reopenOnResume = true;
                    break;
                case MSG_OPENING:
                    loadingText.setText(R.string.video_layout_loading);
                    setLoadingVisibility(View.VISIBLE);
                    break;
                // After a successful open, this applies settings, hides the overlay, sizes the
                // video to the now-known dimensions, starts playback and rebuilds the controller.
                case MSG_OPENED:
                    configurePlayer();
                    setLoadingVisibility(View.GONE);
                    updateVideoLayout();
                    playerService.start();
                    setupController();
                    break;
                case MSG_OPEN_FAILED:
                    finishWithResult(RESULT_FAILED);
                    break;
                // Hides and shows the view, then reinitializes it with hardware decoding off.
                // onHWRenderFailed posts this twice, once at once and once after 200 ms.
                case MSG_RENDER_RETRY:
                    if (null != videoView) {
                        videoView.setVisibility(View.GONE);
                        videoView.setVisibility(View.VISIBLE);
                        videoView.initialize(Player2Activity.this,
                                surfaceCallback, false);
                    }
                    break;
                // buffering
                case MSG_BUFFER_START:
                    // Shows 0 percent, then polls once a second through MSG_BUFFER_PROGRESS until
                    // progress reaches 100 or MSG_BUFFER_END removes the pending poll.
                    loadingText.setText(getString(
                            R.string.video_layout_buffering_progress,
                            0.0));
                    setLoadingVisibility(View.VISIBLE);
                    playerHandler.sendEmptyMessageDelayed(MSG_BUFFER_PROGRESS, 1000);
                    break;
                case MSG_BUFFER_PROGRESS:
                    Log.d(TAG, "BUFFER_PROGRESS:" + playerService.getBufferProgress());
                    // Polling stops either here, at 100 percent, or when MSG_BUFFER_END removes
                    // the queued message. Otherwise each poll schedules the next.
                    if (playerService.getBufferProgress() >= 100.0f) {
                        setLoadingVisibility(View.GONE);
                    } else {
                        Log.d(TAG, "progress:" + playerService.getBufferProgress());
                        loadingText.setText(getString(
                                R.string.video_layout_buffering_progress,
                                playerService.getBufferProgress()));
                        playerHandler.sendEmptyMessageDelayed(MSG_BUFFER_PROGRESS, 1000);
                    }
                    break;
                case MSG_BUFFER_END:
                    setLoadingVisibility(View.GONE);
                    playerHandler.removeMessages(MSG_BUFFER_PROGRESS);
                    // This only shows a toast; moving to the next episode happens in
                    // onPlaybackComplete.
                    if (playerService.getCurrentPosition() > playerService.getDuration() - nextEpisodeThresholdMs) {
                        // 播放完成
                        if (playIndex < videos.size() - 1) {
                            ToastUtil.showLongToastText(getResources().getString(R.string.player_tip_next));
                        } else {
                            ToastUtil.showLongToastText("后面没有剧集了");
                        }
                    }
                    break;
            }

        }
    };

    // 播放监听
    private PlayerService.VPlayerListener playerListener = new PlayerService.VPlayerListener() {

        @Override
        public void onHWRenderFailed() {
            Log.d(TAG, "onHWRenderFailed");
            // The retry happens only before Honeycomb and only when hardware decoding was
            // requested; otherwise the failure is just logged.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && hwCodec) {
                playerHandler.sendEmptyMessage(MSG_RENDER_RETRY);
                playerHandler.sendEmptyMessageDelayed(MSG_RENDER_RETRY, 200);
            }
        }

        @Override
        public void onSubChanged(String text) {
            Log.d(TAG, "onSubChanged");
            // Subtitle data is packed into a Bundle and sent to subtitleHandler, so only that
            // handler touches the subtitle views.
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("sub_text", text);
            msg.setData(data);
            msg.what = MSG_SUB_TEXT;
            subtitleHandler.sendMessage(msg);
        }

        @Override
        public void onSubChanged(byte[] pixels, int width, int height) {
            Log.d(TAG, "onSubChanged");
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putByteArray("sub_pixels", pixels);
            data.putInt("sub_width", width);
            data.putInt("sub_height", height);
            msg.setData(data);
            msg.what = MSG_SUB_BITMAP;
            subtitleHandler.sendMessage(msg);
        }

        @Override
        public void onOpenStart() {
            Log.d(TAG, "onOpenStart");
            playerHandler.sendEmptyMessage(MSG_OPENING);
        }

        @Override
        public void onOpenSuccess() {
            Log.d(TAG, "onOpenSuccess");
            playerHandler.sendEmptyMessage(MSG_OPENED);

        }

        @Override
        public void onOpenFailed() {
            Log.d(TAG, "onOpenFailed");
            playerHandler.sendEmptyMessage(MSG_OPEN_FAILED);
        }

        @Override
        public void onBufferStart() {
            Log.d(TAG, "onBufferStart");
            playerHandler.sendEmptyMessage(MSG_BUFFER_START);
            // Playback is held while buffering. onBufferComplete restarts it only when the
            // service's needResume returns false, and startPlayer itself refuses while the service
            // still reports buffering.
            stopPlayer();
        }

        @Override
        public void onBufferComplete() {
            Log.d(TAG, "onBufferComplete " + playerService.needResume());
            playerHandler.sendEmptyMessage(MSG_BUFFER_END);
            if (null != playerService && !playerService.needResume())
                startPlayer();
        }

        @Override
        public void onPlaybackComplete() {
            Log.d(TAG, "onPlaybackComplete");
            // The position is saved before anything else, because the branches below may finish
            // this activity.
            savePosition();
            playbackCompleted = true;
            // A loop count of 1 means advance: play the next episode if one exists, otherwise
            // finish with RESULT_OK. Any other count replays from 0, and counts above 1 go down by
            // one per pass. Starting at 3, the episode plays three times and then advances. Counts
            // of 0 or below replay without end.
            if (playAction.getLoopCount() == 1) {
                // listIterator(playIndex + 1).hasNext() is true exactly when playIndex + 1 < size.
                // On the last index it is false, not an exception.
                if (videos.listIterator(playIndex + 1).hasNext()) {
                    playEpisode(playType, playIndex + 1, videos);
                    ToastUtil.showLongToastText("即将播放下一集");
                } else {
                    ToastUtil.showLongToastText("播完了");
                    finishWithResult(RESULT_OK);
                }
            } else {
                if (playAction.getLoopCount() > 1) {
                    playAction.setLoopCount(playAction.getLoopCount() - 1);
                }
                playerService.start();
                playerService.seekTo(0L);
            }
        }

        @Override
        public void onCloseStart() {
            Log.d(TAG, "onCloseStart");
            playerHandler.sendEmptyMessage(MSG_CLOSING);
        }

        @Override
        public void onCloseComplete() {
            Log.d(TAG, "onCloseComplete");
            playerHandler.sendEmptyMessage(MSG_CLOSED);
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            Log.d(TAG, "onVideoSizeChanged");
            if (null != videoView)
                updateVideoLayout();
        }

        @Override
        public void onDownloadRateChanged(int kbPerSec) {
            MediaUtils.isNative(uri.toString());
        }

    };
    /**
     * Upper bounds in pixels for either side of the zoomed video in scale().
     */
    private static final int MAX_WIDTH = 2048;
    private static final int MAX_HEIGHT = 2048;
    // 播放
    private VideoView.SurfaceCallback surfaceCallback = new VideoView.SurfaceCallback() {
        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            Log.d(TAG, "onSurfaceCreated");
            // The flag is recorded even when the service is not bound yet, so onServiceConnected
            // can send MSG_PREPARE later.
            surfaceCreated = true;
            if (serviceBound)
                playerHandler.sendEmptyMessage(MSG_PREPARE);
            if (null != playerService)
                playerService.setDisplay(holder);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format,
                                     int width, int height) {
            // There is nothing to measure until the service is bound, because updateVideoLayout
            // reads the video size from it.
            if (null == playerService)
                return;
            updateVideoLayout();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            Log.d(TAG, "onSurfaceDestroyed");
            // When the surface goes away, a playing service is stopped and given state 1 before
            // its surface is released. It is started again only if needResume reports true.
            if (playerService != null && playerService.isInitialized()) {
                if (playerService.isPlaying()) {
                    playerService.stop();
                    playerService.setState(1);
                }
                playerService.releaseSurface();
                if (playerService.needResume())
                    playerService.start();
            }
        }
    };
    private ServiceConnection serviceConnection;
    private MediaController.MediaPlayerControl mediaControl = new MediaController.MediaPlayerControl() {

        @Override
        public int getBufferPercentage() {
            // Each playback query and command below is guarded by isPlayerReady and returns 0 or
            // false, or does nothing, when the player is not ready.
            if (isPlayerReady())
                return (int) playerService.getBufferProgress();
            return 0;
        }

        @Override
        public long getCurrentPosition() {
            // Before the player is ready, the position is estimated as the start fraction times
            // the service's duration; for example, 0.25 of 1,800,000 ms gives 450,000.
            if (isPlayerReady())
                return playerService.getCurrentPosition();
            else
                return (long) (resolveStartPosition() * playerService
                        .getDuration());
        }

        @Override
        public long getDuration() {
            if (isPlayerReady())
                return playerService.getDuration();
            return 0;
        }

        @Override
        public boolean isPlaying() {
            if (isPlayerReady())
                return playerService.isPlaying();
            return false;
        }

        @Override
        public void pause() {
            if (isPlayerReady())
                playerService.stop();
        }

        @Override
        public void seekTo(long pos) {
            // The controller works in milliseconds and the service takes a fraction, so 450,000 of
            // 1,800,000 ms seeks to 0.25.
            if (isPlayerReady())
                playerService.seekTo((float) (pos / (double) playerService
                        .getDuration()));
        }

        @Override
        public void start() {
            if (isPlayerReady())
                playerService.start();
        }

        @Override
        public void previous() {
            // listIterator(playIndex).hasPrevious() is true for any index above 0, so only the
            // first episode gets the toast.
            if (videos.listIterator(playIndex).hasPrevious()) {
                playEpisode(playType, playIndex - 1, videos);
            } else {
                ToastUtil.showLongToastText("没有上一集");
            }
        }

        @Override
        public void next() {
            if (videos.listIterator(playIndex + 1).hasNext()) {
                playEpisode(playType, playIndex + 1, videos);
            } else {
                ToastUtil.showLongToastText("没有下一集");
            }
        }

        @Override
        public void toggleVideoMode(int mode) {
            videoMode = mode;
            updateVideoLayout();
        }

        @Override
        public void stop() {
            onBackPressed();
        }

        @Override
        public void showMenu() {

        }

        @Override
        public float scale(float val) {
            // The zoom is the current displayed height over the source height, plus (val - 1). It
            // is clamped so neither side reaches 2048 px and it never drops below 0.5. With a
            // 1280x720 source shown at 720 and val 1.2, the scale is 1.2 and mVideoHeight becomes
            // 864.
            int w = playerService.getVideoWidth();
            int h = playerService.getVideoHeight();
            float videoAspectRatio = playerService.getVideoAspectRatio();

            float scale = (float) videoView.mVideoHeight / (float) h + (val - 1.0f);
            // If the width would reach the cap (for example 1920 wide at 1.2 is 2304), the scale
            // becomes 2048/1920, about 1.067. The height check then runs on that new scale.
            if (w * scale >= MAX_WIDTH) {
                scale = MAX_WIDTH / (float) w;
            }
            if (h * scale >= MAX_HEIGHT) {
                scale = MAX_HEIGHT / (float) h;
            }
            if (scale < 0.5f) {
                scale = 0.5f;
            }

            videoView.mVideoHeight = (int) (h * scale);

            videoView.setVideoLayout(videoMode, 0, w, h, videoAspectRatio);

            return scale;
        }

        @Override
        @SuppressLint("SimpleDateFormat")
        public void snapshot() {
            // Saves the current frame as a timestamped JPEG under Pictures/Player and broadcasts a
            // media-scan request for it. Both a missing frame and a failed save lead to the
            // failure toast.
            if (!FileUtils.sdAvailable()) {
                ToastUtil.showLongToastText("SD卡无法读取");
                return;
            }
            Bitmap frame = null;
            Uri ret = null;

            if (null != (frame = playerService.getCurrentFrame())) {
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Player");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                        "yyyyMMddHHmmss");
                File file = new File(dir.getPath() + "/"
                        + simpleDateFormat.format(new Date()) + ".jpg");
                if (ImageUtils.saveBitmap(file.getPath(), frame)) {
                    ret = Uri.fromFile(file);
                }
            }

            if (null != ret) {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, ret));
                ToastUtil.showLongToastText("截图存放在 " +
                        ret.getPath());
            } else {
                ToastUtil.showLongToastText("截图失败");
            }

        }

        @Override
        public void removeLoadingView() {
            loadingView.setVisibility(View.GONE);
        }

        // Pauses around the seek and restarts only if playback was running, so a seek made while
        // paused stays paused.
        private void seekKeepingState(long position) {
            boolean isPlaying = playerService.isPlaying();
            if (isPlaying) {
                pause();
            }
            seekTo(position);
            if (isPlaying) {
                start();
            }
        }

        @Override
        public long goForward() {
            // Steps forward 5 s, capped at the duration: at 1,797,000 of 1,800,000 ms it lands on
            // 1,800,000.
            long currentPosition = getCurrentPosition();
            currentPosition += seekStepMs;
            if (currentPosition >= playerService.getDuration()) {
                currentPosition = playerService.getDuration();
            }
            seekKeepingState(currentPosition);
            return currentPosition;
        }

        @Override
        public long goBack() {
            // Steps back 5 s, never below zero: from 3,000 ms it lands on 0.
            long currentPosition = getCurrentPosition();
            currentPosition -= seekStepMs;
            if (currentPosition <= 0) {
                currentPosition = 0;
            }
            seekKeepingState(currentPosition);
            return currentPosition;
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate:" + this.toString());
        // Full-screen and low-profile system bars are set before setupLayout sets the content
        // view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        getWindow().getDecorView()
                .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                    }
                });

        // If the native library check fails, onCreate returns before the service connection,
        // layout and initialized flag are set up.
        if (!LibsChecker.checkVitamioLibs(this)) {
            Log.d(TAG, "播放器初始化失败,可能是lib加载失败");
            return;
        }
        // The connection stores the service and sends MSG_PREPARE only if the surface already
        // exists; otherwise onSurfaceCreated sends it.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                playerService = ((PlayerService.LocalBinder) service)
                        .getService();
                serviceBound = true;
                if (surfaceCreated)
                    playerHandler.sendEmptyMessage(MSG_PREPARE);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                playerService = null;
                serviceBound = false;
            }
        };
        // 获取从列表页点击的数据
        readIntent(getIntent());

        setupLayout(R.layout.v2_activity_video);
        initialized = true;

    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
        if (!initialized)
            return;
        Intent intent = new Intent(Player2Activity.this, PlayerService.class);
        // The codec choice read in readIntent goes to the service under the key "isHWCodec".
        intent.putExtra("isHWCodec", hwCodec);
        // bindService's return value is kept so that onStop unbinds only a bind the system
        // accepted.
        bindCalled = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        if (!initialized)
            return;
        // With the player ready, playback resumes only while the keyguard is not restricting
        // input; after unlocking, UserPresentReceiver resumes it instead.
        if (isPlayerReady()) {
            KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            if (!km.inKeyguardRestrictedInputMode())
                startPlayer();
        } else if (reopenOnResume)
            reOpen();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        if (!initialized)
            return;
        if (isPlayerReady()) {
            // The position is saved before playback stops, so the record holds the point where the
            // user left.
            savePlaybackState();
            if (playerService != null && playerService.isPlaying()) {
                stopPlayer();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
        if (!initialized)
            return;
        if (isPlayerReady()) {
            // The surface is released on every stop, and onSurfaceCreated hands a new holder to
            // the service when the view comes back.
            playerService.releaseSurface();
        }
        // Unbinding does not call onServiceDisconnected(), so serviceBound is cleared here. A bind
        // that has not connected yet is undone too. onStart() binds again.
        if (bindCalled) {
            unbindService(serviceConnection);
            serviceBound = false;
            bindCalled = false;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "onRestart");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        if (!initialized)
            return;
        // This is the second toggleReceivers call, after the one in setupLayout, so it unregisters
        // the four receivers.
        toggleReceivers();
        // The player is released only when it is not playing, and on ICS and later releasePlayer
        // finishes the whole program.
        if (isPlayerReady() && !playerService.isPlaying())
            releasePlayer();
        if (null != mediaController)
            mediaController.release();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Re-sizes the video and rebuilds the controller for the new configuration, before the
        // superclass handles the change.
        if (isPlayerReady()) {
            updateVideoLayout();
            setupController();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
                "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    /**
     * Rebuilds the controller and carries the old one's lock state over through playAction. The
     * display name falls back to the file name for file or scheme-less uris, or to the last path
     * segment otherwise. If neither gives a name, it uses the text "null".
     */
    private void setupController() {
        if (null != mediaController) {
            playAction.setLockScreen(mediaController.isLocked());
            mediaController.release();
        }
        mediaController = new MediaController(this, playAction.isLockScreen());
        mediaController.setMediaPlayer(mediaControl);
        mediaController.setAnchorView(videoView.getRootView());
        if (uri != null) {
            String videoName = null;
            if (uri.getScheme() == null || uri.getScheme().equals("file"))
                videoName = FileUtils.getName(uri.toString());
            else
                videoName = uri.getLastPathSegment();
            videoName = videoName == null ? "null" : videoName;
            if (TextUtils.isEmpty(playAction.getDisplayName()))
                playAction.setDisplayName(videoName);
            mediaController.setFileName(playAction.getDisplayName());
        }

        // The controller gets the list size and current index for its previous and next state.
        mediaController.updatePreviousNextState(videos.size(), playIndex);

    }

    /**
     * Loads the list, index and options from the intent into fields and playAction. A saved play
     * record becomes a start fraction written back into this same intent, so the getFloatExtra
     * below picks it up: 450,000 of 1,800,000 ms becomes 0.25.
     */
    private void readIntent(Intent intent) {
        playType = intent.getIntExtra(EXTRA_PLAY_TYPE, 0);
        playIndex = intent.getIntExtra(EXTRA_PLAY_INDEX, 0);
        videos = (ArrayList<VideoBean>) intent.getSerializableExtra(EXTRA_VIDEOS);
        recordDb = new RecordDbUtil(this);
        // Without an episode list, the whole program is finished.
        if (null == videos) {
            ActivityController.finishProgram();
            return;
        }
        // playIndex must be a valid index into the list, since get throws otherwise. A null entry
        // leaves playAction unset.
        VideoBean currentVideo = videos.get(playIndex);
        if (null != currentVideo) {

            Log.d(TAG, "initData:" + currentVideo.toString());
            // 获取是否有有效的播放记录
            PlayRecordBean playRecordBean = recordDb.findPlayRecordBean(currentVideo.getPlayid(), currentVideo.getVideoid());
            if (playRecordBean != null) {
                long curPostion = playRecordBean.getCurrentPosition();
                // A negative saved position is treated as the start of the video.
                if (curPostion < 0) {
                    curPostion = 0;
                }
                try {
                    intent.putExtra("startPosition", (float) ((double) curPostion / playRecordBean.getDuration()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 设置uri
            uri = Uri.parse(currentVideo.getVideoUri(getApplicationContext()));
            // 设置displayName
            String name = currentVideo.getName();
            // subPath
            String subPath = intent.getStringExtra("subPath");
            boolean lockScreen = intent.getBooleanExtra("lockScreen", false);
            boolean saveUri = intent.getBooleanExtra("saveUri", true);
            boolean fromStart = intent.getBooleanExtra("fromStart", false);
            // This is -1 when neither the caller nor a play record set a fraction, and
            // resolveStartPosition then falls back to the saved preference.
            float startPosition = intent.getFloatExtra("startPosition", -1.0f);
            int loopCount = intent.getIntExtra("loopCount", 1);
            int parentId = intent.getIntExtra("parentId", 0);
            boolean subShown = intent.getBooleanExtra("subShown", true);
            hwCodec = intent.getBooleanExtra("hwCodec", false);
            playAction = new PlayActionBean(uri, name, subPath, lockScreen,
                    fromStart, saveUri, startPosition, loopCount, parentId,
                    subShown, hwCodec);
            Log.i(TAG, String.format("L: %b, N: %s, S: %b, P: %f, LP: %d",
                    lockScreen, playAction.getDisplayName(), fromStart,
                    startPosition, loopCount));
        } else {
            ToastUtil.showLongToastText("视频信息不能为空");
        }


    }

    @Nullable
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);

    }

    /**
     * Needs playAction from readIntent, because the loading overlay shows its display name.
     * Receivers are registered here, and the VideoView gets surfaceCallback, which later reports
     * surface creation.
     */
    private void setupLayout(int layout) {

        setContentView(layout);
        getWindow().setBackgroundDrawable(null);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_rotate);

        toggleReceivers();

        rootLayout = findViewById(R.id.root_cl);
        videoView = (VideoView) findViewById(R.id.videoview_vv);
        videoView.initialize(this, surfaceCallback, hwCodec);
        loadingView = findViewById(R.id.loading_rl);
        loadingProgress = (ProgressBar) findViewById(R.id.loading_pb);
        loadingText = (TextView) findViewById(R.id.loading_tv);
        loadingVideoNameText = (TextView) findViewById(R.id.loading_videoname_tv);
        loadingVideoNameText.setText(playAction.getDisplayName());
        subtitleLayout = findViewById(R.id.subtitle_rl);
        subtitleText = (OutlineTextView) findViewById(R.id.subtitle_tv);
        subtitleImage = (ImageView) findViewById(R.id.subtitle_iv);
    }

    // 获取字幕文件
    public void getSubTitleFile(String url) {
        // Uses an existing local copy when there is one; otherwise it downloads the file to that
        // path. Both routes report through subFileHandler, so setSubPath always runs on the main
        // thread.
        final SubTitleBean subTitle = new SubTitleBean(url);
        if (FileUtil.isFileExist(subTitle.getLocalpath())) {
            subFileHandler.sendMessage(subFileHandler.obtainMessage(MSG_OK, subTitle.getLocalpath()));
        } else {
            HttpUtils hUtil = new HttpUtils();
            hUtil.download(url, subTitle.getLocalpath(), true, false, new RequestCallBack<File>() {

                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    subFileHandler.sendMessage(subFileHandler.obtainMessage(MSG_OK, subTitle.getLocalpath()));
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    subFileHandler.sendMessage(subFileHandler.obtainMessage(MSG_FAIL, subTitle.getLocalpath()));
                }
            });
        }
    }

    /**
     * Writes one record for the current episode, keyed by its play id and video id, with progress,
     * position, duration and the current time.
     */
    private void savePosition() {
        if (null == videoView) {
            Log.d(TAG, "mVideoView is null cann't save position");
            return;
        }
        long curPostion = playerService.getCurrentPosition();
        long duration = playerService.getDuration();
        // Progress is a whole percent; 450,000 of 1,800,000 ms gives 25. With no duration, as for a
        // live stream, it is 0.
        int progress = duration == 0 ? 0 : (int) (curPostion * 100 / duration);

        Log.d(TAG, "saveCurrentPosition-->" + "curPostion:" + curPostion
                + ";duration:" + duration);
        PlayRecordBean playRecordBean = new PlayRecordBean(videos.get(playIndex).getPlayid(),
                videos.get(playIndex).getVideoid(), progress, curPostion,
                duration, System.currentTimeMillis());
        recordDb.savePlayRecord(playRecordBean);
    }

    /**
     * Registers all four receivers or unregisters them, depending on receiversRegistered. If
     * unregistering one throws IllegalArgumentException, the rest are skipped, but the flag is
     * still cleared.
     */
    private void toggleReceivers() {
        if (!receiversRegistered) {
            screenReceiver = new ScreenReceiver();
            registerReceiver(screenReceiver, screenFilter);

            userPresentReceiver = new UserPresentReceiver();
            registerReceiver(userPresentReceiver, userPresentFilter);

            batteryReceiver = new BatteryReceiver();
            registerReceiver(batteryReceiver, batteryFilter);

            headsetReceiver = new HeadsetPlugReceiver();
            registerReceiver(headsetReceiver, headsetFilter);

            receiversRegistered = true;
        } else {
            try {
                if (null != screenReceiver)
                    unregisterReceiver(screenReceiver);
                if (null != userPresentReceiver)
                    unregisterReceiver(userPresentReceiver);
                if (null != headsetReceiver)
                    unregisterReceiver(headsetReceiver);
                if (null != batteryReceiver)
                    unregisterReceiver(batteryReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            receiversRegistered = false;
        }
    }

    @SuppressWarnings("unused")
    private void updateFileName() {
        if (uri != null) {
            String videoName = null;
            if (uri.getScheme() == null || uri.getScheme().equals("file"))
                videoName = FileUtils.getName(uri.toString());
            else
                videoName = uri.getLastPathSegment();
            videoName = videoName == null ? "null" : videoName;
            if (TextUtils.isEmpty(playAction.getDisplayName()))
                playAction.setDisplayName(videoName);
            mediaController.setFileName(playAction.getDisplayName());
        }
    }

    @SuppressWarnings("unused")
    private void prepareResult(int resultCode) {
        playerHandler.removeMessages(MSG_BUFFER_PROGRESS);
        Intent result = new Intent();

        result.putExtra("filePath", uri.toString());
        if (this.isPlayerReady()) {
            result.putExtra("position",
                    (double) playerService.getCurrentPosition()
                            / playerService.getDuration());
            result.putExtra("duration", playerService.getDuration());
            this.savePlaybackState();
        }
        switch (resultCode) {
            case RESULT_FAILED:
                ToastUtil.showLongToastText("对不起,这个视频无法播放(404)");
                break;
            default:
                break;
        }
        setResult(resultCode, result);
    }

    /**
     * The result carries the file path and, when the player is ready, the position as a fraction
     * (450,000 of 1,800,000 ms gives 0.25) and the duration. State is saved before setResult.
     */
    private void finishWithResult(int resultCode) {
        playerHandler.removeMessages(MSG_BUFFER_PROGRESS);
        Intent result = new Intent();

        result.putExtra("filePath", uri.toString());
        if (this.isPlayerReady()) {
            result.putExtra("position",
                    (double) playerService.getCurrentPosition()
                            / playerService.getDuration());
            result.putExtra("duration", playerService.getDuration());
            this.savePlaybackState();
        }
        switch (resultCode) {
            case RESULT_FAILED:
                ToastUtil.showLongToastText("对不起,这个视频无法播放(404)");
                break;
            default:
                break;
        }
        setResult(resultCode, result);
        // 直接退出activity
        if (DeviceUtils.hasICS() && resultCode != RESULT_FAILED) {
            ActivityController.finishProgram();
        } else {
            finish();
        }
    }

    /**
     * On ICS and later this finishes the whole program instead of releasing the service directly.
     */
    private void releasePlayer() {
        if (playerService != null) {
            if (DeviceUtils.hasICS()) {
                ActivityController.finishProgram();
            } else {
                playerService.release();
                playerService.releaseContext();
            }
        }
    }

    /**
     * Reopens a source: it saves state, releases the service, and writes the lock state, last
     * saved fraction and display name into this activity's intent. It then re-runs readIntent, and
     * the uri argument overrides the one readIntent derives. Clearing playerStarted lets the next
     * MSG_PREPARE initialize the service again.
     */
    private void changeSource(Uri uri, String displayName) {
        if (isPlayerReady()) {
            savePlaybackState();
            playerService.release();
            playerService.releaseContext();
        }
        Intent intent = getIntent();
        if (null != mediaController)
            intent.putExtra("lockScreen", mediaController.isLocked());
        float last = PreferenceUtils.getFloat(this.uri + ".last", 7.7f);
        intent.putExtra("startPosition", last);
        intent.putExtra("fromStart", false);
        intent.putExtra("displayName", displayName);
        intent.setData(uri);

        readIntent(intent);
        this.uri = uri;
        if (rootLayout != null)
            rootLayout.invalidate();
        if (playerStarted != null)
            playerStarted.set(false);
    }

    public void reOpen() {
        // Reopens the current uri under the current display name, for use after the service closed
        // the source.
        Uri oldUri = this.uri;
        String newName = playAction.getDisplayName();
        changeSource(oldUri, newName);
    }

    // 开始播放
    protected void startPlayer() {
        // Starts only when the player is ready, the screen is on and the service is not buffering,
        // so a resume during buffering waits for onBufferComplete.
        if (isPlayerReady() && screenReceiver.screenOn
                && !playerService.isBuffering()) {
            Log.d(TAG, "startPlayer");
            if (!playerService.isPlaying())
                playerService.start();
        }
    }

    // 停止播放
    protected void stopPlayer() {
        if (isPlayerReady()) {
            playerService.stop();
            Log.d(TAG, "stopPlayer");
        }
    }

    private static void doNothing() {

    }

    /**
     * Used by UserPresentReceiver so that an unlock resumes playback only while this screen is in
     * front.
     */
    private boolean isTopActivity() {
        return ApplicationUtils.isTopActivity(this.getApplicationContext(), this.getClass().getName());
    }

    /**
     * Applied on MSG_SETUP and again on MSG_OPENED: a 524,288-byte buffer, quality 0, no
     * deinterlacing, full volume on both channels and automatic subtitle encoding. The subtitle
     * block gets a 10 px bottom margin, and a subtitle path from the intent is passed on when
     * present.
     */
    private void configurePlayer() {
        if (!isPlayerReady())
            return;
        playerService.setBuffer(512 * 1024);
        playerService.setVideoQuality(0);
        playerService.setDeinterlace(false);
        playerService.setVolume(1.0f, 1.0f);
        playerService.setSubEncoding("auto");
        playerService.setSubShown(playAction.isSubShown());
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) subtitleLayout
                .getLayoutParams();
        layoutParams.bottomMargin = 10;
        subtitleLayout.setLayoutParams(layoutParams);
        styleSubtitle(subtitleText);
        if (!TextUtils.isEmpty(playAction.getSubPath()))
            playerService.setSubPath(playAction.getSubPath());
        if (null != videoView && isPlayerReady()) {
            updateVideoLayout();
        }
    }

    /**
     * White bold subtitle text with a black shadow of radius 2 and no offset, so it stays readable
     * on light video.
     */
    private static void styleSubtitle(OutlineTextView tv) {
        tv.setTextColor(Color.WHITE);
        tv.setTypeface(VP.getTypeface(0), Typeface.BOLD);
        tv.setShadowLayer(2, 0, 0, Color.BLACK);
    }

    /**
     * Shared guard: the activity finished onCreate, the service is bound, and the service reports
     * that it is initialized.
     */
    private boolean isPlayerReady() {
        return initialized && playerService != null
                && playerService.isInitialized();
    }

    private void setLoadingVisibility(int visibility) {
        if (loadingView != null) {
            // The spinner animation restarts each time the overlay is shown; hiding the overlay
            // only changes its visibility.
            if (visibility == View.VISIBLE)
                loadingProgress.startAnimation(loadingAnimation);
            loadingView.setVisibility(visibility);

        }
    }

    private void updateVideoLayout() {
        videoView.setVideoLayout(videoMode, 0, playerService.getVideoWidth(),
                playerService.getVideoHeight(),
                playerService.getVideoAspectRatio());
    }

    /**
     * Besides the play record, this stores a readable "position / duration" string under the uri
     * and the fraction under uri + ".last", which resolveStartPosition and changeSource read back.
     * For example, 450,000 of 1,800,000 ms stores 0.25, and after completion it stores 1.0.
     */
    private void savePlaybackState() {
        savePosition();
        if (playerService != null && uri != null) {
            PreferenceUtils
                    .put(uri.toString(),
                            StringUtils.generateTime((int) (0.5 + playerService
                                    .getCurrentPosition()))
                                    + " / "
                                    + StringUtils.generateTime(playerService
                                    .getDuration()));

            if (playbackCompleted)
                PreferenceUtils.put(uri + ".last", 1.0f);
            else
                PreferenceUtils.put(uri + ".last", (float) ((double) playerService
                        .getCurrentPosition() / playerService.getDuration()));
        }
    }

    /**
     * Chooses the start fraction: fromStart wins first. Otherwise a value strictly between 0 and 1
     * from the intent is used (for example 0.25), and anything else, such as the default -1, falls
     * back to the saved ".last" preference.
     */
    private float resolveStartPosition() {
        if (playAction.isFromStart())
            return 1.1f;
        if (playAction.getStartPosition() <= 0.0f
                || playAction.getStartPosition() >= 1.0f)
            return PreferenceUtils.getFloat(uri + ".last", 7.7f);
        return playAction.getStartPosition();

    }

    // 接收监听锁屏、解锁广播
    private final class ScreenReceiver extends BroadcastReceiver {
        /**
         * Read by startPlayer. It starts true so playback can begin before any screen broadcast
         * arrives.
         */
        private boolean screenOn = true;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Turning the screen off pauses playback, but turning it on only sets the flag;
            // resuming waits for the unlock broadcast.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                screenOn = false;
                stopPlayer();
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                screenOn = true;
            }
        }
    }

    // 接收用户解锁广播
    private final class UserPresentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // After unlock, playback resumes only if this activity is the top one; startPlayer
            // still checks readiness, screen state and buffering.
            if (isTopActivity()) {
                startPlayer();
            }
        }
    }

    // 接收监听耳机插入、拔出广播
    public class HeadsetPlugReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.hasExtra("state")) {
                    // A missing or unexpected state value, such as the -1 default, matches neither
                    // branch and is ignored.
                    int state = intent.getIntExtra("state", -1);
                    if (state == 0) {// 拔出
                        wasPlayingBeforeUnplug = mediaControl.isPlaying();
                        stopPlayer();
                    } else if (state == 1 && wasPlayingBeforeUnplug) {// 插入
                        startPlayer();
                    }
                }
            }
        }
    }

    // 接收监听电池广播
    private final class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL,
                    0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE,
                    100);
            // Converts the level to a percent: 45 on a scale of 50 gives 90. A zero or negative
            // scale gives 0, and the result is capped at 100 before being stored in batteryLevel.
            level = scale > 0 ? level * 100 / scale : 0;
            if (level > 100)
                level = 100;
            batteryLevel = String.valueOf(level) + "%";
            doNothing();
        }
    }

    /**
     * Finishes this activity and launches the chosen episode through PlayerUtils with the same
     * list and play type. If the launch throws, the exception is only printed.
     */
    private void playEpisode(int playType, int playIndex,
                             ArrayList<VideoBean> videos) {
        this.finish();
        try {
            PlayerUtils.playVideo(this, playType, playIndex, videos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
