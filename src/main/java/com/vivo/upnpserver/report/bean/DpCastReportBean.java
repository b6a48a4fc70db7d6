/*
 * Stores ctime divided by 1000 with truncation, so 2500 becomes 2.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class DpCastReportBean {
    private long ctime;

    public DpCastReportBean(long ctime) {
        this.ctime = ctime / 1000;
    }
}
