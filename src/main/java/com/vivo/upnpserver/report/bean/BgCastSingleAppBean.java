/*
 * Holds one package string for a report event; @Keep keeps it.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class BgCastSingleAppBean {

    private String pkg;

    public BgCastSingleAppBean(String pkg) {
        this.pkg = pkg;
    }
}
