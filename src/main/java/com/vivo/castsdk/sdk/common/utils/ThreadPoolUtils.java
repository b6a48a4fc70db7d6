package com.vivo.castsdk.sdk.common.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Shared threads of the cast SDK: a pool for background work (long loops such as decoders and
 * senders run there too, so the pool grows as needed), a background looper thread for delayed
 * and handler work, and the main thread. release() stops the pool and the looper thread; the
 * next call starts new ones.
 */
public final class ThreadPoolUtils {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static ExecutorService sExecutor;
    private static HandlerThread sBgThread;
    private static Handler sBgHandler;

    private ThreadPoolUtils() {
    }

    private static synchronized ExecutorService executor() {
        if (sExecutor == null || sExecutor.isShutdown()) {
            sExecutor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "CastSdkPool");
                t.setDaemon(true);
                return t;
            });
        }
        return sExecutor;
    }

    public static synchronized Handler getBGThreadHandler() {
        if (sBgHandler == null) {
            sBgThread = new HandlerThread("CastSdkBG");
            sBgThread.start();
            sBgHandler = new Handler(sBgThread.getLooper());
        }
        return sBgHandler;
    }

    public static Future<?> postOnBackgroundThread(Runnable runnable) {
        return executor().submit(runnable);
    }

    /** Runs the runnable on the pool after the delay. */
    public static void postOnBackgroundThread(Runnable runnable, long delayMillis) {
        getBGThreadHandler().postDelayed(() -> postOnBackgroundThread(runnable), delayMillis);
    }

    public static void postOnMainThread(Runnable runnable) {
        MAIN_HANDLER.post(runnable);
    }

    public static void postOnMainThread(Runnable runnable, long delayMillis) {
        MAIN_HANDLER.postDelayed(runnable, delayMillis);
    }

    public static synchronized void release() {
        if (sExecutor != null) {
            sExecutor.shutdownNow();
            sExecutor = null;
        }
        if (sBgThread != null) {
            sBgThread.quitSafely();
            sBgThread = null;
            sBgHandler = null;
        }
    }
}
