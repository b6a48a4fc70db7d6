/*
 * Holds a failure reason, disconnect source, protocol type and time for a report event.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class DisconnectFromReportBean {

    private String fail_rea;
    private String disconnect_from;
    private String protocol_type;
    private long time;

    public DisconnectFromReportBean(String fail_rea, String disconnect_from, String protocol_type, long time) {
        this.fail_rea = fail_rea;
        this.disconnect_from = disconnect_from;
        this.protocol_type = protocol_type;

        // Integer division truncates, so a time of 3500 is stored as 3.
        this.time = time / 1000;
    }
}
