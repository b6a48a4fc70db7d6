/*
 * Holds a scan result report of three strings (result, result_msg and protocol_type), each passed
 * in the order declared.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class ScanResultReportBean {
    private String result;
    private String result_msg;
    private String protocol_type;

    public ScanResultReportBean(String result, String result_msg, String protocol_type) {
        this.result = result;
        this.result_msg = result_msg;
        this.protocol_type = protocol_type;
    }
}
