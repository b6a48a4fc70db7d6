/*
 * Holds a single file_type string for a preview report, fixed at construction.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class PreviewMediaTypeReportBean {
    private String file_type;

    public PreviewMediaTypeReportBean(String file_type) {
        this.file_type = file_type;
    }
}
