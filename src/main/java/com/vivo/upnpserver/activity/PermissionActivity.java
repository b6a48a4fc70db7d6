/*
 * Requests runtime permissions for a caller that may not be an activity. The static
 * requestPermissions stores the permissions, request code and callback in static fields, then
 * starts this activity. onCreate either asks for them, or, if they are already held, calls the
 * callback's onPause and finishes. Only one request's state is kept at a time, and a new call
 * overwrites the previous one.
 */
package com.vivo.upnpserver.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.PermissionUtils;

import listeners.PlaybackListener;

public class PermissionActivity extends Activity {
    private static String logTag = "PermissionActivity";
    private static String[] permissions = {};
    private static PlaybackListener permissionCallback = null;
    private static int requestCode;

    /**
     * Static state must be set before startActivity, because onCreate of the new instance reads
     * these fields.
     */
    public static void requestPermissions(Context context, String[] permissions, int requestCode, PlaybackListener permissionCallback) {
        Logger2.debug(logTag, "requestPermissions :" + permissions);
        PermissionActivity.permissionCallback = permissionCallback;
        PermissionActivity.permissions = permissions;
        PermissionActivity.requestCode = requestCode;
        Intent intent = new Intent(context, PermissionActivity.class);
        // NEW_TASK allows starting from a non-activity context, and CLEAR_TASK clears any task
        // already holding this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
        Logger2.debug(logTag, "activity finish");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!PermissionUtils.checkSelfPermissions(permissions, this)) {
            PermissionUtils.requestPermissions(permissions, requestCode, this);
        } else {
            if (permissionCallback != null) {
                permissionCallback.onPause();
            }
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning activity result closes this screen, whatever its codes.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1006:
                // Request 1006: granted calls onPause; denied with a rationale to show calls
                // onStart, and both finish. Denied with no rationale shows the app dialog, calls
                // onStop and stays open. An empty result, as on cancellation, falls through to the
                // rationale check.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED /*user choose allow*/) {
                    Logger2.debug(logTag, "record permission granted");
                    permissionCallback.onPause();
                    finish();
                } else if (PermissionUtils.shouldShowRationale(this, Manifest.permission.RECORD_AUDIO)) {
                    Logger2.debug(logTag, "record permission refused");
                    permissionCallback.onStart();
                    finish();
                } else {
                    PermissionUtils.showPermissionDialog(1006, this, true);
                    Logger2.debug(logTag, "record permission remind");
                    permissionCallback.onStop();
                }
                break;
            default:
                // Unknown request codes close the screen without touching the callback.
                finish();
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger2.info(logTag, "onStop()");
        // Finishing in onStop means the screen does not linger once it is hidden.
        finish();
    }
}
