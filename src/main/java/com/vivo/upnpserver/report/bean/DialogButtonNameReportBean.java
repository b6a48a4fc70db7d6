/*
 * Carries pop_name and button_name strings for a report event; @Keep keeps both fields.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class DialogButtonNameReportBean {

    private String pop_name;
    private String button_name;

    public DialogButtonNameReportBean(String pop_name, String button_name) {
        this.pop_name = pop_name;
        this.button_name = button_name;
    }
}
