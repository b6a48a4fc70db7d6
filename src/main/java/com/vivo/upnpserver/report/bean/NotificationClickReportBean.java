/*
 * Holds a notification report with type and bname strings, both fixed by the constructor.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class NotificationClickReportBean {
    private String type;
    private String bname;

    public NotificationClickReportBean(String type, String bname) {
        this.type = type;
        this.bname = bname;
    }
}
