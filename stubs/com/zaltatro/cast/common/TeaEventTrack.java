// Stand-in for the ByteLink cast SDK common library (com.zaltatro.cast.common, vendor, not served):
// the SDK's analytics events; this stand-in sends them to the context's log only.
package com.zaltatro.cast.common;

import java.util.Map;

public class TeaEventTrack {
    public static final String BYTECASTSDK_INDICATOR_AUTH = "bytecastsdk_indicator_auth";
    public static final String BYTECASTSDK_INDICATOR_AUTH_TIME = "bytecastsdk_indicator_auth_time";

    public boolean isSource;
    private final CastLogger logger;

    public TeaEventTrack(CastLogger logger) {
        this.logger = logger;
    }

    public void trackSourceEvent(String event, Map<String, String> params) {
        logger.i(event + " " + params);
    }
}
