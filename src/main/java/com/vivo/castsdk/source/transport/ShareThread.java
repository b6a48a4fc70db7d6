/*
 * Owns two long-lived HandlerThreads, one for sending video at maximum priority and one for audio,
 * created once by a lazily initialised singleton; callers post runnables, and each thread runs
 * them one at a time in posting order.
 */
package com.vivo.castsdk.source.transport;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.HandlerThread;

public class ShareThread {
    private final Handler videoSendHandler;
    private final Handler audioSendHandler;
    @SuppressLint("SecDev_Perf_04")
    private ShareThread() {
        // The field initialiser for videoSendThread runs before this constructor body, so the
        // thread already exists here.
        videoSendThread.setPriority(Thread.MAX_PRIORITY);
        videoSendThread.start();
        videoSendHandler = new Handler(videoSendThread.getLooper());
        audioSendThread = new HandlerThread("audio_send");
        audioSendThread.start();
        audioSendHandler = new Handler(audioSendThread.getLooper());
    }

    private final HandlerThread videoSendThread = new HandlerThread("video_send");
    private final HandlerThread audioSendThread;

    private static class SingletonInstance {
        private static final ShareThread INSTANCE = new ShareThread();
    }

    public static ShareThread getInstance() {
        return SingletonInstance.INSTANCE;
    }
    public void postToSendAudio(Runnable runnable) {
        audioSendHandler.post(runnable);
    }
    public void postToSendVideo(Runnable runnable) {
        videoSendHandler.post(runnable);
    }

    /**
     * Drops queued runnables only; a runnable that is already running keeps going.
     */
    public void removeAllSendAudio() {
        audioSendHandler.removeCallbacksAndMessages(null);
    }

    public void removeAllSendVideo() {
        videoSendHandler.removeCallbacksAndMessages(null);
    }
}
