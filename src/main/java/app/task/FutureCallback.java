package app.task;

import java.util.concurrent.Future;

/**
 * When used with TaskExecutor, it is called on the pool thread that ran the task, right after the
 * result is stored.
 */
public interface FutureCallback<T> {

    /**
     * 监听执行线程执行完毕
     * @param future 返回值
     */
    void onComplete(Future<T> future);
}
