/*
 * Holds a connection success report with four strings and a numeric connect_time.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

/**
 * 共享投屏连接成功时上报
 */
@Keep
public class MirrorConnectSuccessInfoBean {
    private String type;
    private long connect_time;
    private String device_name;
    private String connect_type;
    private String ent_from;

    /**
     * connect_time is stored as passed, with no division, unlike the stay_time beans that divide
     * by 1000.
     */
    public MirrorConnectSuccessInfoBean(String type, long connect_time, String device_name, String connect_type, String ent_from) {
        this.type = type;
        this.connect_time = connect_time;
        this.device_name = device_name;
        this.connect_type = connect_type;
        this.ent_from = ent_from;
    }
}
