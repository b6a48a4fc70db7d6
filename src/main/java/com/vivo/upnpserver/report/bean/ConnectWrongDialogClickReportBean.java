/*
 * Carries bname and pname strings for a report event; @Keep keeps both fields from shrinking.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class ConnectWrongDialogClickReportBean {

    private String bname;
    private String pname;

    public ConnectWrongDialogClickReportBean(String bname, String pname) {
        this.bname = bname;
        this.pname = pname;
    }
}
