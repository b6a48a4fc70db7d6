/*
 * Holds one bt_name string for a report event; @Keep keeps the field.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class DlnaSearchActivityClickBean {

    private String bt_name;

    public DlnaSearchActivityClickBean(String bt_name) {
        this.bt_name = bt_name;
    }
}
