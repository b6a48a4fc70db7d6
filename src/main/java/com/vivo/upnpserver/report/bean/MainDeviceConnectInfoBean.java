/*
 * Holds a connection-request report with four caller strings plus a chip type taken from
 * ReportConfig.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

import config.ReportConfig;

/**
 * 主页面连接建连请求上报实体类
 */
@Keep
public class MainDeviceConnectInfoBean {
    private String device_type;
    private String chip_type;
    private String device_name;
    private String ent_from;
    private String go;

    public MainDeviceConnectInfoBean(String device_type, String device_name, String ent_from, String go) {
        this.device_type = device_type;
        // Copied at construction, so later changes to ReportConfig.chipType do not alter this
        // bean.
        this.chip_type = ReportConfig.chipType;
        this.device_name = device_name;
        this.ent_from = ent_from;
        this.go = go;
    }
}
