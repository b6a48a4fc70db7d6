/*
 * Holds a single from string for a page display report, set at construction.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

/**
 * 新的投屏设备页面真正展示的时候上报
 */
@Keep
public class SearchDeviceActivityOpenBean {
    private String from;

    public SearchDeviceActivityOpenBean(String from) {
        this.from = from;
    }
}
