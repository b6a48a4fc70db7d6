/*
 * Holds five strings for a dialog connection state report; it matches
 * SearchDeviceActivityConnectStateBean except that it has no from field.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

/**
 * 设备连接投屏投屏按钮点击成功或失败时上报实体bean
 */
@Keep
public class SearchDeviceDialogConnectStateBean {
    private String device_type;
    private String state;
    private String connect_time;
    private String device_name;
    private String msg;

    /**
     * Every argument is a String, so the compiler cannot flag a swapped pair.
     */
    public SearchDeviceDialogConnectStateBean(String device_type, String state, String connect_time, String device_name, String msg) {
        this.device_type = device_type;
        this.state = state;
        this.connect_time = connect_time;
        this.device_name = device_name;
        this.msg = msg;
    }
}
