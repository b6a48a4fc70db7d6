/*
 * Holds a connect-click report of from, device_type and device_name strings, all set once; it has
 * the same fields as SearchDeviceActivityDisconnectDeviceBean.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

/**
 * 新的搜索设备页面点击连接设备时上报实体类
 */
@Keep
public class SearchDeviceActivityConnectDeviceBean {
    private String from;
    private String device_type;
    private String device_name;

    public SearchDeviceActivityConnectDeviceBean(String from, String device_type, String device_name) {
        this.from = from;
        this.device_type = device_type;
        this.device_name = device_name;
    }
}
