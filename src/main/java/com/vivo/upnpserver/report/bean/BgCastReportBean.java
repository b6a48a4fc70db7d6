/*
 * Carries device type and package strings for a report event; @Keep preserves both fields.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class BgCastReportBean {
    private String device_type;
    private String pkg;

    public BgCastReportBean(String device_type, String pkg) {
        this.device_type = device_type;
        this.pkg = pkg;
    }
}
