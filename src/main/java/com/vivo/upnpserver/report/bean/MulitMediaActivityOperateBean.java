/*
 * Holds the name of a clicked button for a report, set only in the constructor.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

/**
 * 多媒体页面按钮点击信息
 */
@Keep
public class MulitMediaActivityOperateBean {
    private String bt_name;

    public MulitMediaActivityOperateBean(String bt_name) {
        this.bt_name = bt_name;
    }
}
