/*
 * Holds one pic_type string for a report event; @Keep keeps the field.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class ImageTypeReportBean {

    private String pic_type;

    public ImageTypeReportBean(String pic_type) {
        this.pic_type = pic_type;
    }
}
