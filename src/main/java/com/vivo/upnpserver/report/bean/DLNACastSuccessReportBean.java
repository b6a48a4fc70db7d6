/*
 * Holds success number, device name and entry source strings for a DLNA cast report event; each is
 * stored unchanged.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class DLNACastSuccessReportBean {

    private String succno;
    private String device_name;
    private String ent_from;

    public DLNACastSuccessReportBean(String succno, String device_name, String ent_from) {
        this.succno = succno;
        this.device_name = device_name;
        this.ent_from = ent_from;
    }
}
