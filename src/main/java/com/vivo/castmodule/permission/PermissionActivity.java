/*
 * Runs a sequence of checks and prompts for storage-manager access, runtime permissions, the
 * write-settings permission and location service, then reports one PermissionResult to a stored
 * callback. launch first checks silently and calls the callback at once when nothing is missing;
 * otherwise it starts this activity, whose onCreate chains the steps in an EventFlow. Each
 * prompting step hands a CountDownLatch to the activity and waits on it, and the result callbacks
 * (onPermissionResult, onActivityResult, onRequestPermissionsResult) update the shared result and
 * count the matching latch down. The static callback and resultReceived fields link launch, the
 * steps and the lifecycle methods.
 */
package com.vivo.castmodule.permission;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.vivo.castmodule.PermissionResult;
import com.vivo.castmodule.common.eventflow.EventFlow;
import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.easy.logger.EasyLog;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Implements PermissionResultListener so PermissionUtils can report outcomes by request code to
 * onPermissionResult, alongside the platform activity and permission result callbacks.
 */
public final class PermissionActivity extends FragmentActivity implements PermissionUtils.PermissionResultListener {
    /**
     * Static so launch can store it before any instance exists; finish clears it, and onDestroy
     * clears it only when no instance state was saved.
     */
    private static PermissionRequest.ResultCallback callback;
    /**
     * Set by onPermissionResult and read by FinishRunnable, which then finishes after a 200 ms
     * delay and resets it.
     */
    private static boolean resultReceived;

    /**
     * Becomes true in onSaveInstanceState; onDestroy then leaves callback in place.
     */
    private boolean instanceStateSaved;
    /**
     * Each latch is stored by its helper method just before prompting and counted down by the
     * callback for that step; while a latch is still null the callbacks skip the countdown.
     */
    private CountDownLatch locationServiceLatch;
    private CountDownLatch requestLatch;
    /**
     * Shared by every step and callback; failing steps only ever set permissionsAllGranted to
     * false, nothing here sets it back to true.
     */
    private PermissionResult result;
    private CountDownLatch systemSettingsLatch;
    /**
     * Read from the input bundle and reused by onActivityResult code 17 to recheck which
     * permissions are still denied.
     */
    private String[] permissions;
    private CountDownLatch storageManagerLatch;

    public PermissionActivity() {
        this.instanceStateSaved = false;
    }

    @Override
    public void onPermissionResult(final int requestCode, final String[] array) {
        // Set before dispatching, so even an ignored request code makes FinishRunnable delay
        // finishing.
        PermissionActivity.resultReceived = true;
        if (requestCode == 1) {
            this.result.systemSettingsOn = PermissionUtils.hasWriteSettingsPermission(this);
            if (!this.result.systemSettingsOn) {
                this.result.permissionsAllGranted = false;
            }
            if (this.systemSettingsLatch == null) {
                return;
            }
            EasyLog.h("PermissionActivity", "check system settings permission latch count down");
            this.systemSettingsLatch.countDown();
        } else if (requestCode == 0) {
            this.result.deniedPermissions = array;
            // An empty array means nothing was denied; for example one denied entry clears
            // permissionsAllGranted.
            if (array.length != 0) {
                this.result.permissionsAllGranted = false;
            }
            if (this.requestLatch == null) {
                return;
            }
            EasyLog.h("PermissionActivity", "request permission latch count down");
            this.requestLatch.countDown();
        } else if (requestCode == 2) {
            this.result.locationServiceOpened = PermissionUtils.isLocationServiceEnabled(this);
            if (!this.result.locationServiceOpened) {
                this.result.permissionsAllGranted = false;
            }
            if (this.locationServiceLatch == null) {
                return;
            }
            EasyLog.h("PermissionActivity", "check location service permission latch count down");
            this.locationServiceLatch.countDown();
        } else if (requestCode != 3 || Build.VERSION.SDK_INT < 33) {
            return;
        } else {
            final boolean externalStorageManager = Environment.isExternalStorageManager();
            EasyLog.c("PermissionActivity", "isExternalStorageManager:", Boolean.valueOf(externalStorageManager));
            if (!externalStorageManager) {
                this.result.permissionsAllGranted = false;
            }
            if (this.storageManagerLatch == null) {
                return;
            }
            EasyLog.h("PermissionActivity", "request ExternalStorageManager latch count down");
            this.storageManagerLatch.countDown();
        }
    }

