/*
 * Holds result, time and device_type strings for a dialog found-device report, set once in the
 * constructor in the order declared.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

/**
 * 新的搜索设备页面弹窗搜索到设备展示时上报
 */
@Keep
public class SearchDialogFindDeviceBean {
    private String result;
    private String time;
    private String device_type;

    public SearchDialogFindDeviceBean(String result, String time, String device_type) {
        this.result = result;
        this.time = time;
        this.device_type = device_type;
    }
}
