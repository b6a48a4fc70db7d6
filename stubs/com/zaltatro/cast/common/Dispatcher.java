// Stand-in for the ByteLink cast SDK common library (com.zaltatro.cast.common, vendor, not served):
// the SDK's threads: the main thread, one worker ("GardaLor") thread and named repeating tasks.
package com.zaltatro.cast.common;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class Dispatcher {
    private static final Dispatcher INSTANCE = new Dispatcher();
    private static volatile String compatibleConfig;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Handler workerHandler;
    private final Map<String, ScheduledExecutorService> schedules = new HashMap<>();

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
        workerHandler().post(runnable);
    }

    public synchronized Looper getGardaLorThreadLooper() {
        return workerHandler().getLooper();
    }

    private Handler workerHandler() {
        if (workerHandler == null) {
            HandlerThread thread = new HandlerThread("GardaLor");
            thread.start();
            workerHandler = new Handler(thread.getLooper());
        }
        return workerHandler;
    }

    /** Runs the task every periodSeconds after delaySeconds, on a thread of its own under this name. */
    public synchronized void schedule(String name, Runnable task, long periodSeconds, long delaySeconds) {
        ScheduledExecutorService service = schedules.get(name);
        if (service == null) {
            service = Executors.newSingleThreadScheduledExecutor(r -> new Thread(r, name));
            schedules.put(name, service);
        }
        service.scheduleAtFixedRate(task, delaySeconds, periodSeconds, TimeUnit.SECONDS);
    }

    /** Ends the tasks scheduled under this name. */
    public synchronized void shutdownScheduleService(String name) {
        ScheduledExecutorService service = schedules.remove(name);
        if (service != null) {
            service.shutdown();
        }
    }
}
