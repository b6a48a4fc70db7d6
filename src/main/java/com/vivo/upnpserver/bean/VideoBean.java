/*
 * Video item: adds a resolution string to the audio fields; toString prints it, then the AudioBean
 * text.
 */
package com.vivo.upnpserver.bean;

public class VideoBean extends AudioBean {
	private String mResolution;

    public String getResolution() {
    	return mResolution;
    }

    public void setResolution(String mResolution) {
		this.mResolution = mResolution;
	}

	@Override
	public String toString() {
		return "VideoBean [mResolution=" + mResolution + "]"
				+ super.toString();
	}
}
