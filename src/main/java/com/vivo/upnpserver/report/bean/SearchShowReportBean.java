/*
 * Holds ent_from and state strings for a search display report, both set once in the constructor.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

/**
 * 搜索设备页面搜索到设备展示时上报
 */
@Keep
public class SearchShowReportBean {
    private String ent_from;
    private String state;

    public SearchShowReportBean(String ent_from, String state) {
        this.ent_from = ent_from;
        this.state = state;
    }
}
