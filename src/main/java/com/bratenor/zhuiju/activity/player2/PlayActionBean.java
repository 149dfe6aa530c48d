/*
 * Holds the settings for one playback request as a Serializable bean, so it can be passed or
 * stored as a whole. The media Uri is kept internally as its text form: setUri and the full
 * constructor convert it to a string, and getUri parses that string back. All other fields are
 * plain values read and written through matching getters and setters.
 */
package com.bratenor.zhuiju.activity.player2;

import android.net.Uri;

import java.io.Serializable;

/**
 * 播放动作。
 */
public class PlayActionBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String uri; // the Uri's text: Uri itself is not Serializable
	private String displayName;
	
	private String subPath;// 外部字幕文件绝对路径
	private boolean lockScreen; // 是否锁屏
	private boolean fromStart; // 是否重头开始播放
	private boolean saveUri; // 是否保存至最近播放
	private float startPosition;// 指定播放起始进度
	
	private int loopCount; // 循环播放计数
	private int parentId; // 父文件夹id
	private boolean subShown; // 播放时字幕默认是否显示
	private boolean hwCodec; // 是否硬解
	
	/**
	 * Parses the stored text anew on each call, so the caller gets a fresh Uri each time; a null
	 * field gives null rather than a parse of an empty string.
	 */
	public Uri getUri() {
		return uri == null ? null : Uri.parse(uri);
	}
	public void setUri(Uri uri) {
		this.uri = uri == null ? null : uri.toString();
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getSubPath() {
		return subPath;
	}
	public void setSubPath(String subPath) {
		this.subPath = subPath;
	}
	public boolean isLockScreen() {
		return lockScreen;
	}
	public void setLockScreen(boolean lockScreen) {
		this.lockScreen = lockScreen;
	}
	public boolean isFromStart() {
		return fromStart;
	}
	public void setFromStart(boolean fromStart) {
		this.fromStart = fromStart;
	}
	public boolean isSaveUri() {
		return saveUri;
	}
	public void setSaveUri(boolean saveUri) {
		this.saveUri = saveUri;
	}
	public float getStartPosition() {
		return startPosition;
	}
	public void setStartPosition(float startPosition) {
		this.startPosition = startPosition;
	}
	public int getLoopCount() {
		return loopCount;
	}
	public void setLoopCount(int loopCount) {
		this.loopCount = loopCount;
	}
	public int getParentId() {
		return parentId;
	}
	public void setParentId(int parentId) {
		this.parentId = parentId;
	}
	public boolean isSubShown() {
		return subShown;
	}
	public void setSubShown(boolean subShown) {
		this.subShown = subShown;
	}
	public boolean isHwCodec() {
		return hwCodec;
	}
	public void setHwCodec(boolean hwCodec) {
		this.hwCodec = hwCodec;
	}
	
	public PlayActionBean(Uri uri, String displayName, String subPath,
		boolean lockScreen, boolean fromStart, boolean saveUri, 
		float startPosition, int loopCount, int parentId, 
		boolean subShown, boolean hwCodec) {
		super();
		// Goes through setUri so the null check and the Uri-to-text conversion stay in one place,
		// shared with later updates.
		setUri(uri);
		this.displayName = displayName;
		this.subPath = subPath;
		this.lockScreen = lockScreen;
		this.fromStart = fromStart;
		this.saveUri = saveUri;
		this.startPosition = startPosition;
		this.loopCount = loopCount;
		this.parentId = parentId;
		this.subShown = subShown;
		this.hwCodec = hwCodec;
	}
	
	/**
	 * Leaves uri, displayName and subPath null, the numbers at zero and every flag false until the
	 * setters fill them in.
	 */
	public PlayActionBean() {}
	
	@Override
	public String toString() {
		// Shows the stored uri text as is, without parsing it back into a Uri.
		return "PlayActionBean [uri=" + uri + ", displayName=" + displayName
				+ ", subPath=" + subPath + ", lockScreen=" + lockScreen
				+ ", fromStart=" + fromStart + ", saveUri=" + saveUri
				+ ", startPosition=" + startPosition + ", loopCount="
				+ loopCount + ", parentId=" + parentId + ", subShown="
				+ subShown + ", hwCodec=" + hwCodec + "]";
	}
	
}
