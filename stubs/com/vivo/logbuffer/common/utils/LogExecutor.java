package com.vivo.logbuffer.common.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** Stand-in for the log-buffer library's executors: DEFAULT writes log files on one background thread. */
public final class LogExecutor {
    public static final Executor DEFAULT = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "logbuffer-writer");
        t.setDaemon(true);
        return t;
    });

    private LogExecutor() {
    }
}
