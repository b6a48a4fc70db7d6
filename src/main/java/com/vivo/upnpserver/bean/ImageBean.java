/*
 * Image media item that adds pixel size, a name, a directory id and two selection flags to the
 * base fields. Its path getter prefers a cached copy when that file exists on disk. The copy
 * constructor builds a new item from another item's getters.
 */
package com.vivo.upnpserver.bean;

import android.text.TextUtils;

import java.io.File;

public class ImageBean extends MediaBaseBean {
	private int mWidth;
	private int mHeight;
	// Own path field; hides the one declared in MediaBaseBean.
	private String mPath;
	private String mName;
	private int mDirId;
	private boolean mIsSelect;
	private boolean mIsSelectLastStatus;

	public int getDirId() {
		return mDirId;
	}

	public int getHeight() {
		return mHeight;
	}

	public String getName() {
		return mName;
	}

	/**
	 * Checks the disk on every call. A non-empty cache path that exists wins; otherwise this
	 * class's own mPath is returned. E.g. a cache path "/c/a.jpg" whose file was deleted gives
	 * mPath.
	 */
	@Override
	public String getPath(){
	    String path = getCachePath();
	    if (TextUtils.isEmpty(path)
	        || !new File(path).exists()) {
	      path = mPath;
	    }
	    return path;
	}
	public int getWidth() {
		return mWidth;
	}

	public boolean isSelect() {
		return mIsSelect;
	}

	public boolean isSelectLastStatus() {
		return mIsSelectLastStatus;
	}

	public void setDirId(int mDirId) {
		this.mDirId = mDirId;
	}

	public void setHeight(int mHeight) {
		this.mHeight = mHeight;
	}

	public void setIsSelect(boolean mIsSelect) {
		this.mIsSelect = mIsSelect;
	}

	public void setIsSelectLastStatus(boolean mIsSelectLastStatus) {
		this.mIsSelectLastStatus = mIsSelectLastStatus;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

	@Override
	public void setPath(String mPath) {
		this.mPath = mPath;
	}

	public void setWidth(int mWidth) {
		this.mWidth = mWidth;
	}

	public ImageBean() {
		super();
	}

	/**
	 * Copies through getters, so the path taken is the source's resolved one, possibly its cache
	 * path, and the display name gets the default text if the source had none. Writes to
	 * this.mPath land in this class's field, not the base one.
	 */
	public ImageBean(ImageBean item){
        this.mMediaType = item.getMediaType();
        this.mId = item.getId();
        this.mPath = item.getPath();
        this.mMimeType = item.getMimeType();
        this.mSize = item.getSize();
        this.mDisplayName = item.getDiaplayName();
        this.mId = item.getId();
        this.mName = item.getName();
      this.mPath = item.getPath();
      this.mDirId = item.getDirId();
      this.mIsSelect = item.isSelect();
      this.mIsSelectLastStatus = item.isSelectLastStatus();
    }
}
