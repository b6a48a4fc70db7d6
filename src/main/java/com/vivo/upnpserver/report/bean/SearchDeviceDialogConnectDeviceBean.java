/*
 * Holds device_type and device_name strings for a dialog connect report, both fixed by the
 * constructor.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

/**
 * 新的搜索设备页面有同一个WIFI投屏,点击进入搜索设备弹窗连接设备时上报
 */
@Keep
public class SearchDeviceDialogConnectDeviceBean {
    private String device_type;
    private String device_name;

    public SearchDeviceDialogConnectDeviceBean(String device_type, String device_name) {
        this.device_type = device_type;
        this.device_name = device_name;
    }
}
