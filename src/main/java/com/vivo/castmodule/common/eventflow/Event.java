/*
 * Holds one queued step: the task, the Handler to post it on (null means the flow's current one)
 * and its delay.
 */
package com.vivo.castmodule.common.eventflow;

import android.os.Handler;

/**
 * @Description 结合 EventFlow，进行事件流控制
 */
class Event {

    public Runnable runnable;
    public Handler handler;
    public long delayMillis;

    Event(Runnable runnable, Handler handler, long delayMillis) {
        this.runnable = runnable;
        this.handler = handler;
        this.delayMillis = delayMillis;
    }
}
