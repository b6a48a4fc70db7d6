/*
 * Wraps a single switch status string for a route report, set only by the constructor.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class SwitchStatusRouteReportBean {


    private String switch_status;  // 开关状态

    public SwitchStatusRouteReportBean(String switch_status) {
        this.switch_status = switch_status;
    }
}
