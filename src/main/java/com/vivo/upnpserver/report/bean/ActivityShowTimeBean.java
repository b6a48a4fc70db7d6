/*
 * Carries a page name and a time string for a report event; @Keep preserves both fields.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class ActivityShowTimeBean {

    private String page_name;
    private String time;

    public ActivityShowTimeBean(String page_name, String time) {
        this.page_name = page_name;
        this.time = time;
    }
}
