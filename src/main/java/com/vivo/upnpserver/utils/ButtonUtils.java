package com.vivo.upnpserver.utils;

import android.view.View;
import android.widget.TextView;

/**
 * Spoken descriptions of title-bar buttons and rows for the accessibility services.
 */
public final class ButtonUtils {
    private ButtonUtils() {
    }

    public static void setContentDescription(View view, CharSequence description) {
        if (view != null) {
            view.setContentDescription(description);
        }
    }

    /** The text a view shows, or "" for none. */
    public static CharSequence getTextOf(TextView view) {
        return view == null || view.getText() == null ? "" : view.getText();
    }
}
