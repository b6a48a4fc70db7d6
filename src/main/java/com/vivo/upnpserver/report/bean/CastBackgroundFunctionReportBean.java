/*
 * Stores stay_time divided by 1000 with truncation; for example, 999 becomes 0.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class CastBackgroundFunctionReportBean {
    private long stay_time;

    public CastBackgroundFunctionReportBean(long stay_time) {
        this.stay_time = stay_time / 1000;
    }
}
