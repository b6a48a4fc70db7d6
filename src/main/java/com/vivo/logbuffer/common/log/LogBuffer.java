package com.vivo.logbuffer.common.log;

import android.os.Environment;
import android.util.Log;

import logcallback.BufferCallback;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executor;

/**
 * A named ring buffer of the latest log lines. Lines can also be printed to the console (the
 * callback, or logcat without one); c() dumps the buffer to a file in the log-buffer directory
 * (data/bbklog/logbuffer/default) and returns its path. With auto flush on, a full buffer is dumped
 * before its oldest line is dropped.
 */
public class LogBuffer {
    private static final String TAG = "LogBuffer";

    private final String name;
    private final int bufferSize;
    private final Executor executor;
    private final ArrayDeque<String> lines = new ArrayDeque<>();
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);
    private final SimpleDateFormat fileFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
    private boolean autoFlush;
    private boolean consoleEnabled;
    private BufferCallback callback;

    public LogBuffer(String name, int bufferSize, Executor executor) {
        this.name = name;
        this.bufferSize = Math.max(1, bufferSize);
        this.executor = executor;
    }

    public String getName() {
        return name;
    }

    public synchronized void setAutoFlush(Boolean autoFlush) {
        this.autoFlush = Boolean.TRUE.equals(autoFlush);
    }

    public synchronized void setConsoleEnabled(Boolean consoleEnabled) {
        this.consoleEnabled = Boolean.TRUE.equals(consoleEnabled);
    }

    public synchronized void setCallback(BufferCallback callback) {
        this.callback = callback;
    }

    /** Turns the console copy on or off. */
    public void p(Boolean enabled) {
        setConsoleEnabled(enabled);
    }

    /** Logs an info line. */
    public void j(String tag, String msg) {
        BufferCallback console;
        synchronized (this) {
            if (lines.size() >= bufferSize) {
                if (autoFlush) {
                    dumpLocked();
                }
                lines.pollFirst();
            }
            lines.addLast(timeFormat.format(new Date()) + " I " + tag + ": " + msg);
            console = consoleEnabled ? callback : null;
            if (consoleEnabled && console == null) {
                Log.i(tag, String.valueOf(msg));
            }
        }
        if (console != null) {
            console.i(tag, msg, null);
        }
    }

    /** Dumps the buffered lines to a new file and returns its path, or null when writing fails. */
    public synchronized String c() {
        return dumpLocked();
    }

    private String dumpLocked() {
        File dir = new File(Environment.getDataDirectory(), "bbklog/logbuffer/default");
        File file = new File(dir, name + "_" + fileFormat.format(new Date()));
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.w(TAG, "cannot create " + dir);
            return null;
        }
        try (PrintWriter out = new PrintWriter(new FileWriter(file, true))) {
            for (String line : lines) {
                out.println(line);
            }
        } catch (IOException e) {
            Log.w(TAG, "dump failed: " + e);
            return null;
        }
        return file.getPath();
    }
}
