/*
 * A shared five-second countdown that ticks each second and does nothing on a tick. When it
 * finishes, it asks the MinimizeViewModel listener, if one is set, to hide the minimize window.
 */
package com.vivo.castmodule;

import android.os.CountDownTimer;

import java.util.Optional;
import java.util.function.Consumer;

public class AutoHideTimer extends CountDownTimer {
    private static volatile AutoHideTimer instance;
    private MinimizeViewModel listener;

    public AutoHideTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    /**
     * Double-checked lazy creation; the volatile field publishes the instance to other threads,
     * and the result is never null once returned.
     */
    public static AutoHideTimer getInstance() {
        if (instance == null) {
            synchronized (AutoHideTimer.class) {
                if (instance == null) {
                    instance = new AutoHideTimer(
                            5000L,
                            1000L);
                }
            }
        }
        return instance;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        Optional.ofNullable(this.listener)
                .ifPresent(new Consumer<MinimizeViewModel>() {
                    @Override
                    public void accept(MinimizeViewModel minimizeViewModel) {
                        minimizeViewModel.hideMinimizeWindow();
                    }
                });
    }

}
