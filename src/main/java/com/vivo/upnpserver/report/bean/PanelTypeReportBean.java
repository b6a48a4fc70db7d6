/*
 * Holds a type string and an is_lockscreen int for a panel report; only is_lockscreen can change
 * after construction.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class PanelTypeReportBean {
    private String type;
    private int is_lockscreen;

    public PanelTypeReportBean(String type) {
        this.type = type;
        // Same value as the int default.
        this.is_lockscreen = 0;
    }

    public void setIsLockscreen(int lockscreen) {
        is_lockscreen = lockscreen;
    }

    public PanelTypeReportBean(String type, int lockscreen) {
        this.type = type;
        this.is_lockscreen = lockscreen;
    }
}
