/*
 * Carries result and result_msg strings for a report event; each is stored as given, and @Keep
 * keeps both.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class ZenlerenScanResultBean {

    private String result;
    private String result_msg;

    public ZenlerenScanResultBean(String result, String result_msg) {
        this.result = result;
        this.result_msg = result_msg;
    }
}
