/*
 * Holds the page_type and page_levl strings for a page-open report, both fixed at construction.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

/**
 * 流媒体页面打开时上报
 */
@Keep
public class MultiMediaPushActivityOpenBean {
    private String page_type;
    private String page_levl;

    public MultiMediaPushActivityOpenBean(String page_type, String page_levl) {
        this.page_type = page_type;
        this.page_levl = page_levl;
    }
}
