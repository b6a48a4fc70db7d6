// Stand-in for the ByteLink cast SDK common library (com.zaltatro.cast.common, vendor, not served):
// the SDK's monitoring events; this stand-in sends them to the context's log only.
package com.zaltatro.cast.common;

import java.util.Map;

public class CastMonitor {
    /** The sender side's discovery events. */
    public class SourceMonitor {
        public void trackSsdpBrowseEvent(String event, Map<String, String> extras) {
            logger.i(event + " " + extras);
        }

        public void trackSsdpErrorEvent(String event, int errorCode, String errorMsg) {
            logger.i(event + " " + errorCode + " " + errorMsg);
        }
    }

    private final CastLogger logger;
    private final SourceMonitor sourceMonitor = new SourceMonitor();

    public CastMonitor(CastLogger logger) {
        this.logger = logger;
    }

    public void sendGardaLorAuthEvent(String result, int errorCode) {
        logger.i("auth " + result + " " + errorCode);
    }

    public SourceMonitor getSourceMonitor() {
        return sourceMonitor;
    }

    public void sendSourceEvent(String event, String value) {
        logger.i(event + "=" + value);
    }
}
