/*
 * Stores the given time divided by 1000 with truncation, so 2500 becomes 2.
 */
package com.vivo.upnpserver.report.bean;

import androidx.annotation.Keep;

@Keep
public class CalloutToolsDurationBean {

    private long time;

    public CalloutToolsDurationBean(long time) {
        this.time = (time / 1000);
    }
}
