// Stand-in for the ByteLink SDK's copy of the CyberLink UPnP library (linkcommon.cybergarage, vendor, not served):
// a plain pause.
package com.zaltatro.cast.linkcommon.cybergarage.util;

public final class TimerUtil {
    private TimerUtil() {
    }

    public static void waitTime(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
