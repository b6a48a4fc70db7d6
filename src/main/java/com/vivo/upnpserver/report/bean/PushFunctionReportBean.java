/*
 * Holds a function usage report: six caller strings, a stay_time duration and the chip type copied
 * from ReportConfig. Each field is written once in the constructor.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

import config.ReportConfig;

@Keep
public class PushFunctionReportBean {
    private String is_break;
    private String device_type;
    private String chip_type;
    private String function;
    private long stay_time;
    private String ent_from;
    private String c_type;
    private String qr_from;

    public PushFunctionReportBean(String is_break,
                                  String device_type,
                                  String function,
                                  long stay_time,
                                  String ent_from,
                                  String c_type,
                                  String qr_from) {
        this.is_break = is_break;
        this.device_type = device_type;
        this.chip_type = ReportConfig.chipType;
        this.function = function;
        // Integer division drops the remainder, so 61500 becomes 61 and any value under 1000
        // becomes 0.
        this.stay_time = stay_time / 1000;
        this.ent_from = ent_from;
        this.c_type = c_type;
        this.qr_from = qr_from;
    }
}