    @Override
    public void finish() {
        super.finish();
        PermissionActivity.callback = null;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        EasyLog.c("PermissionActivity", "onActivityResult: requestCode", requestCode, "  resultCode:", resultCode);
        if (requestCode == 16) {
            this.result.systemSettingsOn = PermissionUtils.hasWriteSettingsPermission(this);
            if (!this.result.systemSettingsOn) {
                this.result.permissionsAllGranted = false;
            }
            if (this.systemSettingsLatch != null) {
                EasyLog.h("PermissionActivity", "check system settings permission latch count down");
                this.systemSettingsLatch.countDown();
            }
        } else if (requestCode == 17) {
            // Silently rechecks the stored permissions; for example requesting two and granting
            // one leaves a one-element array and clears permissionsAllGranted.
            this.result.deniedPermissions = PermissionUtils.getDeniedPermissionsSilently(this, this.permissions);
            if (this.result.deniedPermissions.length != 0) {
                this.result.permissionsAllGranted = false;
            }
            if (this.requestLatch != null) {
                EasyLog.h("PermissionActivity", "request permission latch count down");
                this.requestLatch.countDown();
            }
        } else if (requestCode == 18) {
            this.result.locationServiceOpened = PermissionUtils.isLocationServiceEnabled(this);
            if (!this.result.locationServiceOpened) {
                this.result.permissionsAllGranted = false;
            }
            if (this.locationServiceLatch != null) {
                EasyLog.h("PermissionActivity", "check location service permission latch count down");
                this.locationServiceLatch.countDown();
            }
        } else if (requestCode == 20 && Build.VERSION.SDK_INT >= 33) {
            final boolean externalStorageManager = Environment.isExternalStorageManager();
            EasyLog.c("PermissionActivity", "isExternalStorageManager:", Boolean.valueOf(externalStorageManager));
            if (!externalStorageManager) {
                this.result.permissionsAllGranted = false;
            }
            if (this.storageManagerLatch != null) {
                EasyLog.h("PermissionActivity", "request ExternalStorageManager latch count down");
                this.storageManagerLatch.countDown();
            }
        }
        // Forwarded after handling so fragments still receive the result.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        EasyLog.h("PermissionActivity", "onCreate");
        super.onCreate(bundle);
        final Window window = this.getWindow();
        // Window flags, system UI visibility and bar colours come from fixed constants and are set
        // before the request is read.
        window.clearFlags(201326592);
        window.getDecorView().setSystemUiVisibility(9984);
        window.addFlags(Integer.MIN_VALUE);
        window.setStatusBarColor(this.getResources().getColor(17170445));
        window.setNavigationBarColor(this.getResources().getColor(17170445));
        // Created before the chain is built so every step and callback writes to the same object.
        this.result = new PermissionResult();
        try {
            final Intent intent = this.getIntent();
            // true when launch found storage-manager access already granted, which makes
            // ExternalStorageRunnable skip its prompt.
            final boolean booleanExtra = intent.getBooleanExtra("EXTERNAL_STORAGE_MANAGER", false);
            final Bundle bundleExtra = intent.getBundleExtra("KEY_INPUT_BUNDLE");
            String[] stringArray;
            if (bundleExtra == null) {
                stringArray = null;
            } else {
                stringArray = bundleExtra.getStringArray("KEY_BUNDLE_PERMISSIONS");
            }
            this.permissions = stringArray;
            // Despite its name this holds the system-settings flag and is passed to
            // CheckSystemSettingRunnable.
            boolean locationServiceOpened;
            if (bundleExtra != null && bundleExtra.getBoolean("KEY_BUNDLE_IS_CHECK_SYSTEM_SETTINGS_PERMISSION", false)) {
                locationServiceOpened = true;
            } else {
                locationServiceOpened = false;
            }
            // b gates the location-service step and b2 becomes that step's requestFor argument.
            final boolean b = bundleExtra != null && bundleExtra.getBoolean("KEY_BUNDLE_IS_CHECK_LOCATION_SERVICE_OPENED", false);
            final boolean b2 = bundleExtra != null && bundleExtra.getBoolean("KEY_BUNDLE_REQUEST_FOR", false);
            // Steps are chained as storage manager, runtime permissions, write settings, location
            // service, report, finish; a prompting step blocks on its latch until the matching
            // result callback counts it down.
            EventFlow.newFlow(2).then(new ExternalStorageRunnable(this, booleanExtra)).then(new RequestPermissionRunnable(this, this.permissions)).then(new CheckSystemSettingRunnable(this, locationServiceOpened)).then(new CheckLocationServiceRunnable(this, b, b2)).then(new PermissionResultRunnable(this)).then(new FinishRunnable(this)).start();
        } catch (Exception ex) {
            // The exception is only logged; the activity is not finished here.
            EasyLog.a("PermissionActivity", "onCreate: e " + ex);
        }
    }

