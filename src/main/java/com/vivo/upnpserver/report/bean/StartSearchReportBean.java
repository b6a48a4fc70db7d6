/*
 * Carries the protocol type and entry source for a search-start report as two strings set once in
 * the constructor.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class StartSearchReportBean {
    private String protocol_type;         // 协议类型
    private String ent_from;         // 进入来源

    public StartSearchReportBean(String protocol_type, String ent_from) {
        this.protocol_type = protocol_type;
        this.ent_from = ent_from;
    }
}
