/*
 * Holds device name, type and state strings for a report event; each is stored unchanged.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class DeviceConnectResultInfoBean {

    private String device_name;
    private String type;
    private String state;

    public DeviceConnectResultInfoBean(String device_name, String type, String state) {
        this.device_name = device_name;
        this.type = type;
        this.state = state;
    }
}
