/*
 * Holds one pop_name string for a report event; @Keep keeps the field.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class DialogNameReportBean {

    private String pop_name;

    public DialogNameReportBean(String pop_name) {
        this.pop_name = pop_name;
    }
}
