/*
 * Holds a single page_name string for a report, set at construction.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class PageNameReportBean {
    private String page_name;

    public PageNameReportBean(String page_name) {
        this.page_name = page_name;
    }
}
