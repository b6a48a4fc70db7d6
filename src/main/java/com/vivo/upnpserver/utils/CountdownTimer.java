package com.vivo.upnpserver.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import listeners.ProgressListener;

/**
 * Counts down whole seconds on the main thread by posting a message with what == -1 to a
 * main-looper Handler every 1000 ms. Each tick decrements the count, reports it through
 * onProgress, and calls onComplete when the count reaches zero. start() and restart() both remove
 * any pending tick before posting a new one, so each instance has only one chain of ticks. The
 * static running, savedSeconds and current fields are shared by all instances: when running is
 * true, a finished countdown restarts from savedSeconds, and cancel() resets all three.
 */
public class CountdownTimer {
    private Handler handler;
    private ProgressListener listener;
    private int remainingSeconds;
    private static CountdownTimer current;
    private static int savedSeconds;
    private static boolean running;

    public CountdownTimer(ProgressListener listener, int seconds) {
        handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                if (msg.what == -1) {
                    // Example: with 3 seconds, the ticks report 2, 1 and 0. On the tick that
                    // reaches 0, the next tick is already posted before onComplete runs, and that
                    // following tick goes to the else branch.
                    if (remainingSeconds > 0) {
                        remainingSeconds--;
                        listener.onProgress(remainingSeconds);
                        Message message = new Message();
                        message.what = -1;
                        handler.sendMessageDelayed(message, 1000);
                        if (remainingSeconds == 0) {
                            listener.onComplete();
                            if (running) {
                                restart(savedSeconds);
                            }
                        }
                    } else {
                        listener.onComplete();
                        if (current != null) {
                            current = null;
                        }
                    }
                }
            }
        };
        this.listener = listener;
        this.remainingSeconds = seconds;
    }

    public void start() {
        if (handler != null) {
            handler.removeMessages(-1);
            Message message = new Message();
            message.what = -1;
            handler.sendMessageDelayed(message, 1000);
        }
    }

    public void restart(int seconds) {
        remainingSeconds = seconds;
        if (handler != null) {
            handler.removeMessages(-1);
            Message message = new Message();
            message.what = -1;
            handler.sendMessageDelayed(message, 1000);
        }
    }

    public void cancel() {
        if (handler != null) {
            handler.removeMessages(-1);
        }
        if (current != null) {
            current = null;
        }
        running = false;
        savedSeconds = 0;
    }
}
