/*
 * Holds a DLNA cast error for a report event: error number, info, device name, cast type and entry
 * source, each stored as given.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class DLNACastReportBean {

    private String mac_address;
    /**
     * The constructor never sets this field, so every instance reports type "3".
     */
    private String type = "3";
    private String errorno;
    private String info;
    private String device_name;
    private String c_type;
    private String ent_from;

    public DLNACastReportBean(String errorno, String info, String device_name, String c_type, String ent_from) {
        this.errorno = errorno;
        this.info = info;
        this.device_name = device_name;
        this.c_type = c_type;
        this.ent_from = ent_from;
    }
}
