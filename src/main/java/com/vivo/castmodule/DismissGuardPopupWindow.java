/*
 * Wraps the tips popup so that ordinary dismiss calls, including outside-touch ones, do nothing
 * and only dismissForcibly() actually closes it.
 */
package com.vivo.castmodule;

import android.content.Context;

import com.vivo.helptips.popupwindow.BbkTipsPopupWindow;

public class DismissGuardPopupWindow extends BbkTipsPopupWindow {
    public boolean forceDismiss = false;

    public DismissGuardPopupWindow(Context context) {
        super(context);
        setOutsideTouchable(true);
        setClippingEnabled(false);
        setFocusable(false);
    }

    /**
     * Sets the flag for good, so any later dismiss() call also closes the window.
     */
    public void dismissForcibly() {
        this.forceDismiss = true;
        dismiss();
    }

    // Ignores dismiss requests until dismissForcibly() has been called
    @Override
    public void dismiss() {
        if (this.forceDismiss) {
            super.dismiss();
        }
    }
}
