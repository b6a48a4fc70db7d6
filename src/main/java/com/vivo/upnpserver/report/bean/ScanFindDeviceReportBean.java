/*
 * Holds a found-device report of ftime and device name.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class ScanFindDeviceReportBean {
    private long ftime;
    private String device_name;

    public ScanFindDeviceReportBean(long ftime, String device_name) {
        // Truncating division, so 4200 becomes 4.
        this.ftime = ftime / 1000;
        this.device_name = device_name;
    }
}
