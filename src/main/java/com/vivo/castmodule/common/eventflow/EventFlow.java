/*
 * Runs a queue of Runnables one after another, each posted to a Handler with an optional delay, so
 * a chain can move between the main thread and a lazily started worker thread. Callers add steps
 * with then() and trigger them with start(). next() pops one Event and posts it, and only that
 * posted wrapper calls next() again, so a step never starts before the previous one has returned.
 * The current handler is shared state carried from step to step. Once the queue drains, the worker
 * thread is shut down unless retain was set.
 */
package com.vivo.castmodule.common.eventflow;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.LinkedList;
import java.util.UUID;

/**
 * @Description 事件流程链式调用，合并多个 handler 嵌套带来的麻烦，
 *              提供运行在主线程和子线程转换的功能（across thread），
 *              并且可以指定运行在哪个线程。
 */
public class EventFlow {

    private static final String TAG = "EventFlow";
    /**
     * Shared by all flows; main-thread steps are posted here.
     */
    private static Handler sMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Pending steps in insertion order; next() removes them from the front.
     */
    private LinkedList<Event> mEventQueue = new LinkedList<>();
    /**
     * Used by a step that names no handler; each posted step replaces it, so a step without a
     * handler runs on the thread of the step before it.
     */
    private Handler mCurrentHandler;
    private Handler mWorkerHandler;
    private HandlerThread mWorkerThread;
    /**
     * When false, draining the queue calls releaseResources().
     */
    private boolean mIsRetain = false;

    private EventFlow() {
    }

    /**
     * Returns the event's own handler, else the current one; the current handler defaults to the
     * main-thread handler when nothing has been chosen yet.
     */
    private Handler chooseHandler(Event event) {
        Handler handler = event.handler;
        if (handler == null) {
            if (mCurrentHandler == null) {
                // 没有选定时使用主线程
                mCurrentHandler = getHandlerByThreadType(ThreadType.MAIN);
            }
            handler = mCurrentHandler;
        }
        return handler;
    }

    /**
     * 关闭默认子线程
     */
    private void closeDefaultWorkerThread() {
        // Pending posts are removed first, so no queued worker step runs after this; quitSafely
        // then ends the worker looper.
        if (mWorkerHandler != null) {
            mWorkerHandler.removeCallbacksAndMessages(null);
            mWorkerHandler = null;
        }

        if (mWorkerThread != null) {
            mWorkerThread.quitSafely();
            mWorkerThread = null;
        }
    }

    /**
     * 获取一个指定类型的 handler，根据不同类型获取主、子线程
     *
     * @param threadType 线程类型： main or worker
     * @return Handler
     * <p>
     * 子线程的名称长度统一为 6
     */
    @SuppressLint("SecDev_Perf_04")
    private Handler getHandlerByThreadType(@ThreadType int threadType) {
        switch (threadType) {
            case ThreadType.MAIN:
                return sMainHandler;
            case ThreadType.WORKER:
                // The worker thread is created once per flow on first request and reused until
                // closeDefaultWorkerThread clears it.
                if (mWorkerHandler == null) {
                    String threadName = UUID.randomUUID().toString().substring(0, 6);
                    mWorkerThread = new HandlerThread(threadName);
                    mWorkerThread.start();
                    mWorkerHandler = new Handler(mWorkerThread.getLooper());
                }
                return mWorkerHandler;
            default:
                // Any value other than MAIN or WORKER is rejected.
                throw new IllegalArgumentException("Argument \"threadType\":" + threadType + " is not defined");
        }
    }

    /**
     * 初始化
     *
     * @return EventFlow
     */
    public static EventFlow newFlow() {
        return new EventFlow();
    }

