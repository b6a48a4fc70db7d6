/*
 * Carries break flag, time, screen type, source and device type strings for one report event.
 * Every value is stored as given, and @Keep protects the fields from shrinking.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class CastOverBean {

    private String is_break;
    private String time;
    private String screen_type;
    private String from;
    private String device_type;

    public CastOverBean(String is_break, String time, String screen_type, String from, String device_type) {
        this.is_break = is_break;
        this.time = time;
        this.screen_type = screen_type;
        this.from = from;
        this.device_type = device_type;
    }
}
