// Stand-in for the ByteLink SDK's copy of the CyberLink UPnP library (linkcommon.cybergarage, vendor, not served):
// a task with a thread of its own; run() does nothing unless a subclass gives it work.
package com.zaltatro.cast.linkcommon.cybergarage.util;

public class ThreadCore implements Runnable {
    private Thread thread;

    public void start() {
        if (thread == null) {
            thread = new Thread(this, getClass().getSimpleName());
            thread.start();
        }
    }

    public void stop() {
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    @Override
    public void run() {
    }
}
