/*
 * Runs tasks on one static thread pool shared by all callers, with a core size of one thread per
 * available processor.
 */
package app.ui;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BackgroundExecutor {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final TimeUnit KEEP_ALIVE_UNIT = TimeUnit.SECONDS;
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue();
    /**
     * The queue is unbounded, so once the core threads are busy, new tasks wait in the queue; the
     * pool never grows beyond CPU_COUNT threads toward its CPU_COUNT * 2 maximum.
     */
    private static final ExecutorService executor = new ThreadPoolExecutor(CPU_COUNT, CPU_COUNT * 2, 60L, KEEP_ALIVE_UNIT, workQueue);

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
