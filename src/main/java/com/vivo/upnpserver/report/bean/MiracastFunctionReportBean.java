/*
 * Holds one duration for a function report.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

/**
 * 标准投屏功能上报
 */
@Keep
public class MiracastFunctionReportBean {

    private long stay_time;

    public MiracastFunctionReportBean(long stay_time) {
        // Integer division truncates, so 2500 becomes 2 and 999 becomes 0.
        this.stay_time = stay_time / 1000;
    }
}
