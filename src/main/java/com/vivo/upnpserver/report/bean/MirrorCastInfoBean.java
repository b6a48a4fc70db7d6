/*
 * Holds cast stream details for a report, built either with all five values or with only time and
 * type.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

/**
 * 共享投屏信息Bean
 */
@Keep
public class MirrorCastInfoBean {
    private String time;
    private String type;
    private String bitrate;
    private String fps;
    private String resolution;

    /**
     * Parameters come in a different order from the fields: time and type are last here.
     */
    public MirrorCastInfoBean(String bitrate, String fps, String resolution, String time, String type) {
        this.bitrate = bitrate;
        this.fps = fps;
        this.resolution = resolution;
        this.time = time;
        this.type = type;
    }

    /**
     * bitrate, fps and resolution stay null with this constructor.
     */
    public MirrorCastInfoBean(String time, String type) {
        this.time = time;
        this.type = type;
    }
}
