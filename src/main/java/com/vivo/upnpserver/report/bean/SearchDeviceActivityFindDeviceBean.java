/*
 * Holds from, ftime and device_type strings for a found-device report.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

/**
 * 新的搜索设备页面搜索到设备展示时上报
 */
@Keep
public class SearchDeviceActivityFindDeviceBean {
    private String from;
    /**
     * Stored unchanged, unlike the long ftime that ScanFindDeviceReportBean divides by 1000.
     */
    private String ftime;
    private String device_type;

    public SearchDeviceActivityFindDeviceBean(String from, String ftime, String device_type) {
        this.from = from;
        this.ftime = ftime;
        this.device_type = device_type;
    }
}
