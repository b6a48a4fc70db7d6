/*
 * Holds a capture connect outcome for a report event: state, device type, error number, source
 * strings and a connect time. Every string is stored as given.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class CaptureConnectResultBean {

    private String state;
    private String device_type;
    private long connect_time;
    private String errorno;
    private String from;
    private String ent_from;
    private String qr_from;

    public CaptureConnectResultBean(String state, String device_type, long connect_time, String errorno, String from,
                                    String ent_from, String qr_from) {
        this.state = state;
        this.device_type = device_type;
        // Integer division truncates, so 1999 becomes 1 and any value under 1000 becomes 0.
        this.connect_time = connect_time / 1000;
        this.errorno = errorno;
        this.from = from;
        this.ent_from = ent_from;
        this.qr_from = qr_from;
    }
}
