/*
 * Holds a single pname string for a report event; @Keep keeps it.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class ConnectWrongDialogTypeReportBean {

    private String pname;

    public ConnectWrongDialogTypeReportBean(String pname) {
        this.pname = pname;
    }
}
