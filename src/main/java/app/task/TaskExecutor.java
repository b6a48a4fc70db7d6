/*
 * Runs Task objects on a bounded thread pool and hands back a Future at once. Each submission is
 * wrapped in a TaskFuture whose run method calls task.call() on a pool thread, stores the value,
 * and then calls the optional FutureCallback on that same pool thread. getMainHandler gives a
 * Handler bound to the main Looper, which a callback can use to post work to the UI thread;
 * submission itself does not use it.
 */
package app.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
        //      默认初始线程数-4 最大数 32      存活时间    阻塞任务队列
        private final Executor executor = new ThreadPoolExecutor(4,32,10, TimeUnit.SECONDS,
                        new LinkedBlockingQueue<Runnable>(10),new ThreadPoolExecutor.DiscardOldestPolicy());
        /**
         * Static, so one Handler is shared by every TaskExecutor instance once the first call has
         * created it.
         */
        private static volatile Handler mainHandler;

        public Executor getExecutor() {
                return executor;
        }

        public Handler getMainHandler() {
                if (mainHandler == null) {
                        mainHandler = new Handler(Looper.getMainLooper());
                }
                return mainHandler;
        }

        public <T> Future<T> submit(Task<T> task){
                // A null callback makes run skip the notification, leaving only the returned
                // Future.
                return submitWithCallback(task,null);
        }

        public <T> Future<T> submitWithCallback(Task<T> task,FutureCallback<T> callback){
                TaskFuture<T> future = new TaskFuture<>(task,callback);
                // execute returns before the task runs, so the Future usually comes back before
                // any result is stored.
                executor.execute(future);
                return future;
        }

        /**
         * call takes no arguments and declares no checked exception; an unchecked exception thrown
         * from it ends run before the callback is reached.
         */
        public interface Task<T>{
                T call();
        }

        //      包装类
        private class TaskFuture<T> implements Runnable,Future<T>{
                private Task<T> task;
                private FutureCallback<T> callback;
                private T result;

                TaskFuture(Task<T> task, FutureCallback<T> callback){
                        this.task = task;
                        this.callback = callback;
                }
                @Override
                public boolean cancel(boolean mayInterruptIfRunning) {
                        return false;
                }
                @Override
                public boolean isCancelled() {
                        return false;
                }
                @Override
                public boolean isDone() {
                        return false;
                }
                @Override
                public T get() {
                        return result;
                }
                @Override
                public T get(long timeout, TimeUnit unit) {
                        return result;
                }
                @Override
                public void run() {
                        // The result is stored before the callback, so get() called inside
                        // onComplete sees this value.
                        result = task.call();
                        if (callback!=null){
                                // The callback runs on the pool thread and is handed the wrapper
                                // itself, not the bare result.
                                callback.onComplete(this);
                        }
                }
        }



}