    /**
     * 执行下个事件
     */
    private void next() {
        // An empty queue ends the flow; without retain the worker thread is closed and the current
        // handler is cleared, while a handler injected through newFlow(Handler) is only forgotten,
        // not quit.
        if (mEventQueue.isEmpty()) {
            if (!mIsRetain) {
                releaseResources();
            }
            return;
        }

        Event event = mEventQueue.pop();
        Runnable runnable = event.runnable;

        // A null runnable is skipped, and the next event is taken at once on the calling thread.
        if (runnable == null) {
            next();
            return;
        }

        // Storing the chosen handler here makes a later then(runnable) without a handler run on
        // the same thread: then(a, WORKER).then(b) runs b on the worker too.
        mCurrentHandler = chooseHandler(event);
        // The delay counts from when the previous step finished, because this post happens only
        // after that step returned.
        mCurrentHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runnable.run();
                // Calling next() after run() is what chains the steps; if run() throws, next() is
                // not reached and later steps are never posted.
                next();
            }
        }, event.delayMillis);
    }

    /**
     * Public so a retained flow can be released by hand; it also removes any steps still queued on
     * the worker handler.
     */
    public void releaseResources() {
        closeDefaultWorkerThread();
        mCurrentHandler = null;
    }

    /**
     * 是否在执行完所有事件后保留资源，默认值为：false，
     * 如果此值设置为 true，可以用 releaseResources() 手动释放资源
     *
     * @param retain 是否保留资源
     * @return EventFlow
     */
    public EventFlow setRetain(boolean retain) {
        mIsRetain = retain;
        return this;
    }

    public EventFlow then(@NonNull Runnable runnable) {
        return then(runnable, (Handler) null);
    }

    public EventFlow then(@NonNull Runnable runnable, long delayMillis) {
        return then(runnable, (Handler) null, delayMillis);
    }

    public EventFlow then(@NonNull Runnable runnable, @ThreadType int threadType) {
        // The handler is resolved when the step is added, so a WORKER step starts the worker
        // thread before start() is called.
        return then(runnable, getHandlerByThreadType(threadType));
    }

    public EventFlow then(@NonNull Runnable runnable, @ThreadType int threadType, long delayMillis) {
        return then(runnable, getHandlerByThreadType(threadType), delayMillis);
    }

    /**
     * 注入当前 handler，这个 handler 不会在这个事件流中被释放。在这个事件流中，
     * 除非明确指定了下个任务通过什么 handler 去执行，否则会默认通过当前 handler 去执行。
     *
     * @param handler 当前事件流使用的 handler
     * @return EventFlow
     */
    public static EventFlow newFlow(Handler handler) {
        EventFlow eventFlow = new EventFlow();
        // The injected handler becomes the default for steps without their own; releaseResources
        // never quits it.
        eventFlow.mCurrentHandler = handler;
        return eventFlow;
    }

    /**
     * 注入当前将要选定的 handler 类型，@ThreadType 指定主线程还是子线程。后续的事件，
     * 除非明确指定了下个任务通过什么 handler 去执行，否则会默认通过当前 handler 去执行。
     *
     * @param threadType ThreadType.MAIN or ThreadType.WORKER
     * @return EventFlow
     */
    public static EventFlow newFlow(@ThreadType int threadType) {
        EventFlow eventFlow = new EventFlow();
        // Resolves the main or worker handler at once, so WORKER starts the worker thread here.
        eventFlow.mCurrentHandler = eventFlow.getHandlerByThreadType(threadType);
        return eventFlow;
    }

    public EventFlow then(@NonNull Runnable runnable, @Nullable Handler handler) {
        // A zero delay posts the step as soon as the previous one finishes.
        mEventQueue.addLast(new Event(runnable, handler, 0L));
        return this;
    }

    /**
     * @param runnable    代码块
     * @param handler     handler
     * @param delayMillis 延迟时间
     * @return EventFlow
     */
    public EventFlow then(@NonNull Runnable runnable, @Nullable Handler handler, long delayMillis) {
        mEventQueue.addLast(new Event(runnable, handler, delayMillis));
        return this;
    }

    /**
     * 触发事件流
     */
    public void start() {
        // start() returns before the first step runs, because even a zero-delay step is posted to
        // its handler rather than run inline.
        next();
    }

    @IntDef({ThreadType.MAIN, ThreadType.WORKER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ThreadType {
        /**
         * 主线程 Looper
         */
        int MAIN = 1;
        /**
         * 子线程 Looper
         */
        int WORKER = 2;
    }
}
