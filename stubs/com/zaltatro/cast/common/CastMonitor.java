// Stand-in for the ByteLink cast SDK common library (com.zaltatro.cast.common, vendor, not served):
// the SDK's monitoring events; this stand-in sends them to the context's log only.
package com.zaltatro.cast.common;

public class CastMonitor {
    private final CastLogger logger;

    public CastMonitor(CastLogger logger) {
        this.logger = logger;
    }

    public void sendGardaLorAuthEvent(String result, int errorCode) {
        logger.i("auth " + result + " " + errorCode);
    }

    public void sendSourceEvent(String event, String value) {
        logger.i(event + "=" + value);
    }
}
