/*
 * Holds a connection state report of six strings, all fixed by the constructor.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

/**
 * 设备连接投屏投屏按钮点击成功或失败时上报实体bean
 */
@Keep
public class SearchDeviceActivityConnectStateBean {
    private String device_type;
    private String state;
    /**
     * Kept as a String, unlike the long connect_time in ScanConnectResultInfoBean and
     * MirrorConnectSuccessInfoBean, so callers format it themselves.
     */
    private String connect_time;
    private String device_name;
    private String msg;
    private String from;

    public SearchDeviceActivityConnectStateBean(String device_type, String state, String connect_time, String device_name, String msg, String from) {
        this.device_type = device_type;
        this.state = state;
        this.connect_time = connect_time;
        this.device_name = device_name;
        this.msg = msg;
        this.from = from;
    }
}
