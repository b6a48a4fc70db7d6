/*
 * Holds the scan_page and ent_from strings for a scan page report, both set at construction.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class ScanPageReportBean {
    private String scan_page;
    private String ent_from;

    public ScanPageReportBean(String scan_page, String ent_from) {
        this.scan_page = scan_page;
        this.ent_from = ent_from;
    }
}
