package com.vivo.ic.webview;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;

/**
 * Stand-in for the vendor web-view SDK's chrome client (not served by any registry).
 */
public class HtmlWebChromeClient extends WebChromeClient {
    /** Shows the activity's window full screen (hiding the status bar) or restores it. */
    public static void fullScreen(Activity activity, boolean full, View customView) {
        if (activity == null) {
            return;
        }
        if (full) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
