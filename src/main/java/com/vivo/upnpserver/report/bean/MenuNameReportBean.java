/*
 * Holds one menu name string for a report; it has the same shape as MainMenuClickBean.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

/**
 * menu
 */
@Keep
public class MenuNameReportBean {
    private String menu_name;

    public MenuNameReportBean(String menu_name) {
        this.menu_name = menu_name;
    }
}
