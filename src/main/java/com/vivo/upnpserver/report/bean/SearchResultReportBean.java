/*
 * Holds a search result report of four caller strings plus the chip type copied from ReportConfig.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

import config.ReportConfig;

/**
 * 搜索结果上报实体类
 */
@Keep
public class SearchResultReportBean {
    private String protocol_type;
    private String chip_type;
    private String ent_from;
    private String result;
    private String search_time;

    public SearchResultReportBean(String protocol_type, String ent_from, String result, String search_time) {
        this.protocol_type = protocol_type;
        // Snapshot of ReportConfig.chipType; later changes to the static do not affect this bean.
        this.chip_type = ReportConfig.chipType;
        this.ent_from = ent_from;
        this.result = result;
        this.search_time = search_time;
    }
}
