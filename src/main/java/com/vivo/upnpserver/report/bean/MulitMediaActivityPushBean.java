/*
 * Holds a single page_type string for a report; the constructor is its only writer.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

/**
 * 点击 WLAN A或B或C MultiMediaActivity页面信息
 */
@Keep
public class MulitMediaActivityPushBean {
    private String page_type;

    public MulitMediaActivityPushBean(String page_type) {
        this.page_type = page_type;
    }
}
