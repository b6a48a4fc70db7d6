/*
 * Carries entry source and result strings for a report event; each is stored as given, and @Keep
 * keeps both.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class ZenlerenResultReportBean {

    private String ent_from;
    private String result;   // 结果

    public ZenlerenResultReportBean(String ent_from, String result) {
        this.ent_from = ent_from;
        this.result = result;
    }
}
