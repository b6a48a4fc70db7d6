package com.vivo.upnpserver.utils;

import android.view.View;
import android.widget.TextView;

import com.vivo.upnpserver.bean.SwitchHolder;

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

    /**
     * The older home's connect switch row is read as a switch: its title and summary, and while
     * off also the disconnected summary.
     */
    public static void updateSwitchAccessibility(SwitchHolder holder, boolean checked) {
        AccessibilityUtils.setSwitchAccessibility(holder.layout, holder.description,
                checked ? null : holder.disconnectSummary, checked);
    }

    /** The text a view shows, or "" for none. */
    public static CharSequence getTextOf(TextView view) {
        return view == null || view.getText() == null ? "" : view.getText();
    }
}
