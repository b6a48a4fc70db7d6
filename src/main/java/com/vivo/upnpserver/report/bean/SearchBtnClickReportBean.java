/*
 * Holds one bname string for a search button click report.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class SearchBtnClickReportBean {
    private String bname;

    public SearchBtnClickReportBean(String bname) {
        this.bname = bname;
    }
}