    @Override
    protected void onDestroy() {
        EasyLog.h("PermissionActivity", "onDestroy");
        super.onDestroy();
        if (!this.instanceStateSaved) {
            PermissionActivity.callback = null;
        }
    }

    @Override
    public boolean onKeyDown(final int n, final KeyEvent keyEvent) {
        if (n == 4) {
            return true;
        }
        return super.onKeyDown(n, keyEvent);
    }

    @Override
    public void onRequestPermissionsResult(int i, final String[] array, final int[] array2) {
        EasyLog.f("PermissionActivity", "onRequestPermissionsResult:", i, "  permissions:", array);
        if (i == 3) {
            if (array == null || array.length == 0) {
                EasyLog.d("PermissionActivity", "onRequestPermissionsResult permissions is null");
                this.result.deniedPermissions = new String[0];
                this.result.permissionsAllGranted = false;
            } else if (array2 == null || array2.length == 0) {
                EasyLog.d("PermissionActivity", "onRequestPermissionsResult grantResults is null");
                this.result.deniedPermissions = new String[0];
                this.result.permissionsAllGranted = false;
            } else {
                final List<String> collectDeniedPermissions = PermissionUtils.collectDeniedPermissions(array, array2);
                if (collectDeniedPermissions != null) {
                    final String[] array3 = collectDeniedPermissions.toArray(new String[collectDeniedPermissions.size()]);
                    // When checkPermissionsAndPrompt returns true the method returns without
                    // counting the latch down, so RequestPermissionRunnable keeps waiting for a
                    // later result.
                    if (PermissionUtils.checkPermissionsAndPrompt(this, array3, null, true)) {
                        super.onRequestPermissionsResult(i, array, array2);
                        return;
                    }
                    this.result.deniedPermissions = array3;
                }
                if (this.result.deniedPermissions.length != 0) {
                    this.result.permissionsAllGranted = false;
                }
            }
            if (this.requestLatch != null) {
                EasyLog.h("PermissionActivity", "request permission latch count down");
                this.requestLatch.countDown();
            }
        }
        // Both exit paths forward to super, including for codes other than 3.
        super.onRequestPermissionsResult(i, array, array2);
    }

    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        EasyLog.h("PermissionActivity", "onSaveInstanceState");
        super.onSaveInstanceState(bundle);
        // Read by onDestroy to decide whether to keep callback.
        this.instanceStateSaved = true;
    }

    @Override
    public void onStart() {
        EasyLog.h("PermissionActivity", "onStart");
        super.onStart();
    }

    /**
     * Stores the latch before asking, so a result arriving during the call can release it; a true
     * return tells the caller not to wait.
     */
    private boolean requestStorageManager(final CountDownLatch storageManagerLatch) {
        this.storageManagerLatch = storageManagerLatch;
        return PermissionUtils.checkExternalStorageManagerPermission(this);
    }

    /**
     * Runs the same checks without prompting, in the order write settings, permissions, location
     * service. Each check runs only while permissionsAllGranted is still true, so for example a
     * missing write-settings permission leaves deniedPermissions and locationServiceOpened
     * untouched. Location is checked when either the location or the request-for flag is set.
     */
    private static PermissionResult checkPermissions(final Context context, final Bundle bundle) {
        final PermissionResult permissionResult = new PermissionResult();
        String[] permissions;
        if (bundle == null) {
            permissions = null;
        } else {
            permissions = bundle.getStringArray("KEY_BUNDLE_PERMISSIONS");
        }
        final boolean b = bundle != null && bundle.getBoolean("KEY_BUNDLE_IS_CHECK_SYSTEM_SETTINGS_PERMISSION", false);
        final boolean b2 = bundle != null && bundle.getBoolean("KEY_BUNDLE_IS_CHECK_LOCATION_SERVICE_OPENED", false);
        final boolean b3 = bundle != null && bundle.getBoolean("KEY_BUNDLE_REQUEST_FOR", false);
        // systemSettingsOn is assigned inside the condition, so it is written only when this check
        // actually runs.
        if (permissionResult.permissionsAllGranted && b && !(permissionResult.systemSettingsOn = PermissionUtils.hasWriteSettingsPermission(context))) {
            permissionResult.permissionsAllGranted = false;
        }
        if (permissionResult.permissionsAllGranted && permissions != null && permissions.length > 0 && (permissionResult.deniedPermissions = PermissionUtils.getDeniedPermissionsSilently(context, permissions)).length != 0) {
            permissionResult.permissionsAllGranted = false;
        }
        if (permissionResult.permissionsAllGranted && (b2 || b3) && !(permissionResult.locationServiceOpened = PermissionUtils.isLocationServiceEnabled(context))) {
            permissionResult.permissionsAllGranted = false;
        }
        return permissionResult;
    }

    /**
     * Same latch-then-ask pattern; b is passed through to ensureLocationServiceEnabled.
     */
    private boolean checkLocationService(final CountDownLatch locationServiceLatch, final boolean b) {
        this.locationServiceLatch = locationServiceLatch;
        return PermissionUtils.ensureLocationServiceEnabled(this, b);
    }

    private boolean checkSystemSettings(final CountDownLatch systemSettingsLatch) {
        this.systemSettingsLatch = systemSettingsLatch;
        return PermissionUtils.checkWriteSettingsPermission(this);
    }

    /**
     * Stores callback statically before starting, because the new activity reaches it only through
     * PermissionResultRunnable. A failed start is logged and leaves callback set.
     */
    private static void startPermissionActivity(final PermissionRequest.ResultCallback callback, final Context context, final Bundle bundle, final boolean booleanExtra) {
        PermissionActivity.callback = callback;
        EasyLog.h("PermissionActivity", "start activity");
        try {
            final Intent intent = new Intent(context, PermissionActivity.class);
            intent.setFlags(268435456);
            intent.putExtra("KEY_INPUT_BUNDLE", bundle);
            intent.putExtra("EXTERNAL_STORAGE_MANAGER", booleanExtra);
            context.startActivity(intent);
        } catch (Exception ex) {
            EasyLog.a("PermissionActivity", "startActivity: e " + ex);
        }
    }

    /**
     * Same latch-then-ask pattern as the other helpers; a true return lets
     * RequestPermissionRunnable release the latch itself.
     */
    private boolean requestPermissions(final String[] array, final CountDownLatch requestLatch) {
        this.requestLatch = requestLatch;
        return PermissionUtils.requestPermissions(this, array);
    }

    /**
     * Below SDK 33 storage-manager access counts as granted. When every silent check passes,
     * callback receives the silent result and no activity starts; otherwise the activity is
     * started through a one-step EventFlow and told whether storage-manager access was already
     * granted.
     */
    public static void launch(final Context context, final Bundle bundle, final PermissionRequest.ResultCallback callback) {
        final PermissionResult checkPermissions = checkPermissions(context, bundle);
        boolean externalStorageManager;
        if (Build.VERSION.SDK_INT >= 33) {
            externalStorageManager = Environment.isExternalStorageManager();
            EasyLog.c("PermissionActivity", "startActivity ExternalStorageManager:", Boolean.valueOf(externalStorageManager));
        } else {
            externalStorageManager = true;
        }
        if (checkPermissions.permissionsAllGranted && externalStorageManager) {
            EasyLog.h("PermissionActivity", "do not need check permission");
            callback.onResult(checkPermissions);
            return;
        }
        final boolean storageManagerGranted = externalStorageManager;
        EventFlow.newFlow().then(() -> startPermissionActivity(callback, context, bundle, storageManagerGranted), 1).start();
    }


    /**
     * Write-settings step: a true return from checkSystemSettings releases at once, otherwise run
     * blocks until onPermissionResult code 1 or onActivityResult code 16 counts the latch down.
     */
    private static class CheckSystemSettingRunnable implements Runnable
    {
        WeakReference<PermissionActivity> activityRef;
        boolean checkSystemSettings;

        CheckSystemSettingRunnable(final PermissionActivity referent, final boolean shouldCheckSystemSettings) {
            this.activityRef = new WeakReference<>(referent);
            this.checkSystemSettings = shouldCheckSystemSettings;
        }

        @Override
        public void run() {
            // The weak reference lets a destroyed activity be collected; the step then does
            // nothing.
            if (this.activityRef == null) {
                return;
            }
            final PermissionActivity permissionActivity = this.activityRef.get();
            if (permissionActivity == null) {
                return;
            }
            if (this.checkSystemSettings) {
                final CountDownLatch countDownLatch = new CountDownLatch(1);
                if (permissionActivity.checkSystemSettings(countDownLatch)) {
                    EasyLog.h("PermissionActivity", "check system settings permission latch count down");
                    countDownLatch.countDown();
                }
                else {
                    try {
                        EasyLog.m("PermissionActivity", "wait for check system settings permission latch");
                        countDownLatch.await();
                        EasyLog.h("PermissionActivity", "check system settings permission latch has been counted down");
                    }
                    catch (InterruptedException ex) {
                        // An interrupt ends the wait and the step returns with whatever the result
                        // already holds.
                        EasyLog.d("PermissionActivity", "CheckSystemSettingPermissionRunnable: e " + ex);
                    }
                }
            }
        }
    }

    /**
     * Location-service step with the same pattern, released by onPermissionResult code 2 or
     * onActivityResult code 18.
     */
    private static class CheckLocationServiceRunnable implements Runnable
    {
        WeakReference<PermissionActivity> activityRef;
        boolean checkLocationService;
        boolean requestFor;

        CheckLocationServiceRunnable(final PermissionActivity referent, final boolean shouldCheckLocationService, final boolean requestFor) {
            this.activityRef = new WeakReference<>(referent);
            this.checkLocationService = shouldCheckLocationService;
            this.requestFor = requestFor;
        }

        @Override
        public void run() {
            if (this.activityRef == null) {
                return;
            }
            final PermissionActivity permissionActivity = this.activityRef.get();
            if (permissionActivity == null) {
                return;
            }
            if (this.checkLocationService) {
                final CountDownLatch countDownLatch = new CountDownLatch(1);
                if (permissionActivity.checkLocationService(countDownLatch, this.requestFor)) {
                    EasyLog.h("PermissionActivity", "check location service permission latch count down");
                    countDownLatch.countDown();
                }
                else {
                    try {
                        EasyLog.m("PermissionActivity", "wait for check location service permission latch");
                        countDownLatch.await();
                        EasyLog.h("PermissionActivity", "check location service permission latch has been counted down");
                    }
                    catch (InterruptedException ex) {
                        EasyLog.d("PermissionActivity", "CheckLocationServiceRunnable: e " + ex);
                    }
                }
            }
        }
    }

    /**
     * Last step: after a recorded listener call it finishes 200 ms later on the main thread,
     * otherwise it finishes immediately.
     */
    private static class FinishRunnable implements Runnable
    {
        WeakReference<PermissionActivity> activityRef;

        FinishRunnable(final PermissionActivity referent) {
            this.activityRef = new WeakReference<>(referent);
        }

        @Override
        public void run() {
            if (this.activityRef == null) {
                return;
            }
            final PermissionActivity permissionActivity = this.activityRef.get();
            if (permissionActivity == null) {
                return;
            }
            EasyLog.h("PermissionActivity", "permission check finish onPermissionDialogCancel : " + PermissionActivity.resultReceived);
            if (PermissionActivity.resultReceived) {
                ThreadPoolUtils.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reset inside the delayed task, so it stays true until that task runs.
                        PermissionActivity.resultReceived = false;
                        permissionActivity.finish();
                    }
                }, 200L);
            }
            else {
                permissionActivity.finish();
            }
        }
    }

    /**
     * Skipped when the bundle had no permissions; otherwise waits until onPermissionResult code 0,
     * onActivityResult code 17 or onRequestPermissionsResult code 3 releases it.
     */
    private static class RequestPermissionRunnable implements Runnable
    {
        WeakReference<PermissionActivity> activityRef;
        String[] permissions;

        RequestPermissionRunnable(final PermissionActivity referent, final String[] permissions) {
            this.activityRef = new WeakReference<>(referent);
            this.permissions = permissions;
        }

        @Override
        public void run() {
            if (this.activityRef == null) {
                return;
            }
            final PermissionActivity permissionActivity = this.activityRef.get();
            if (permissionActivity == null) {
                return;
            }
            if (this.permissions != null) {
                final CountDownLatch countDownLatch = new CountDownLatch(1);
                final boolean requestPermissions = permissionActivity.requestPermissions(this.permissions, countDownLatch);
                if (requestPermissions) {
                    EasyLog.h("PermissionActivity", "request permission latch count down");
                    countDownLatch.countDown();
                }
                else {
                    try {
                        EasyLog.m("PermissionActivity", "wait for request permission latch");
                        countDownLatch.await();
                        EasyLog.h("PermissionActivity", "request permission latch has been counted down");
                    }
                    catch (InterruptedException ex) {
                        EasyLog.d("PermissionActivity", "RequestPermissionRunnable: e " + ex);
                    }
                }
            }
        }
    }

    /**
     * Reports the accumulated result only while callback is still set; once finish or onDestroy
     * has cleared it, nothing is reported.
     */
    private static class PermissionResultRunnable implements Runnable
    {
        WeakReference<PermissionActivity> activityRef;

        PermissionResultRunnable(final PermissionActivity referent) {
            this.activityRef = new WeakReference<>(referent);
        }

        @Override
        public void run() {
            if (this.activityRef == null) {
                return;
            }
            final PermissionActivity permissionActivity = this.activityRef.get();
            if (permissionActivity == null) {
                return;
            }
            EasyLog.h("PermissionActivity", "onPermissionResultChecked call");
            if (PermissionActivity.callback != null) {
                PermissionActivity.callback.onResult(permissionActivity.result);
            }
        }
    }

    /**
     * Prompts for storage-manager access only when launch found it missing, then waits for
     * onPermissionResult code 3 or onActivityResult code 20.
     */
    private static class ExternalStorageRunnable implements Runnable
    {
        WeakReference<PermissionActivity> activityRef;
        boolean externalStorage;

        ExternalStorageRunnable(final PermissionActivity referent, final boolean externalStorageManager) {
            this.activityRef = new WeakReference<>(referent);
            this.externalStorage = externalStorageManager;
        }

        @Override
        public void run() {
            if (this.activityRef == null) {
                return;
            }
            final PermissionActivity permissionActivity = this.activityRef.get();
            if (permissionActivity == null) {
                return;
            }
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            if (this.externalStorage) {
                EasyLog.j("PermissionActivity", "request isExternalStorageManager latch count down:", this.externalStorage);
            }
            else {
                if (!permissionActivity.requestStorageManager(countDownLatch)) {
                    try {
                        EasyLog.m("PermissionActivity", "isExternalStorageManager wait for request permission latch");
                        countDownLatch.await();
                        EasyLog.h("PermissionActivity", "isExternalStorageManager request permission latch has been counted down");
                    }
                    catch (InterruptedException ex) {
                        EasyLog.d("PermissionActivity", "RequestPermissionRunnable: e " + ex);
                    }
                    // Returns after waiting, so the final countDown runs only on the paths that
                    // never waited.
                    return;
                }
                EasyLog.h("PermissionActivity", "request isExternalStorageManager latch count down");
            }
            countDownLatch.countDown();
        }
    }
}
