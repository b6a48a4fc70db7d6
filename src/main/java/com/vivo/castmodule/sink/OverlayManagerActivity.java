/*
 * Delivers the overlay permission answer to a callback. requestOverlayPermission answers true at
 * once when overlays are already allowed. Otherwise it stores the callback in a static field and
 * starts this activity, which opens the system overlay settings screen for this package. When that
 * screen returns, onActivityResult checks the permission again, passes the answer to the stored
 * callback and finishes.
 */
package com.vivo.castmodule.sink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Asks the user for the draw-over-other-apps permission that the cast window needs, and reports
 * the answer. Where the permission is held already, the answer comes at once without a screen.
 */
public class OverlayManagerActivity extends Activity {
    private static final int REQUEST_OVERLAY = 1;
    /**
     * Holds one callback at a time; a request made before an earlier one is answered overwrites
     * it.
     */
    private static OverlayResultCallback pendingCallback;

    public interface OverlayResultCallback {
        void onResult(boolean granted);
    }

    public static void requestOverlayPermission(Context context, OverlayResultCallback callback) {
        if (Settings.canDrawOverlays(context)) {
            callback.onResult(true);
            return;
        }
        pendingCallback = callback;
        Intent intent = new Intent(context, OverlayManagerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, REQUEST_OVERLAY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_OVERLAY) {
            OverlayResultCallback callback = pendingCallback;
            // Cleared before the call, so a callback that starts a new request keeps its newly
            // stored callback instead of having it wiped afterwards.
            pendingCallback = null;
            if (callback != null) {
                // The answer comes from querying the permission again, not from resultCode.
                callback.onResult(Settings.canDrawOverlays(this));
            }
            finish();
        }
    }
}
