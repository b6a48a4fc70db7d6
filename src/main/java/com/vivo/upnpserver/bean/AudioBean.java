/*
 * Audio media item that adds a duration, album id, artist, current position and seek flag to the
 * shared media fields, each through a plain getter and setter.
 */
package com.vivo.upnpserver.bean;

public class AudioBean extends MediaBaseBean {
	private long mDuration;
	private int mAlbumId;
	private String mArtist;
    private int mCurrPosition;
    private boolean mIsNeedSeek;

    public int getAlbumId() {
    	return mAlbumId;
    }

    public String getArtist() {
    	return mArtist;
    }

    public int getCurrPosition() {
        return mCurrPosition;
    }

    public long getDuration() {
    	return mDuration;
    }

    public boolean isNeedSeek() {
        return mIsNeedSeek;
    }

    public void setAlbumId(int mAlbumId) {
    	this.mAlbumId = mAlbumId;
    }

    public void setArtist(String mArtist) {
    	this.mArtist = mArtist;
    }

    public void setCurrPosition(int position) {
        mCurrPosition = position;
    }

    public void setDuration(long mDuration) {
    	this.mDuration = mDuration;
    }

    public void setIsNeedSeek(boolean isNeedSeek) {
        mIsNeedSeek = isNeedSeek;
    }

	@Override
	public String toString() {
		// Prints only the duration from this class, then appends the base class text; album,
		// artist, position and seek flag stay out of the output.
		return "AudioBean [mDuration=" + mDuration + "]"
				+ super.toString();
	}
}
