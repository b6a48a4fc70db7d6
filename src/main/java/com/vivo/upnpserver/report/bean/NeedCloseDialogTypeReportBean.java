/*
 * Holds one pname string for a dialog display report, set in the constructor.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

/**
 * 提示关闭的弹窗展示上报
 */
@Keep
public class NeedCloseDialogTypeReportBean {
    private String pname;

    public NeedCloseDialogTypeReportBean(String pname) {
        this.pname = pname;
    }
}
