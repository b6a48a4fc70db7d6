/*
 * Holds the result of a connection attempt for a report event: protocol type, entry source,
 * result, result message, chip type, success link and QR source. Unlike CancelConnectResultBean,
 * the chip type here comes from the caller and is not read from ReportConfig.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class ConnectResultReportBean {

    private String protocol_type;
    private String ent_from;
    private String shot_result;
    private String result_msg;
    private String chip_type;
    private String succ_link;
    private String qr_from;

    public ConnectResultReportBean(String protocol_type, String ent_from, String shot_result, String result_msg, String chip_type, String succ_link,
                                   String qr_from) {
        this.protocol_type = protocol_type;
        this.ent_from = ent_from;
        this.shot_result = shot_result;
        this.result_msg = result_msg;
        this.chip_type = chip_type;
        this.succ_link = succ_link;
        this.qr_from = qr_from;
    }
}
