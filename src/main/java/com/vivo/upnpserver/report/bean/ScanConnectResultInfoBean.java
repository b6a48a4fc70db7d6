/*
 * Holds a connection result report with state, device_type and errorno strings and a numeric
 * connect_time.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

/**
 * A或B或C搜索设备连接
 */
@Keep
public class ScanConnectResultInfoBean {
    private String state;
    private long connect_time;
    private String device_type;
    private String errorno;

    public ScanConnectResultInfoBean(String state, long connect_time, String device_type, String errorno) {
        this.state = state;
        // Stored as passed, without the division by 1000 that some other beans apply.
        this.connect_time = connect_time;
        this.device_type = device_type;
        this.errorno = errorno;
    }
}
