/*
 * One entry in the download list, filled by Parser from JSON keys of the same names; state,
 * percent, speed and choosed stay writable so they can be updated in place after parsing.
 */
package com.bratenor.zhuiju.activity.follow.bean;

public class DownloadVideoBean implements java.io.Serializable {
	private int downloadpercent;
	private String state;
	/**
	 * Selection flag; Parser also fills it when the JSON carries a choosed key.
	 */
	private boolean choosed;
	private long playid;
	private long videoid;
	private String pic;
	private String videoname;
	private long filesize;
	private long speed;

	public int getDownloadpercent() {
		return downloadpercent;
	}

	public void setDownloadpercent(int downloadpercent) {
		this.downloadpercent = downloadpercent;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public boolean isChoosed() {
		return choosed;
	}

	public void setChoosed(boolean choosed) {
		this.choosed = choosed;
	}

	public long getPlayid() {
		return playid;
	}

	public long getVideoid() {
		return videoid;
	}

	public String getPic() {
		return pic;
	}

	public String getVideoname() {
		return videoname;
	}

	public long getFilesize() {
		return filesize;
	}

	public long getSpeed() {
		return speed;
	}

	public void setSpeed(long speed) {
		this.speed = speed;
	}

	/**
	 * Both ids must match, e.g. playid 5 with videoid 3 does not match playid 6 with videoid 3.
	 */
	public boolean isEqualVideo(long playid, long videoid) {
		return this.playid == playid && this.videoid == videoid;
	}
}
