/*
 * Holds a connection report of four caller strings plus the chip type read from ReportConfig.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

import config.ReportConfig;

/**
 * A或B或C直连OO投屏连接上报
 */
@Keep
public class SearchDeviceConnectInfoBean {
    private String ent_from;
    private String device_type;
    private String chip_type;
    private String go;
    private String device_name;

    /**
     * chip_type is not a parameter; the other four fields are assigned in parameter order,
     * starting with ent_from.
     */
    public SearchDeviceConnectInfoBean(String ent_from, String device_type, String go, String device_name) {
        this.ent_from = ent_from;
        this.device_type = device_type;
        this.chip_type = ReportConfig.chipType;
        this.go = go;
        this.device_name = device_name;
    }
}
