/*
 * Carries a switch status and its switch name as two strings for a report, both set once in the
 * constructor.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class SwitchStatusSEReportBean {

    private String switch_status;  // 开关状态
    private String switch_name;


    public SwitchStatusSEReportBean(String switch_status, String switch_name) {
        this.switch_status = switch_status;
        this.switch_name = switch_name;
    }
}
