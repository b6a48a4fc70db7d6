/*
 * Event carrying screen status either as a parsed SourceStatusInfo or as a raw string; each
 * constructor sets only its own field and leaves the other null.
 */
package com.vivo.castsdk.sdk.common.eventbus;

import com.vivo.castsdk.sdk.common.gson.SourceStatusInfo;

public class ConfigScreenStatusEvent {
    public SourceStatusInfo mStatusInfo;
    public String statusInfo;

    public ConfigScreenStatusEvent(SourceStatusInfo info) {
        mStatusInfo = info;
    }

    public ConfigScreenStatusEvent(String status) {
        statusInfo = status;
    }
}
