/*
 * Holds four strings for a switch-button click report; the constructor is the only place the
 * private fields are set, and the class has no getters.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

/**
 * 主页面开关设备时点击开关按钮上报实体类
 */
@Keep
public class MainActivitySwitchClickBean {
    private String switch_name;
    private String switch_state;
    private String page;
    private String class_name;

    public MainActivitySwitchClickBean(String switch_name, String switch_state, String page, String class_name) {
        this.switch_name = switch_name;
        this.switch_state = switch_state;
        this.page = page;
        this.class_name = class_name;
    }
}
