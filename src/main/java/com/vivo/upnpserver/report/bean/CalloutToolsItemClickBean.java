/*
 * Holds one click type string for a report event; @Keep keeps the field.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class CalloutToolsItemClickBean {

    private String click_type;

    public CalloutToolsItemClickBean(String click_type) {
        this.click_type = click_type;
    }
}
