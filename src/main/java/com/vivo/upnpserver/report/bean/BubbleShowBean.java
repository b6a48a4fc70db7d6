/*
 * Holds a bubble name for a report event; @Keep keeps the field.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class BubbleShowBean {

    private String bub_name;

    public BubbleShowBean(String bub_name) {
        this.bub_name = bub_name;
    }
}
