/*
 * Holds one ent_from string set by the constructor; @Keep stops code shrinking from removing or
 * renaming it.
 */
package com.vivo.upnpserver.bean;

import androidx.annotation.Keep;

@Keep
public class ZenlerenConnectReportBean {
    private String ent_from;

    public ZenlerenConnectReportBean(String type) {
        ent_from = type;
    }
}
