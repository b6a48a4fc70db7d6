/*
 * Holds a connection-result report with seven caller strings plus the chip type taken from
 * ReportConfig; the constructor is the only writer of every field.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

import config.ReportConfig;

/**
 * 主页面连接建连结果上报实体类
 */
@Keep
public class MainDeviceConnectResultInfoBean {
    private String device_type;
    private String chip_type;
    private String state;
    private String connect_time;
    private String device_name;
    private String errorno;
    private String ent_from;
    private String go_first;

    /**
     * Arguments map to fields by name in this order; since all are strings, a swapped pair such as
     * state and errorno still compiles.
     */
    public MainDeviceConnectResultInfoBean(String device_type, String state, String connect_time, String device_name, String errorno, String ent_from, String go_first) {
        this.device_type = device_type;
        // Snapshot of the static value at construction time.
        this.chip_type = ReportConfig.chipType;
        this.state = state;
        this.connect_time = connect_time;
        this.device_name = device_name;
        this.errorno = errorno;
        this.ent_from = ent_from;
        this.go_first = go_first;
    }
}
