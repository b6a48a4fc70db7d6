/*
 * Holds a single notification type string for a report, set once.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class NotificationTypeReportBean {
    private String type;

    public NotificationTypeReportBean(String type) {
        this.type = type;
    }
}
