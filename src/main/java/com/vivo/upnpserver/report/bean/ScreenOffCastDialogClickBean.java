/*
 * Holds the name of a button clicked in a dialog, set only by the constructor.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

/**
 * 息屏有同一个WiFi投屏     点击信息
 */
@Keep
public class ScreenOffCastDialogClickBean {
    private String bt_name;

    public ScreenOffCastDialogClickBean(String bt_name) {
        this.bt_name = bt_name;
    }
}
