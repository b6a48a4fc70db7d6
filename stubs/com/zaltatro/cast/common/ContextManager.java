// Stand-in for the ByteLink cast SDK common library (com.zaltatro.cast.common, vendor, not served):
// one logger, monitor and event track per named cast context.
package com.zaltatro.cast.common;

public final class ContextManager {
    public static class CastContext {
        final String name;
        final CastLogger logger;
        final CastMonitor monitor;
        final TeaEventTrack eventTrack;

        public CastContext(String name) {
            this.name = name;
            logger = new CastLogger(name);
            monitor = new CastMonitor(logger);
            eventTrack = new TeaEventTrack(logger);
        }
    }

    private ContextManager() {
    }

    public static CastLogger getLogger(CastContext context) {
        return context.logger;
    }

    public static CastMonitor getMonitor(CastContext context) {
        return context.monitor;
    }

    public static TeaEventTrack getTeaEventTrack(CastContext context) {
        return context.eventTrack;
    }
}
