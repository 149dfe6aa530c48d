/*
 * Starts the player screen and reports playback to the box and to analytics. playVideo opens
 * Player2Activity with the list and index, then pushVideoWatched sends that video's ids to the
 * box. pullRelayStatus asks the box for its relay state and passes the answer to pushScene, which
 * turns play type and relay state into one of four scene strings for an analytics event. Each
 * request goes to the shared Constants.curDeviceAddress with DLNA auth parameters and only logs
 * its result.
 */
package com.bratenor.zhuiju.activity.global;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bratenor.zhuiju.MyDataCenter;
import com.bratenor.zhuiju.activity.follow.bean.VideoBean;
import com.bratenor.zhuiju.activity.player2.Player2Activity;
import com.bratenor.zhuiju.commonutil.Constants;
import com.bratenor.zhuiju.commonutil.UmengUtil;
import com.bratenor.zhuiju.commonutil.Utils;
import com.bratenor.zhuiju.dlna.DLANUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class PlayerUtils{
	protected static final String TAG = PlayerUtils.class.getSimpleName();
	/**
	 * Play type values passed as playType to pullRelayStatus and playVideo; pushScene treats any
	 * value other than PLAY_LOCAL as online.
	 */
	public static final int PLAY_LOCAL = 0;
	public static final int PLAY_ONLINE = 1;
	/**
	 * SCENE_LOCAL is chosen only when the box reports state 1; SCENE_ONLINE covers relay off and
	 * every failed or unreadable answer.
	 */
	private static final int SCENE_LOCAL = 0;
	private static final int SCENE_ONLINE = 1;
	public static final String URL_VIDEO_WATCHED = "/index.php/video/video/video_watched";
	public static final String GET_STA_STATUS = "/index.php/config/wan/get_sta_status";
	
	/**
	 * 推送视频观看记录
	 * @param bean
	 */
	public static void pushVideoWatched(final VideoBean bean){
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configSoTimeout(5000);
		httpUtils.configTimeout(5000);
		RequestParams params  = new RequestParams();
		// Concatenation turns each id into query text whatever its type.
		params.addQueryStringParameter("playid", bean.getPlayid()+"");
		params.addQueryStringParameter("videoid", bean.getVideoid()+"");
		DLANUtil.addDLANAuth(MyDataCenter.getApplication(), params);
		Log.d(TAG, "uri:"+Constants.curDeviceAddress+URL_VIDEO_WATCHED+"?"+params.getQueryStringParams().toString());
		httpUtils.send(HttpRequest.HttpMethod.GET, Constants.curDeviceAddress+URL_VIDEO_WATCHED, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Log.d(TAG, "pushVideoWatched onSuccess"+result);
				try {
					// A body that is not JSON or has no status object throws and is only printed;
					// the request is not retried and the caller is not told.
					JSONObject resObj = new JSONObject(result);
					JSONObject statusObj = resObj.getJSONObject("status");
					String errorcode = statusObj.optString("errorcode");
					if ("OK".equals(errorcode)) {
					}else {
						Log.d(TAG, "pushVideoWatched playid;videoid"+bean.getPlayid()+";"+bean.getVideoid());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.d(TAG, "pushVideoWatched onFailure"+msg);
			}
		});
		
	}

	/**
	 * 查询中继状态并上报播放场景
	 * @param bean
	 * @param playType 0 本地播放 1.在线播放
	 */
	public static void pullRelayStatus(final VideoBean bean,final int playType) {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configSoTimeout(5000);
		httpUtils.configTimeout(5000);
		// One retry on top of the 5-second connect and socket timeouts before onFailure runs.
		httpUtils.configRequestRetryCount(1);
		RequestParams params = new RequestParams();
		DLANUtil.addDLANAuth(MyDataCenter.getApplication(), params);
		httpUtils.send(HttpRequest.HttpMethod.GET, Constants.curDeviceAddress+GET_STA_STATUS,params, new RequestCallBack<String>(){
			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i(TAG, "pullRelayStatus onFailure:"+msg);
				// An unreachable box is reported as relay off.
				pushScene(bean,playType,SCENE_ONLINE);
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					String result = responseInfo.result;
					Log.i(TAG, "pullRelayStatus onsuccess:\n"+result);
					JSONObject resObj = new JSONObject(result);
					JSONObject statusObj = resObj.getJSONObject("status");
					String errorcode = statusObj.optString("errorcode");
					if("OK".equals(errorcode)){
						JSONObject dataObj = resObj.getJSONObject("data");
						int state = dataObj.optInt("state");
						// Example: playType PLAY_ONLINE with state 1 calls pushScene(bean, 1,
						// SCENE_LOCAL), which records online_on; any other state records
						// online_off.
						if (1==state) {
							pushScene(bean,playType,SCENE_LOCAL);
						}else {
							pushScene(bean,playType,SCENE_ONLINE);
						}
					}else {
						pushScene(bean,playType,SCENE_ONLINE);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					pushScene(bean,playType,SCENE_ONLINE);
				}
			}
		});
	}
	

	/**
	 * Maps play type and scene to local_on, local_off, online_on or online_off and sends it with
	 * the video name and current hour; for example, PLAY_LOCAL with SCENE_ONLINE gives local_off.
	 */
	protected static void pushScene(VideoBean bean,int playType,int scene) {
		String sceneStr = "";
		if (playType == PLAY_LOCAL) {// 本地视频播放
			if (scene == SCENE_ONLINE) {// relay off
				sceneStr = "local_off";
			}else {// relay on
				sceneStr = "local_on";
			}
		}else {// 线上视频播放
			if (scene == SCENE_ONLINE) {// relay off
				sceneStr = "online_off";
			}else {// relay on
				sceneStr = "online_on";
			}
		}
		UmengUtil.e_video_play_scene_1(MyDataCenter.getApplication(), sceneStr, bean.getName(), Utils.getHourOfDay());
	}

	public static void playVideo(Context context,int playType,int playIndex,ArrayList<VideoBean> videos){
		Intent intent = new Intent(context, Player2Activity.class);
		// Android only lets a non-Activity context start an activity in a new task, so this flag
		// lets any context be passed.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("EXTRA_PLAY_TYPE", playType);
		intent.putExtra("EXTRA_PLAY_INDEX", playIndex);
		intent.putExtra("EXTRA_VIDEOS", videos);
		context.startActivity(intent);
		// The watched report is sent after the start request, for the entry at playIndex, so
		// playIndex must be a valid index into videos or get throws.
		pushVideoWatched(videos.get(playIndex));
	}
}
