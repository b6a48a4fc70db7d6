/*
 * Holds the name of a clicked permission dialog button, set once in the constructor.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class PermissionDialogBtnClickReportBean {
    private String bname;

    public PermissionDialogBtnClickReportBean(String bname) {
        this.bname = bname;
    }
}
