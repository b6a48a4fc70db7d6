/*
 * Holds a privacy page trigger report with device type and trigger page from the caller, plus the
 * chip type from ReportConfig.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

import config.ReportConfig;

/**
 * 隐私政策页面触发时上报
 */
@Keep
public class PrivacyTriggerPageBean {
    private String chip_type;
    private String device_type;
    private String trigger_page;

    public PrivacyTriggerPageBean(String device_type, String trigger_page) {
        this.device_type = device_type;
        // Copied when the bean is built.
        this.chip_type = ReportConfig.chipType;
        this.trigger_page = trigger_page;
    }
}
