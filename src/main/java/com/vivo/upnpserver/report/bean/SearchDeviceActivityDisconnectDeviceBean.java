/*
 * Holds a disconnect report of from, device_type and device_name strings, set once; the field set
 * matches SearchDeviceActivityConnectDeviceBean.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

/**
 * 新的搜索设备页面,用户断开连接时上报
 */
@Keep
public class SearchDeviceActivityDisconnectDeviceBean {
    private String from;
    private String device_type;
    private String device_name;

    public SearchDeviceActivityDisconnectDeviceBean(String from, String device_type, String device_name) {
        this.from = from;
        this.device_type = device_type;
        this.device_name = device_name;
    }
}
