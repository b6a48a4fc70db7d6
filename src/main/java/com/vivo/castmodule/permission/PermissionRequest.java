/*
 * Builds a permission request: create takes a context, setPermissions and setCallback fill a
 * Bundle and a callback, and start hands them to PermissionActivity.launch. Only the permissions
 * key is written, so the other boolean flags launch reads keep their false default.
 */
package com.vivo.castmodule.permission;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.vivo.castmodule.PermissionResult;

public class PermissionRequest {
    private FragmentActivity activity;
    private android.os.Bundle extras;
    private android.content.Context context;
    private ResultCallback callback;

    private PermissionRequest(Context context) {
        this.extras = new Bundle();
        this.context = context;
    }

    public static PermissionRequest
    create(Context context) {
        return new PermissionRequest(context);
    }

    public PermissionRequest
    setCallback(ResultCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Stored under the key PermissionActivity reads; a null array makes both the silent check and
     * the permission step skip permissions.
     */
    public PermissionRequest
    setPermissions(String[] permissions) {
        extras.putStringArray("KEY_BUNDLE_PERMISSIONS", permissions);
        return this;
    }

    public void start() {
        // Uses activity as the launch context when it is set, otherwise the context given to
        // create.
        Context context = this.context;

        if (null != activity) {
            context = activity;
        }

        PermissionActivity.launch(context, extras, callback);
    }

    public interface ResultCallback {
        void onResult(PermissionResult result);
    }
}
