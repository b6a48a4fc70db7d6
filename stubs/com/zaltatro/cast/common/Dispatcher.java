// Stand-in for the ByteLink cast SDK common library (com.zaltatro.cast.common, vendor, not served):
// the SDK's threads: the main thread and one worker ("GardaLor") thread.
package com.zaltatro.cast.common;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public final class Dispatcher {
    private static final Dispatcher INSTANCE = new Dispatcher();
    private static volatile String compatibleConfig;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Handler workerHandler;

    private Dispatcher() {
    }

    public static Dispatcher getInstance() {
        return INSTANCE;
    }

    /** Which side ("source" or "sink") the compatible settings apply to. */
    public static void enableCompatibleConfig(String side) {
        compatibleConfig = side;
    }

    public void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public synchronized void runOnGardaLorThread(Runnable runnable) {
        if (workerHandler == null) {
            HandlerThread thread = new HandlerThread("GardaLor");
            thread.start();
            workerHandler = new Handler(thread.getLooper());
        }
        workerHandler.post(runnable);
    }
}
