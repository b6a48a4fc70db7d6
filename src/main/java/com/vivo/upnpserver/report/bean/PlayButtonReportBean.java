/*
 * Holds a play_button value and a loc string for a report.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class PlayButtonReportBean {
    private String play_button;
    private String loc;

    /**
     * When no loc is given, the string "1" is stored.
     */
    public PlayButtonReportBean(String play_button) {
        this.play_button = play_button;
        this.loc = "1";
    }

    public PlayButtonReportBean(String play_button, String loc) {
        this.play_button = play_button;
        this.loc = loc;
    }
}
