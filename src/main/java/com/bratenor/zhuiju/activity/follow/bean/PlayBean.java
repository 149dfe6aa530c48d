/*
 * One series, from either the box's local list or the cloud's online list, filled by Parser and
 * passed between screens as a serializable intent extra.
 */
package com.bratenor.zhuiju.activity.follow.bean;

public class PlayBean implements java.io.Serializable {
	private long playid;
	private String name;
	private String area;
	private String pic;
	private boolean issubscibe;
	private String updateDescription;
	private String playactor;
	private String director;
	private String introduction;
	private boolean newed;

	public long getPlayid() {
		return playid;
	}

	public String getName() {
		return name;
	}

	public String getArea() {
		return area;
	}

	public String getPic() {
		return pic;
	}

	public boolean isIssubscibe() {
		return issubscibe;
	}

	public String getUpdateDescription() {
		return updateDescription;
	}

	public String getPlayactor() {
		return playactor;
	}

	public String getDirector() {
		return director;
	}

	public String getIntroduction() {
		return introduction;
	}

	public boolean isNewed() {
		return newed;
	}

	/**
	 * The only setter: the subscription flag can change after parsing while every other field
	 * stays as parsed.
	 */
	public void setIssubscibe(boolean issubscibe) {
		this.issubscibe = issubscibe;
	}
}
