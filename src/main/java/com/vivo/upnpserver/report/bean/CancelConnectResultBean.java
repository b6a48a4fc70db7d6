/*
 * Holds protocol type, result and result message for a report event. chip_type is read from the
 * shared ReportConfig when the object is built, so a later change to chipType does not reach an
 * object that already exists.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

import config.ReportConfig;

@Keep
public class CancelConnectResultBean {

    private String protocol_type;
    private String chip_type;
    private String result;
    private String result_msg;

    public CancelConnectResultBean(String protocol_type, String result, String result_msg) {
        this.protocol_type = protocol_type;
        this.chip_type = ReportConfig.chipType;
        this.result = result;
        this.result_msg = result_msg;
    }
}
