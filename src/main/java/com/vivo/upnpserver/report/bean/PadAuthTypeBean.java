/*
 * Holds one c_type string for a report, written only by its constructor.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

/**
 * padAuth页面点击next的时候上报实体类
 */
@Keep
public class PadAuthTypeBean {
    private String c_type;

    public PadAuthTypeBean(String c_type) {
        this.c_type = c_type;
    }
}
