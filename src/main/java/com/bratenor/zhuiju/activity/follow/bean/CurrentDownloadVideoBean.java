/*
 * Snapshot of one episode's download progress, set once in the constructor; playid and videoid
 * identify the episode, downloadpercent and speed report progress.
 */
package com.bratenor.zhuiju.activity.follow.bean;

public class CurrentDownloadVideoBean implements java.io.Serializable {
	public CurrentDownloadVideoBean(long playid, long videoid, long total, long complete, int downloadpercent, long speed) {
		this.playid = playid;
		this.videoid = videoid;
		this.total = total;
		this.complete = complete;
		this.downloadpercent = downloadpercent;
		this.speed = speed;
	}

	/**
	 * No field has a setter, so values change only by building a new bean.
	 */
	private int downloadpercent;
	private long total;
	private long complete;
	private long speed;
	private long playid;
	private long videoid;

	public int getDownloadpercent() {
		return downloadpercent;
	}

	public long getSpeed() {
		return speed;
	}

	public long getPlayid() {
		return playid;
	}

	public long getVideoid() {
		return videoid;
	}
}
