/*
 * Holds one Wi-Fi P2P connection result for a report as ten string fields, all set by the
 * constructor, with no setters afterwards.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

import config.ReportConfig;

@Keep
public class SearchWifiP2pConnResultBean {
    private String state;           // 连接状态
    private String ent_from;        // 进入来源
    private String device_type;     // 设备类型
    private String chip_type;       // 设备芯片
    private String connect_time;    // 连接所需时间
    private String errorno;         // 连接失败原因
    private String wifi_channel;    // 当前连接的WiFi运行信道
    private String p2p_channel;     // 当前连接的WiFi P2P运行信道
    private String go_first;        // 当前连接协商结果是否为GO优先
    private String device_name;     // 设备名称

    public SearchWifiP2pConnResultBean(String state,
                                       String ent_from,
                                       String device_type,
                                       String connect_time,
                                       String errorno,
                                       String wifi_channel,
                                       String p2p_channel,
                                       String go_first,
                                       String device_name) {
        this.state = state;
        this.ent_from = ent_from;
        this.device_type = device_type;
        // chip_type is not a parameter: it copies the static ReportConfig.chipType as it stands at
        // construction, so a later change there does not alter an existing bean.
        this.chip_type = ReportConfig.chipType;
        this.connect_time = connect_time;
        this.errorno = errorno;
        this.wifi_channel = wifi_channel;
        this.p2p_channel = p2p_channel;
        this.go_first = go_first;
        this.device_name = device_name;
    }
}
