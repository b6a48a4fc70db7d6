/*
 * Holds a peer-to-peer connection result report with nine caller strings, including the Wi-Fi and
 * P2P channel values, plus the chip type copied from ReportConfig. Fields are private, have no
 * getters, and are written only by the constructor.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

import config.ReportConfig;

/**
 * 主页面,p2p连接结果上报实体类
 */
@Keep
public class MainWifiP2pConnResultBean {
    private String device_type;
    private String chip_type;
    private String state;
    private String connect_time;
    private String device_name;
    private String errorno;
    private String ent_from;
    private String wifi_channel;
    private String p2p_channel;
    private String go_first;

    /**
     * All nine parameters are strings, so the compiler cannot catch arguments passed out of order;
     * wifi_channel and p2p_channel sit next to each other and are the easiest to swap.
     */
    public MainWifiP2pConnResultBean(String device_type,
                                     String state,
                                     String connect_time,
                                     String device_name,
                                     String errorno,
                                     String ent_from,
                                     String wifi_channel,
                                     String p2p_channel,
                                     String go_first) {
        this.device_type = device_type;
        // Not a parameter; read from the static ReportConfig.chipType each time a bean is built.
        this.chip_type = ReportConfig.chipType;
        this.state = state;
        this.connect_time = connect_time;
        this.device_name = device_name;
        this.errorno = errorno;
        this.ent_from = ent_from;
        this.wifi_channel = wifi_channel;
        this.p2p_channel = p2p_channel;
        this.go_first = go_first;
    }
}
