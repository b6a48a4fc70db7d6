/*
 * Holds a single source string for a report event; @Keep keeps the field.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class AppStartBean {

    private String from;

    public AppStartBean(String from) {
        this.from = from;
    }

}
