// Stand-in for com.evrebex.maxhub.common.Logger (MaxHub SDK, not served): the switch for its file log
// sink. This stand-in keeps no log files, so the switch is only remembered.
package com.evrebex.maxhub.common;

public final class Logger {
    private static volatile boolean fileSinkEnabled;

    private Logger() {
    }

    public static void setFileSinkEnable(boolean enable) {
        fileSinkEnabled = enable;
    }
}
