/*
 * Holds one button name for a report event; @Keep keeps the field.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class ButtonNameReportBean {

    private String button_name;

    public ButtonNameReportBean(String button_name) {
        this.button_name = button_name;
    }
}
