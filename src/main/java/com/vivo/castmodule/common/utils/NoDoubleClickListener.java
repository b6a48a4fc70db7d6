/*
 * A click listener base class that calls onNoDoubleClick only when more than 500 ms have passed
 * since the last click it accepted. Quicker clicks are logged and dropped, and each listener
 * instance keeps its own timestamp.
 */
package com.vivo.castmodule.common.utils;

import android.view.View;

import com.vivo.easy.logger.EasyLog;

public abstract class NoDoubleClickListener implements View.OnClickListener {
    private static final String TAG = "NoDoubleClickListener";

    private static final long MIN_CLICK_DELAY_TIME = 500;

    private long lastTime = 0;

    @Override
    public void onClick(View view) {
        long currentTime = System.currentTimeMillis();
        // lastTime starts at 0, so the first click always passes. It is updated only on accepted
        // clicks, so clicks at t, t+300 and t+600 forward the first and third: 300 is not above
        // 500, and 600 is.
        if ((currentTime - lastTime) > MIN_CLICK_DELAY_TIME) {
            onNoDoubleClick(view);
            lastTime = currentTime;
        } else {
            EasyLog.debug(TAG, "onlyFirstSameView Continuous clicks.");
        }
    }

    protected abstract void onNoDoubleClick(View view);
}
