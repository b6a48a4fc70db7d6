package com.vivo.ic.webview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Stand-in for the vendor web-view SDK's WebView (not served by any registry): a plain
 * {@link WebView} that hosts the bridge and steps back through its history.
 */
public class CommonWebView extends WebView implements IBridge {
    public CommonWebView(Context context) {
        super(context);
    }

    public CommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No file chooser is opened by this stand-in, so there is no result to take. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Goes back by -steps entries when the history holds them; false when it doesn't. */
    public boolean goBackToCorrectPage(int steps) {
        if (canGoBackOrForward(steps)) {
            goBackOrForward(steps);
            return true;
        }
        return false;
    }
}
