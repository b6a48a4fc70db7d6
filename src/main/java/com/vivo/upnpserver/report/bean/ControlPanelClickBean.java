/*
 * Carries a source and a bt_name string for a report event; @Keep keeps both.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class ControlPanelClickBean {

    private String from;
    private String bt_name;

    public ControlPanelClickBean(String from, String bt_name) {
        this.from = from;
        this.bt_name = bt_name;
    }
}
