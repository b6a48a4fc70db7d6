/*
 * Holds one page name string for a report event; @Keep keeps the field.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class InstrumentReportBean {

    private String page_name;

    public InstrumentReportBean(String page_name) {
        this.page_name = page_name;
    }
}
