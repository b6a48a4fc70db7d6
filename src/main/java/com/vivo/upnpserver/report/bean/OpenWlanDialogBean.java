/*
 * Holds the button name for a dialog report, set only by the constructor.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

/**
 * WLAN权限弹窗  上报实体类
 */
@Keep
public class OpenWlanDialogBean {
    private String bt_name;

    public OpenWlanDialogBean(String bt_name) {
        this.bt_name = bt_name;
    }
}
