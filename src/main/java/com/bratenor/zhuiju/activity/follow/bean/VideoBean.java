/*
 * One episode stored on the box, built either by Parser through the empty constructor or directly
 * from ids, name and file; getVideoUri turns its file into the address the player opens.
 */
package com.bratenor.zhuiju.activity.follow.bean;

import android.content.Context;

import com.bratenor.zhuiju.commonutil.Constants;

public class VideoBean implements java.io.Serializable {
	/**
	 * Kept for Parser, which creates beans through a no-argument constructor.
	 */
	public VideoBean() {
	}

	public VideoBean(long playid, long videoid, String name, String file, boolean cacheLocal) {
		this.playid = playid;
		this.videoid = videoid;
		this.name = name;
		this.file = file;
		this.cacheLocal = cacheLocal;
	}

	private boolean cacheLocal;
	private String file;
	private boolean checked;
	/**
	 * Progress and checked are writable view state, set after parsing.
	 */
	private int progress;
	private long playid;
	private long videoid;
	private String name;
	private String pic;
	private int videoseq;
	private long size;
	private long duration;
	private boolean watched;
	private String state;

	public void setCacheLocal(boolean cacheLocal) {
		this.cacheLocal = cacheLocal;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public long getPlayid() {
		return playid;
	}

	public long getVideoid() {
		return videoid;
	}

	public String getName() {
		return name;
	}

	public String getPic() {
		return pic;
	}

	public int getVideoseq() {
		return videoseq;
	}

	public long getSize() {
		return size;
	}

	public long getDuration() {
		return duration;
	}

	public boolean isWatched() {
		return watched;
	}

	public String getState() {
		return state;
	}

	public void setPlayid(long playid) {
		this.playid = playid;
	}

	/** Where the player reads the episode: its file on the box, or the address it came with. */
	public String getVideoUri(Context context) {
		// A file starting with "http" is used as it stands; any other value is joined to
		// Constants.curDeviceAddress with a slash, e.g. "a.mp4" becomes the device address
		// followed by "/a.mp4".
		return file != null && file.startsWith("http") ? file : Constants.curDeviceAddress + "/" + file;
	}
}
