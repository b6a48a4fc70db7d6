/*
 * Records one switch's name and state together with the page and class name it belongs to, all
 * four strings set once by the constructor.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class SwitchStatusPageReportBean {
    private String switch_name; // 开关名称
    private String switch_state;   // 开关状态


    private String page;           // 页面
    private String class_name;      // 类名
    public SwitchStatusPageReportBean(String switch_name, String switch_state, String page, String class_name) {
        this.switch_name = switch_name;
        this.switch_state = switch_state;
        this.page = page;
        this.class_name = class_name;
    }
}
