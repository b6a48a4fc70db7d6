/*
 * Collects streaming statistics in one shared instance: callers add frame counts and audio and
 * video sizes, and after start() a timer logs the totals and resets them every second. stop()
 * cancels the timer and zeroes the counters, and start() must run again to resume logging.
 */
package com.vivo.castsdk.source.utils;

import android.annotation.SuppressLint;

import com.vivo.easy.logger.EasyLog;

import java.util.Timer;
import java.util.TimerTask;

public class Analyser {
    public static final String TAG = Analyser.class.getSimpleName();

    private int fpsCount = 0;
    private long videoSize = 0;
    private long audioSize = 0;
    private boolean started = false;
    /**
     * Replaced on each start(), because a cancelled java.util.Timer cannot schedule new tasks.
     */
    @SuppressLint("SecDev_Perf_06")
    private Timer timer = new Timer();

    private Analyser() {
    }

    private void clear() {
        synchronized (this) {
            this.fpsCount = 0;
            this.videoSize = 0;
            this.audioSize = 0;
        }
    }

    public static final Analyser getInstance() {
        return AnalyserHolder.INSTANCE;
    }

    private void log() {
        // Sizes are integer-divided by 1024, so 3,000,000 accumulated video bytes print as
        // videoRate 2929; totalRate sums both before dividing.
        EasyLog.h(TAG, "fps: " + this.fpsCount + " videoRate: " + this.videoSize / 1024 + " audioRate: " + this.audioSize / 1024 + " totalRate: " + (this.videoSize + this.audioSize) / 1024);
    }

    public void addAudioSize(long audioSize) {
        synchronized (this) {
            this.audioSize+=audioSize;
        }
    }

    public void addFps() {
        synchronized (this) {
            this.fpsCount++;
        }
    }

    public void addVideoSize(long videoSize) {
        synchronized (this) {
            this.videoSize+=videoSize;
        }
    }

    @SuppressLint("SecDev_Perf_06")
    public void start() {
        // Repeat calls are ignored until stop() resets the flag, so no second timer is scheduled.
        if (this.started) {
            return;
        }
        this.started = true;
        clear();
        this.timer = new Timer();
        // Clearing after each log makes every printed value a one-second total.
        this.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                log();
                clear();
            }
        }, 1000, 1000);
    }

    public void stop() {
        this.started = false;
        try {
            this.timer.cancel();
        } catch (Exception e) {
        }
        clear();
    }

    private static final class AnalyserHolder {
        private static final Analyser INSTANCE = new Analyser();

        private AnalyserHolder() {
        }
    }
}
