/*
 * Holds the single entry-source string for a start report, set by the constructor.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class UpnpStartReportBean {
    private String ent_from;         // 进入来源

    public UpnpStartReportBean(String ent_from) {
        this.ent_from = ent_from;
    }
}
