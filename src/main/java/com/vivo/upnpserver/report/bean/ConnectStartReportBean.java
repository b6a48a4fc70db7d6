/*
 * Holds the start of a connection attempt for a report event: protocol type, entry source, chip
 * type, time, trigger link and QR source. Every value is a string stored as given, with chip type
 * taken from the caller.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class ConnectStartReportBean {

    private String protocol_type;
    private String ent_from;
    private String chip_type;
    private String time;
    private String trigger_link;
    private String qr_from;

    public ConnectStartReportBean(String protocol_type, String ent_from, String chip_type, String time, String trigger_link, String qr_from) {
        this.protocol_type = protocol_type;
        this.ent_from = ent_from;
        this.chip_type = chip_type;
        this.time = time;
        this.trigger_link = trigger_link;
        this.qr_from = qr_from;
    }
}
