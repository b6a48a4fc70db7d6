package com.vivo.upnpserver.player.bean;

import java.io.Serializable;

/**
 * @Description: Video info bean.
 */
public interface IVideoInfo extends Serializable {

    // Get video path.
    String getVideoPath();

    // Get video title.
    String getVideoTitle();
}
