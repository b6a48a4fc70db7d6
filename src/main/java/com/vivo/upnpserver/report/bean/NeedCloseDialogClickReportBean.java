/*
 * Holds the bname and pname strings for a dialog button click report, both set once.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

/**
 * 提示关闭的弹窗按钮点击信息
 */
@Keep
public class NeedCloseDialogClickReportBean {
    private String bname;
    private String pname;

    public NeedCloseDialogClickReportBean(String bname, String pname) {
        this.bname = bname;
        this.pname = pname;
    }
}
