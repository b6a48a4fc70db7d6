/*
 * Touch listener for a navigation button. It forwards the button's key code to the source through
 * CastSink and tracks whether a touch is in progress and where it began. On pad OS2 in app-screen
 * mode, home and app-switch first collapse the sink panel on the main thread. A binary event
 * followed by the key is then sent 500 ms later.
 */
package com.vivo.castmodule;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.vivo.castmodule.sink.DisplayService;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.DisplayInfoManager;
import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.castsdk.sdk.sink.CastSink;
import com.vivo.easy.logger.EasyLog;

public class SystemNavigationTouchListener implements View.OnTouchListener {
    private int keyCode;
    private boolean touchActive = false;
    private float downX = 0;
    private float downY = 0;

    public SystemNavigationTouchListener(int keyCode) {
        this.keyCode = keyCode;
    }

    private static void collapseSinkPanel() {
        if (DisplayService.getInstance() != null && DisplayService.getInstance().sinkPanel != null) {
            DisplayService.getInstance().sinkPanel.collapse();
        }
    }

    private void sendDelayedKeyEvent() {
        CastSink.getInstance().sendBinaryEventToSource(new TextEvent2((short) 121));
        CastSink.getInstance().sendKeyEvent(keyCode);
    }

    /**
     * Tap test for callers, given raw coordinates: true only while a touch is active and the point
     * lies within 20 px of the down point on both axes. With a down at (100,100), (115,90) passes
     * and (125,100) fails.
     */
    public boolean isWithinTapSlop(float x, float y) {
        if (!touchActive) {
            return false;
        }

        boolean xOverThreshold = Math.abs(x - downX) > 20;
        boolean yOverThreshold = Math.abs(y - downY) > 20;
        return !(xOverThreshold || yOverThreshold);
    }

    public void resetTouch() {
        this.touchActive = false;
    }

    public void sendKeyCode() {
        EasyLog.debug("MySystemNavigationTouchListener", "sendKeyCode keyCode:", keyCode);
        if (CastContextProvider.getInstance().isAdaptPadOS2()
                && DisplayInfoManager.getInstance().getDisplayInfo().isAppScreen()) {
            if (keyCode == KeyEvent.KEYCODE_APP_SWITCH || keyCode == KeyEvent.KEYCODE_HOME) {
                ThreadPoolUtils.postOnMainThread(SystemNavigationTouchListener::collapseSinkPanel);
                // Both tasks are posted to the main thread: the collapse runs first, and the
                // binary event and key follow 500 ms later.
                ThreadPoolUtils.postOnMainThread(() -> sendDelayedKeyEvent(), 500);
            } else {
                CastSink.getInstance().sendKeyEvent(keyCode);
            }
        } else {
            CastSink.getInstance().sendKeyEvent(keyCode);
        }
        // Touch state is cleared after every send, so a later slop check fails until the next
        // ACTION_DOWN.
        resetTouch();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any action other than ACTION_DOWN clears the touch state. Returning false leaves the
        // event to the view's own handling, so its click listeners still fire.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getRawX();
            downY = event.getRawY();
            touchActive = true;
        } else if (event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_DOWN) {
            resetTouch();
        }
        return false;
    }

    public boolean isTouching() {
        return touchActive;
    }
}
