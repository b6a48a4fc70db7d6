/*
 * Obtains storage access for a caller and reports the outcome through a static PlaybackListener
 * set by requestPermission, which starts this activity in a new, cleared task. If access is
 * already held, onCreate reports at once. Otherwise it requests all-files access on API 33+
 * (answered in onActivityResult, code 1) or runtime read/write permission below that (answered in
 * onRequestPermissionsResult, code 1002). A grant is reported through onPause and a refusal
 * through onStart. A refusal with no rationale to show gets a permission dialog and onStop. onStop
 * dismisses that dialog and finishes.
 */
package com.vivo.upnpserver.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.PermissionUtils;
import com.vivo.upnpserver.utils.UpnpUtils;

import listeners.PlaybackListener;

public class StoragePermissionActivity extends Activity {
    private static String logTag = "StoragePermissionActivity";
    /**
     * Static so it carries the listener from the static requestPermission call into the created
     * activity; each call replaces the previous listener.
     */
    private static PlaybackListener permissionCallback = null;

    public static void requestPermission(Context context, PlaybackListener listener) {
        Logger2.debug(logTag, "requestPermission");
        permissionCallback = listener;
        Intent intent = new Intent(context, StoragePermissionActivity.class);
        // NEW_TASK lets a non-activity context start this screen, and CLEAR_TASK starts it in a
        // fresh task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
        Logger2.debug(logTag, "activity finish");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 matches the all-files request made in onCreate; other codes are ignored.
        if (requestCode == 1) {
            // The outcome is decided by checking access again, not by resultCode.
            if (UpnpUtils.hasAllFilesAccess()) {
                if (permissionCallback != null) {
                    permissionCallback.onPause();
                }
                finish();
            } else {
                if (permissionCallback != null) {
                    permissionCallback.onStart();
                }
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An access check in the wrapper decides the path: when access is held, it is reported
        // through onPause and the screen closes without asking.
        if (!PermissionUtils.hasStoragePermission(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                UpnpUtils.requestAllFilesAccess(this, 1);
            } else {
                String[] permissions = {
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
                PermissionUtils.requestPermissions(
                        permissions,
                        1002,
                        this);
            }
        } else {
            if (permissionCallback != null) {
                permissionCallback.onPause();
            }
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        if (requestCode == 1002) {
            // Only the first result, for READ, is checked, so {GRANTED, DENIED} counts as a grant.
            if ((grantResults.length > 0)
                    && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                Logger2.debug(logTag, " storage permission granted");
                if (permissionCallback != null) {
                    permissionCallback.onPause();
                }
                finish();
            } else if (!PermissionUtils.shouldShowRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionUtils.showPermissionDialog(1002, this, true);
                if (permissionCallback != null) {
                    permissionCallback.onStop();
                }
            } else {
                if (permissionCallback != null) {
                    permissionCallback.onStart();
                }
                finish();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger2.info(logTag, "onStop()");
        // Leaving the screen dismisses the permission dialog and finishes, ending the request
        // flow.
        PermissionUtils.dismissPermissionDialog();
        finish();
    }
}
