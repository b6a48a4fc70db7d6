/*
 * Drops clicks that arrive within DELAY ms of the last accepted one, using a single static
 * timestamp that is shared by every view and caller.
 */
package com.vivo.castmodule.common.utils;

import android.view.View;

import androidx.annotation.NonNull;

public class ClickHelper {

    private static long lastTime = 0L;
    private static long DELAY = 300L;

    private ClickHelper() {
    }

    public static long getDelay() {
        return DELAY;
    }

    public static void setDelay(long i) {
        DELAY = i;
    }

    public static void onlyFirstSameView(View view, @NonNull Callback callback) {
        long currentTimeMillis = System.currentTimeMillis();
        // The comparison is strict, so with 300 ms clicks at 1000 and 1300 run only the first.
        if (currentTimeMillis - lastTime > DELAY) {
            callback.onClick(view);
            lastTime = currentTimeMillis;
        }
    }

    public interface Callback {
        void onClick(View view);
    }
}
