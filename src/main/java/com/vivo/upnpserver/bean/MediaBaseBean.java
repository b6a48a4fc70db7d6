/*
 * Serializable base for media items. It holds an id, media type, size, path, cache path, MIME type
 * and display name, plus live-photo, date, orientation and name strings. Every field has a plain
 * getter and setter except the display name, whose getter fills in a default. Subclasses read and
 * write the protected fields directly.
 */
package com.vivo.upnpserver.bean;

import com.vivo.upnpserver.R;
import com.vivo.upnpserver.application.UpnpApplication;

import java.io.Serializable;

public class MediaBaseBean implements Serializable {
    protected int mId;
    protected int mMediaType;
    protected long mSize;
    protected String mPath;
    /**
     * Read by ImageBean.getPath, which uses it in place of the path when that file exists.
     */
    protected String mCachePath;
    protected String mMimeType;
    protected String mDisplayName;
    private String mLivePhoto;
    private long mDateModified;
    private int mOrientation;
    private String mNameQuanPin;

    public String getCachePath() {
        return mCachePath;
    }

    public long getDateModified(){
        return mDateModified;
    }

    public String getDiaplayName() {
        // A null or empty name is replaced by the localized unknown-file string from the
        // application instance and then stored, so this getter changes state and later calls
        // return the stored text.
        if(mDisplayName == null || mDisplayName.isEmpty()){
            mDisplayName = UpnpApplication.getInstance().getString(R.string.unknown_file);
        }
        return mDisplayName;
    }

    public int getId() {
        return mId;
    }

    public String getLivePhoto() {
        return mLivePhoto;
    }

    public int getMediaType() {
        return mMediaType;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public String getNameQuanPin() {
        return mNameQuanPin;
    }

    public int getOrientation(){
        return mOrientation;
    }

    public String getPath() {
        return mPath;
    }

    public long getSize() {
        return mSize;
    }

    public void setCachePath(String cachePath) {
        mCachePath = cachePath;
    }

    public void setDateModified(long dateTaken){
        this.mDateModified = dateTaken;
    }

    public void setDiaplayName(String name) {
        mDisplayName = name;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setLivePhoto(String livePhoto) {
        mLivePhoto = livePhoto;
    }

    public void setMediaType(int type) {
        mMediaType = type;
    }

    public void setMimeType(String mimeType) {
        mMimeType = mimeType;
    }

    public void setNameQuanPin(String nameQuanPin) {
        mNameQuanPin = nameQuanPin;
    }

    public void setOrientation(int orientation){
        this.mOrientation = orientation;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public void setSize(long size) {
        mSize = size;
    }

	@Override
	public String toString() {
		// Prints the raw display-name field, which may still be null, and leaves out the cache
		// path, date and name string.
		return "MediaBaseBean [mId=" + mId + ", mMediaType=" + mMediaType
				+ ", mSize=" + mSize + ", mPath=" + mPath + ", mMimeType="
				+ mMimeType + ", mDisplayName=" + mDisplayName
				+ ", mLivePhoto=" + mLivePhoto + ", mOrientation="
				+ mOrientation + "]";
	}
}
