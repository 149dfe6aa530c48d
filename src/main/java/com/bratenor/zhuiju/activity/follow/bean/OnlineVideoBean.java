/*
 * One online episode of a series, parsed by Parser; the four flags and splits are writable so
 * screen state can be kept on the bean after parsing.
 */
package com.bratenor.zhuiju.activity.follow.bean;

public class OnlineVideoBean implements java.io.Serializable {
	private boolean choosed;
	private boolean downloaded;
	private boolean play;
	private boolean lastPlayed;
	/**
	 * Parser fills only int, long, boolean and String fields, so splits stays null until setSplits
	 * is called, e.g. with the output of Parser.parserVideoSplits.
	 */
	private java.util.List<com.bratenor.zhuiju.activity.follow.bean.SplitBean> splits;
	/**
	 * Episode order number, taken from the JSON videoseq key.
	 */
	private int videoseq;
	private long videoid;
	private String file;
	private String name;

	public boolean isChoosed() {
		return choosed;
	}

	public void setChoosed(boolean choosed) {
		this.choosed = choosed;
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

	public boolean isPlay() {
		return play;
	}

	public void setPlay(boolean play) {
		this.play = play;
	}

	public boolean isLastPlayed() {
		return lastPlayed;
	}

	public void setLastPlayed(boolean lastPlayed) {
		this.lastPlayed = lastPlayed;
	}

	public java.util.List<com.bratenor.zhuiju.activity.follow.bean.SplitBean> getSplits() {
		return splits;
	}

	public void setSplits(java.util.List<com.bratenor.zhuiju.activity.follow.bean.SplitBean> splits) {
		this.splits = splits;
	}

	public int getVideoseq() {
		return videoseq;
	}

	public long getVideoid() {
		return videoid;
	}

	public String getFile() {
		return file;
	}

	public String getName() {
		return name;
	}
}
