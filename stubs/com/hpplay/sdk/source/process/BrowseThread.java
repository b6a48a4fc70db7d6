// Stand-in for the LeLink cast SDK (com.hpplay, vendor, not served): the SDK service's browse thread. Each browse()
// runs a pass of ZenlerenSdkManager over the receivers' addresses at once, and the thread runs one every few seconds
// after it, as a browse goes on finding the receivers, until stopBrowse() ends the thread.
package com.hpplay.sdk.source.process;

public class BrowseThread extends Thread {
    private static final long REPEAT_MS = 3000;
    private final boolean fromNet;
    private final boolean again;
    private boolean requested;
    private volatile boolean stopped;

    public BrowseThread(boolean fromNet, boolean again) {
        super("lelink-browse");
        this.fromNet = fromNet;
        this.again = again;
        setDaemon(true);
    }

    public synchronized void browse() {
        requested = true;
        notifyAll();
    }

    public synchronized void stopBrowse() {
        stopped = true;
        notifyAll();
    }

    @Override
    public void run() {
        while (true) {
            synchronized (this) {
                while (!requested && !stopped) {
                    try {
                        wait(REPEAT_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                    requested = true;
                }
                if (stopped) {
                    return;
                }
                requested = false;
            }
            ZenlerenSdkManager.getInstance().browseOnce();
        }
    }
}
