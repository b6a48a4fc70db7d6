/*
 * Holds a connection error report of six strings, all set by the constructor and not changed
 * afterwards.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

/**
 * 共享投屏连接出错时上报
 */
@Keep
public class MirrorConnectErrorInfoBean {

    private String type;
    private String errorno;
    private String info;
    private String connect_type;
    private String device_name;
    private String ent_from;

    /**
     * Parameter order follows field order, with type first and ent_from last; since all six are
     * strings, a misordered call still compiles.
     */
    public MirrorConnectErrorInfoBean(String type,
                                      String errorno,
                                      String info,
                                      String connect_type,
                                      String device_name,
                                      String ent_from) {
        this.type = type;
        this.errorno = errorno;
        this.info = info;
        this.connect_type = connect_type;
        this.device_name = device_name;
        this.ent_from = ent_from;
    }
}
