/*
 * Holds a connection result report with seven caller strings plus the chip type taken from
 * ReportConfig, all assigned once in the constructor.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

import config.ReportConfig;

/**
 * 直连投屏走建连结果上报实体类
 */
@Keep
public class SearchDeviceConnectResultInfoBean {
    private String state;
    private String ent_from;
    private String device_type;
    private String chip_type;
    private String connect_time;
    private String errorno;
    private String go_first;
    private String device_name;

    /**
     * Parameter order differs from MainDeviceConnectResultInfoBean, which has the same fields:
     * here state and ent_from come first and device_name last, so code switching between the two
     * must reorder its arguments.
     */
    public SearchDeviceConnectResultInfoBean(String state,
                                             String ent_from,
                                             String device_type,
                                             String connect_time,
                                             String errorno,
                                             String go_first,
                                             String device_name) {
        this.state = state;
        this.ent_from = ent_from;
        this.device_type = device_type;
        // Read from the static at construction time.
        this.chip_type = ReportConfig.chipType;
        this.connect_time = connect_time;
        this.errorno = errorno;
        this.go_first = go_first;
        this.device_name = device_name;
    }
}
