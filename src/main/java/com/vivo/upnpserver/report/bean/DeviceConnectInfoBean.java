/*
 * Holds device name, type and op_page strings for a report event; each is stored unchanged.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class DeviceConnectInfoBean {

    private String device_name;
    private String type;
    private String op_page;

    public DeviceConnectInfoBean(String device_name, String type, String op_page) {
        this.device_name = device_name;
        this.type = type;
        this.op_page = op_page;
    }
}
