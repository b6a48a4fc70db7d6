/*
 * Holds one c_name string for a search failure report, set at construction.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

/**
 * A、B、C 搜索设备页面  搜索失败时 点击按钮触发
 */
@Keep
public class SearchFailReportBean {
    private String c_name;

    public SearchFailReportBean(String c_name) {
        this.c_name = c_name;
    }
}
