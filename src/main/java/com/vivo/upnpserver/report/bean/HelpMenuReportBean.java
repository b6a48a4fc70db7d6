/*
 * Holds one tip_name string for a report event; @Keep keeps the field.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class HelpMenuReportBean {

    private String tip_name;

    public HelpMenuReportBean(String tip_name) {
        this.tip_name = tip_name;
    }
}
