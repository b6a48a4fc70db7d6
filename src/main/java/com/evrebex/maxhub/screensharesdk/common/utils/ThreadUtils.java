/*
 * Tasks go to one of three static executors. The cached pool runs short jobs at once. One
 * scheduled thread runs its tasks one at a time, in delay order. A second scheduled thread only
 * waits out a delay before handing the task on to the cached pool. Each Task keeps its latest
 * Future, so cancel can interrupt whichever stage the task is in.
 */
package com.evrebex.maxhub.screensharesdk.common.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Background tasks of the screen share: a cached pool for short jobs, one thread for work that
 * must run in order, each optionally after a delay. A cancelled task runs no further callbacks.
 */
public final class ThreadUtils {
    private static final ExecutorService CACHED = Executors.newCachedThreadPool();
    private static final ScheduledExecutorService SINGLE = Executors.newSingleThreadScheduledExecutor();
    private static final ScheduledExecutorService DELAY = Executors.newSingleThreadScheduledExecutor();

    private ThreadUtils() {
    }

    /**
     * Subclasses do the work in doInBackground. run then calls at most one of onSuccess or onFail,
     * and neither once cancelled. cancel calls onCancel on the cancelling thread.
     */
    public abstract static class Task<T> implements Runnable {
        private volatile boolean cancelled;
        private volatile Future<?> future;
        private int priority = Thread.NORM_PRIORITY;

        public abstract T doInBackground() throws Throwable;

        public abstract void onSuccess(T result);

        public abstract void onCancel();

        public abstract void onFail(Throwable t);

        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            // Every run sets the priority, NORM_PRIORITY by default, so a reused pool thread never
            // keeps the previous task's priority.
            Thread.currentThread().setPriority(priority);
            try {
                T result = doInBackground();
                if (!cancelled) {
                    onSuccess(result);
                }
            } catch (Throwable t) {
                if (!cancelled) {
                    onFail(t);
                }
            }
        }

        public void cancel() {
            if (cancelled) {
                return;
            }
            // The flag is set before the interrupt, so a run that ends after this line skips its
            // result callbacks.
            cancelled = true;
            Future<?> f = future;
            if (f != null) {
                f.cancel(true);
            }
            onCancel();
        }

        public boolean isCanceled() {
            return cancelled;
        }
    }

    public static <T> void executeByCached(Task<T> task) {
        task.future = CACHED.submit(task);
    }

    /** Runs the task on the cached pool after the delay, at the given thread priority. */
    public static <T> void executeByCachedWithDelay(final Task<T> task, long delay, TimeUnit unit, int priority) {
        // The priority is clamped to the thread limits: 12 becomes Thread.MAX_PRIORITY (10), and 0
        // becomes Thread.MIN_PRIORITY (1).
        task.priority = Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority));
        task.future = DELAY.schedule(new Runnable() {
            @Override
            public void run() {
                if (!task.cancelled) {
                    // The pool's Future replaces the delay's Future, so a cancel after the delay
                    // interrupts the running task itself.
                    task.future = CACHED.submit(task);
                }
            }
        }, delay, unit);
    }

    public static <T> void executeBySingleWithDelay(Task<T> task, long delay, TimeUnit unit) {
        task.future = SINGLE.schedule(task, delay, unit);
    }
}
