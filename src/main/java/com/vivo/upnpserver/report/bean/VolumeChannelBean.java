/*
 * Pairs a device type with a switch type as two report strings, both fixed by the constructor.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class VolumeChannelBean {
    private String device_type;     // 设备类型
    private String switch_type;  // 开关类型

    public VolumeChannelBean(String device_type, String switch_type) {
        this.device_type = device_type;
        this.switch_type = switch_type;
    }
}
