/*
 * Carries type, time and t_mode strings for a report event, each stored as given.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class CancelConnectBean {

    private String type;
    private String time;
    private String t_mode;

    public CancelConnectBean(String type, String time, String t_mode) {
        this.type = type;
        this.time = time;
        this.t_mode = t_mode;
    }
}
