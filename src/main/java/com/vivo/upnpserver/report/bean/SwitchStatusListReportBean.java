/*
 * Pairs two switch-state strings for a report, one for the service switches and one for the
 * message handoff switch, both set only by the constructor.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class SwitchStatusListReportBean {
    private String switch_info; // 服务开关状态
    private String msg_handoff_switch_info;

    public SwitchStatusListReportBean(String switch_info, String msg_handoff_switch_info) {
        this.switch_info = switch_info;
        this.msg_handoff_switch_info = msg_handoff_switch_info;
    }

}
