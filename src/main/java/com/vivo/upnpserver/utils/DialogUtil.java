package com.vivo.upnpserver.utils;

import android.content.Context;

import com.vivo.upnpserver.R;

import callback.DialogCallback;

/**
 * {@link DialogUtils} under the name that some callers use, with the pad-cast tip dialogs.
 */
public final class DialogUtil extends DialogUtils {
    private DialogUtil() {
    }

    /** A notice with one button that closes it. */
    public static void showTipDialog(boolean isAppWindow, Context context, String title, String message, String buttonText) {
        showDeviceConnectDialog(isAppWindow, context, buttonText, message, title);
    }

    /** A notice whose message is followed by a hint; confirm and cancel go to the callback. */
    public static void showTipDialogWithAction(boolean isAppWindow, Context context, String title, String message,
            String hint, String confirmText, DialogCallback callback) {
        showReconnectDialog(isAppWindow, context, title, context.getString(R.string.cancel),
                message + "\n" + hint, confirmText, callback);
    }
}
