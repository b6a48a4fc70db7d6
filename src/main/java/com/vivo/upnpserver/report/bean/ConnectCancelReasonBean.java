/*
 * Holds protocol type, entry source and reason strings for a report event, each stored unchanged.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class ConnectCancelReasonBean {

    private String protocol_type;
    private String ent_from;
    private String reason;

    public ConnectCancelReasonBean(String protocol_type, String ent_from, String reason) {
        this.protocol_type = protocol_type;
        this.ent_from = ent_from;
        this.reason = reason;
    }
}
