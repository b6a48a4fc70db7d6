/*
 * Holds an error report of six strings, each written once by the constructor.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

/**
 * 异常信息上报类
 */
@Keep
public class MirrorScreenErrorInfoBean {
    private String type;
    private String errorno;
    private String info;
    private String device_name;
    private String ent_from;
    private String c_type;

    /**
     * c_type is the fifth parameter and ent_from the last, the reverse of the field order, so
     * callers must follow this signature rather than the field list.
     */
    public MirrorScreenErrorInfoBean(String type, String errorno, String info, String device_name, String c_type, String ent_from) {
        this.type = type;
        this.errorno = errorno;
        this.info = info;
        this.device_name = device_name;
        this.ent_from = ent_from;
        this.c_type = c_type;
    }
}
