/*
 * Holds one type string for a privacy page report, set at construction.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class PrivacyPageTypeReportBean {
    private String type;

    public PrivacyPageTypeReportBean(String type) {
        this.type = type;
    }
}
