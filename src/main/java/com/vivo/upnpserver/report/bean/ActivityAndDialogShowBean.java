/*
 * Holds a page name for a report event; @Keep stops shrinking from removing its field.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class ActivityAndDialogShowBean {

    private String page_name;

    public ActivityAndDialogShowBean(String page_name) {
        this.page_name = page_name;
    }
}
