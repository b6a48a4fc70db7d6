/*
 * Holds an ftime value with device type and source strings for a report event. ftime is divided by
 * 1000 with truncation, so 2500 becomes 2.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class CaptureScanResultBean {

    private long ftime;
    private String device_type;
    private String from;
    private String ent_from;

    public CaptureScanResultBean(long ftime, String device_type, String from, String ent_from) {
        this.ftime = ftime / 1000;
        this.device_type = device_type;
        this.from = from;
        this.ent_from = ent_from;
    }
}
