/*
 * Holds ftime with entry source and device type for a report event; ftime is divided by 1000 with
 * truncation.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

import config.ReportConfig;

@Keep
public class FindFirstDeviceTimeReportBean {

    private long ftime;
    private String ent_from;
    private String device_type;
    private String chip_type;

    public FindFirstDeviceTimeReportBean(long ftime, String ent_from, String device_type) {
        this.ftime = ftime / 1000;
        this.ent_from = ent_from;
        this.device_type = device_type;
        // The chip type is copied from shared ReportConfig at construction time, not supplied by
        // the caller.
        this.chip_type = ReportConfig.chipType;
    }
}
