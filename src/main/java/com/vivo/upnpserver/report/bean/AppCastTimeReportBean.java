/*
 * Groups device type, package, time, source and cast type strings for one report event. Every
 * value is stored exactly as given, and @Keep protects the fields from shrinking.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class AppCastTimeReportBean {

    private String device_type;
    private String pkg;
    private String time;
    private String c_from;
    private String c_type;

    public AppCastTimeReportBean(String device_type, String pkg, String time, String c_from, String c_type) {
        this.device_type = device_type;
        this.pkg = pkg;
        this.time = time;
        this.c_from = c_from;
        this.c_type = c_type;
    }
}
