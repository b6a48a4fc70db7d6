/*
 * Holds an entry source and the stat string for a main-start report, both set only by the
 * constructor.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class UpnpMainStartReportBean {
    private String ent_from;         // 进入来源
    private String stat;

    public UpnpMainStartReportBean(String ent_from, String stat) {
        this.ent_from = ent_from;
        this.stat = stat;
    }
}
