/*
 * Holds a single menu name string for a menu click report, set once in the constructor.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

/**
 * 主页面菜单栏被点击时上报
 */
@Keep
public class MainMenuClickBean {
    private String menu_name;

    public MainMenuClickBean(String menu_name) {
        this.menu_name = menu_name;
    }
}
