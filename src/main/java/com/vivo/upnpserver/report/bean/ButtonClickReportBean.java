/*
 * Carries a button name and a package string for a report event; @Keep keeps both.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class ButtonClickReportBean {

    private String button_name;
    private String pkg;

    public ButtonClickReportBean(String button_name, String pkg) {
        this.button_name = button_name;
        this.pkg = pkg;
    }
}
