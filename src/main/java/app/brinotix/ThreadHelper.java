/*
 * Lazily creates process-wide threading objects under the class lock: a Handler on the main
 * looper, a dedicated HandlerThread with a Handler on its looper, and a scheduled pool of 16
 * threads. post sends work to the worker thread. init must run before post, because workerHandler
 * is null until then and post would throw NullPointerException. Repeated init calls create nothing
 * new.
 */
package app.brinotix;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class ThreadHelper {
    private static Handler mainHandler = null;
    private static HandlerThread workerThread = null;
    private static Handler workerHandler = null;
    private static ScheduledExecutorService scheduledExecutor = null;

    public static Handler getWorkerHandler() {
        return workerHandler;
    }

    public synchronized static void init() {
        if(mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }

        if (workerThread == null) {
            workerThread = new HandlerThread("Car-HeavyWorkerThread");//重操作线程
            workerThread.start();
        }

        // This comes after the thread is started because HandlerThread.getLooper waits for a
        // started thread to prepare its looper but returns null for a thread that was never
        // started.
        if (workerHandler == null) {
            workerHandler = new Handler(workerThread.getLooper());
        }

        if(scheduledExecutor == null) {
            scheduledExecutor = Executors.newScheduledThreadPool(16);//默认16线程
        }
    }
    /**
     * Not synchronized. It depends on init having already finished on some thread.
     */
    public static void post(Runnable runnable) {
        workerHandler.post(runnable);
    }
}
