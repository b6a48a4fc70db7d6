/*
 * Holds an error report for a standard screen-cast failure as nine strings: error code and info,
 * connection details, and the ent_from, failed_step, fail_reason and fail_type values. Every field
 * is set once by the constructor.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

/**
 * 标准投屏出错时上报
 */
@Keep
public class MiracastConnectErrorInfoBean {

    private String type;
    private String errorno;
    private String info;
    private String connect_type;
    private String device_name;
    private String ent_from;
    private String failed_step;
    private String fail_reason;
    private String fail_type;

    /**
     * Parameter order matches field order one to one; because every argument is a String, callers
     * must keep that order themselves, and a mix-up of fail_reason and fail_type still compiles.
     */
    public MiracastConnectErrorInfoBean(String type,
                                        String errorno,
                                        String info,
                                        String connect_type,
                                        String device_name,
                                        String ent_from,
                                        String failed_step,
                                        String fail_reason,
                                        String fail_type) {
        this.type = type;
        this.errorno = errorno;
        this.info = info;
        this.connect_type = connect_type;
        this.device_name = device_name;
        this.ent_from = ent_from;
        this.failed_step = failed_step;
        this.fail_reason = fail_reason;
        this.fail_type = fail_type;
    }
}
