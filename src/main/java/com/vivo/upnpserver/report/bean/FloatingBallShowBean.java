/*
 * Holds a single source string for a report event; @Keep keeps it.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class FloatingBallShowBean {

    private String from;

    public FloatingBallShowBean(String from) {
        this.from = from;
    }
}
