/*
 * Holds one c_type string for a report, set at construction.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class PadNfcReportBean {
    private String c_type;

    public PadNfcReportBean(String c_type) {
        this.c_type = c_type;
    }
}
