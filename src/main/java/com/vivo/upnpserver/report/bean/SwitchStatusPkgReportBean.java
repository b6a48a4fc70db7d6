/*
 * Links an app package name to a switch status string for a report, both fixed by the constructor.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class SwitchStatusPkgReportBean {
    private String pkg;       // 应用包名
    private String switch_status;   // 开关状态


    public SwitchStatusPkgReportBean(String pkg, String switch_status) {
        this.pkg = pkg;
        this.switch_status = switch_status;
    }
}
