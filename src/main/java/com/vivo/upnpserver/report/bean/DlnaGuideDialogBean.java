/*
 * Holds a single source string for a report event; @Keep keeps it.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class DlnaGuideDialogBean {

    private String from;

    public DlnaGuideDialogBean(String from) {
        this.from = from;
    }
}
