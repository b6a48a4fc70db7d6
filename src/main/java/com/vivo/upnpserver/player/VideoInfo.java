/*
 * Holds a display title and a video path, set once in the constructor and exposed only through the
 * IVideoInfo getters.
 */
package com.vivo.upnpserver.player;

import com.vivo.upnpserver.player.bean.IVideoInfo;

public class VideoInfo implements IVideoInfo {
    private String mPath;
    private String mTitle;

    public VideoInfo(String title, String videoPath) {
        mTitle = title;
        mPath = videoPath;
    }

    @Override
    public String getVideoPath() {
        return mPath;
    }

    @Override
    public String getVideoTitle() {
        return mTitle;
    }
}
