/*
 * Lazily creates a single background handler thread for the process and posts runnables to its
 * looper. Work posted from any caller therefore runs one item at a time, in posting order, off the
 * calling thread.
 */
package velnotro.util;

import android.os.Handler;
import android.os.HandlerThread;

public class WorkerHandler {
    private static Handler handler;
    private static WorkerHandler instance;
    private static HandlerThread workerThread;

    private WorkerHandler() {
        HandlerThread handlerThread = new HandlerThread("Car-SDKWorkerThread");
        workerThread = handlerThread;
        // A HandlerThread's looper exists only after start, so the thread is started before the
        // Handler is built on it.
        handlerThread.start();
        handler = new Handler(workerThread.getLooper());
    }

    public static WorkerHandler getInstance() {
        // The check, lock and second check make sure concurrent first calls create only one worker
        // thread.
        if (instance == null) {
            synchronized (WorkerHandler.class) {
                if (instance == null) {
                    instance = new WorkerHandler();
                }
            }
        }

        return instance;
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }
}
