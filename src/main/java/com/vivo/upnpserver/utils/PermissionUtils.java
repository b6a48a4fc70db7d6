/*
 * Tracks runtime permission requests and offers a go-to-settings dialog for permissions the system
 * will no longer prompt for. requestPermission and requestPermissions mark each permission they
 * ask for in shared preferences. When a permission was marked before and no rationale should be
 * shown, it goes into the static deniedPermissions list, and the system request is still sent. The
 * caller then uses one of the dialog methods, which read that list, turn it into a message through
 * buildPermissionMessage and show a dialog with settings and cancel buttons. All state is static
 * (the two collections, the one dialog reference and the cached preferences), so only one request
 * cycle is tracked at a time.
 */
package com.vivo.upnpserver.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.torviria.widget.dialog.i_2;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.snapcast.SnapCastManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;


public class PermissionUtils {

    /**
     * Filled by the last requestPermission or requestPermissions call and read by both dialog
     * methods; an empty list means there is nothing to show.
     */
    private static List<String> deniedPermissions = new ArrayList<>();
    private static Set<String> pendingPermissions = new HashSet<>();
    private static com.torviria.widget.dialog.h_2 permissionDialog;
    private static SharedPreferences prefs;

    /**
     * Clears pendingPermissions and refills it from the input. Both storage permissions collapse
     * to WRITE_EXTERNAL_STORAGE and unknown permissions are ignored. The labels are then joined
     * with a full-width comma in HashSet order, not input order. For example,
     * [READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA] gives the set
     * {WRITE_EXTERNAL_STORAGE, CAMERA} and so two labels, storage and camera, in either order. An
     * empty input returns "".
     */
    public static String buildPermissionMessage(Context context, List<String> permissions) {
        StringBuilder permissionMessage = new StringBuilder();
        pendingPermissions.clear();
        for (String permission : permissions) {
            switch (permission) {
                case Manifest.permission.CAMERA:
                    pendingPermissions.add(Manifest.permission.CAMERA);
                    break;
                case Manifest.permission.ACCESS_FINE_LOCATION: // Location
                    pendingPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    break;
                case Manifest.permission.RECORD_AUDIO:
                    pendingPermissions.add(Manifest.permission.RECORD_AUDIO);
                    break;
                case Manifest.permission.BLUETOOTH_CONNECT:
                    // On overseas builds BLUETOOTH_CONNECT never enters the set, so it gets no
                    // label.
                    if (!CommonUtils.isOverseas()) {
                        pendingPermissions.add(Manifest.permission.BLUETOOTH_CONNECT);
                    }
                    break;
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    pendingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    break;
                case Manifest.permission.READ_PHONE_STATE:
                    pendingPermissions.add(Manifest.permission.READ_PHONE_STATE);
                    break;
            }
        }
        // Build the permission message
        for (String p : pendingPermissions) {
            // A separator goes in only once a label has already been appended, so a single label
            // has no comma.
            if (!"".equals(permissionMessage.toString())) {
                permissionMessage.append("，");
            }
            switch (p) {
                case Manifest.permission.CAMERA:
                    permissionMessage.append(context.getString(R.string.permission_camera));
                    break;
                case Manifest.permission.ACCESS_FINE_LOCATION: // Location
                    permissionMessage.append(context.getString(R.string.permission_location));
                    break;
                case Manifest.permission.RECORD_AUDIO:
                    permissionMessage.append(context.getString(R.string.permission_record_audio));
                    break;
                case Manifest.permission.BLUETOOTH_CONNECT:
                    if (!CommonUtils.isOverseas()) {
                        permissionMessage.append(context.getString(R.string.bluetooth));
                    }
                    break;
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    permissionMessage.append(context.getString(R.string.storage));
                    break;
                case Manifest.permission.READ_PHONE_STATE:
                    permissionMessage.append(context.getString(R.string.phone_state));
                    break;
            }
        }
        return permissionMessage.toString();

    }

    /**
     * BLUETOOTH_CONNECT only exists from API 31 (S); on older releases it counts as not missing.
     */
    // The names the list and search pages call; each hands on to the member above or below.

    public static boolean hasPermission(String permission, Context context) {
        return isPermissionGranted(permission, context);
    }

    public static boolean hasReadStoragePermission(Activity activity) {
        return hasStoragePermission(activity);
    }

    public static boolean isBluetoothPermissionDenied(Activity activity) {
        return isBluetoothConnectMissing(activity);
    }

    /**
     * All three of these names show the same dialog as showPermissionDialog; none of them reaches
     * the exit variant that notifies SnapCastManager.
     */
    public static void showPermissionDeniedDialog(int reqCode, Activity activity, boolean isFinish) {
        showPermissionDialog(reqCode, activity, isFinish);
    }

    public static void onPermissionDenied(int reqCode, Activity activity, boolean isFinish) {
        showPermissionDialog(reqCode, activity, isFinish);
    }

    public static void showPermissionSettingDialog(int reqCode, Activity activity, boolean isFinish) {
        showPermissionDialog(reqCode, activity, isFinish);
    }

    /** Forgets the permissions of the last request, denied and pending alike. */
    public static void resetRequestState() {
        deniedPermissions.clear();
        pendingPermissions.clear();
    }

    public static boolean isBluetoothConnectMissing(Activity activity) {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            return !isPermissionGranted(Manifest.permission.BLUETOOTH_CONNECT, activity);
        }
        return false;
    }

    /**
     * A null array counts as granted, and so does an empty one. The loop stops and logs at the
     * first permission that is not granted.
     */
    public static boolean checkSelfPermissions(String[] permissions, Context context) {
        if (permissions == null) {
            return true;
        }
        for (int i = 0; i < permissions.length; i++) {
            int perm = context.checkSelfPermission(permissions[i]);
            if (perm != PackageManager.PERMISSION_GRANTED) {
                LogUtils.i("PermissionUtils", "checkSelfPermissions: " + permissions[i] + " does not granted");
                return false;
            }
        }
        return true;
    }

    public static boolean isPermissionGranted(String permission, Context context) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Relies on deniedPermissions from the preceding request call. With an empty list it shows
     * nothing and only finishes the activity when isFinish is set. The settings button passes
     * reqCode on, so the activity gets it back in its result callback. setCancelable(false) blocks
     * back-key dismissal, so the user must pick a button. The new dialog replaces any earlier
     * reference in permissionDialog.
     */
    public static void showPermissionDialog(int reqCode, Activity activity, boolean isFinish) {
        if (deniedPermissions.isEmpty()) {
            if (isFinish) {
                activity.finish();
            }
            return;
        }
        String permissionMessage = PermissionUtils.buildPermissionMessage(activity, deniedPermissions);
        String content = activity.getString(R.string.permission_hint, activity.getString(R.string.app_name), permissionMessage);
        i_2 builder = new i_2(activity, -1);
        builder.H(R.string.permission_title);
        builder.v(content);
        builder.D(R.string.permission_go_setting, (dialog, which) -> {
            openAppSettings(activity, reqCode, dialog, which);
        });
        builder.x(R.string.d_btn_cancel, (dialog, which) -> {
            onDialogCancel(isFinish, activity, reqCode, dialog, which);
        });
        permissionDialog = builder.c();
        permissionDialog.q(true);
        permissionDialog.setCancelable(false);
        // The call with false is made only on devices that are neither foldable nor tablet;
        // dismissPermissionDialog and the cancel handlers make the same call with true.
        if (!CommonUtils.isFoldableDevice() && !CommonUtils.isTabletDevice()) {
            permissionDialog.r(false);
        }
        permissionDialog.show();
    }

    /**
     * Same flow as showPermissionDialog, except that every finishing path first calls
     * SnapCastManager.Companion.notifyResult(5, null): the empty-list case here and the cancel
     * handler.
     */
    public static void showPermissionDialogWithExit(int reqCode, Activity activity, boolean isFinish) {
        if (deniedPermissions.isEmpty()) {
            if (isFinish) {
                SnapCastManager.Companion.notifyResult(5, null);
                activity.finish();
            }
            return;
        }
        String permissionMessage = PermissionUtils.buildPermissionMessage(activity, deniedPermissions);
        String content = activity.getString(R.string.permission_hint, activity.getString(R.string.app_name), permissionMessage);
        i_2 builder = new i_2(activity, -1);
        builder.H(R.string.permission_title);
        builder.v(content);
        builder.D(R.string.permission_go_setting, (dialog, which) -> {
            openAppSettingsFromSnap(activity, reqCode, dialog, which);
        });
        builder.x(R.string.d_btn_cancel, (dialog, which) -> {
            onDialogCancelFromSnap(isFinish, activity, reqCode, dialog, which);
        });
        permissionDialog = builder.c();
        permissionDialog.q(true);
        permissionDialog.setCancelable(false);
        if (!CommonUtils.isFoldableDevice() && !CommonUtils.isTabletDevice()) {
            permissionDialog.r(false);
        }
        permissionDialog.show();
    }

    /**
     * From API 33 the answer comes from CommonUtils.hasAllFilesAccess instead of the
     * READ_EXTERNAL_STORAGE grant.
     */
    public static boolean hasStoragePermission(Context activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return CommonUtils.hasAllFilesAccess();
        } else {
            return isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE, activity);
        }
    }

    /**
     * Only overseas builds check anything, and there both READ_MEDIA_IMAGES and READ_MEDIA_VIDEO
     * must be granted; other builds always get true.
     */
    public static boolean hasMediaPermissions(Context context) {
        if (CommonUtils.isOverseas()) {
            String[] permissions = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
            return checkSelfPermissions(permissions, context);
        }
        return true;
    }

    /**
     * Acts only on a dialog that is showing. Clearing the field means a later dismiss call is a
     * no-op until a new dialog is shown; a dialog that was never shown keeps its reference.
     */
    public static void dismissPermissionDialog() {
        LogUtils.i("PermissionUtils", "dismissPermissionDialog");
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.r(true);
            permissionDialog.dismiss();
            permissionDialog = null;
            LogUtils.i("PermissionUtils", "dismissPermissionDialog over");
        }
    }

    /**
     * The first context passed in decides the cached instance, and later contexts are ignored.
     * Keys are permission names, set to true once that permission has been requested.
     */
    public static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("media_shared_sp", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * startActivityForResult carries reqCode so the calling activity can check grants again on
     * return. If no activity resolves the settings intent, the dialog is dismissed and the case is
     * only logged.
     */
    private static void openAppSettings(Activity activity, int reqCode, DialogInterface dialog, int which) {

        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:com.vivo.upnpserver");
        intent.setData(uri);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, reqCode);
        } else {
            dismissPermissionDialog();
            LogUtils.i("PermissionUtils", "No Activity found to handle Intent act=android.settings.APPLICATION_DETAILS_SETTINGS");
        }
    }

    /**
     * Dismisses the dialog handed to the listener, then either finishes the activity or, for
     * request code 1005 only, shows the cooldown toast; other codes get no feedback.
     */
    private static void onDialogCancel(boolean isFinish, Activity activity, int reqCode, DialogInterface dialog, int which) {
        if (permissionDialog != null) {
            permissionDialog.r(true);
        }
        dialog.dismiss();
        if (isFinish) {
            activity.finish();
        } else {
            if (reqCode == 1005) {
                CommonUtils.showToastWithCooldown(activity, R.string.get_local_video_failed);
            }
        }
    }

    /**
     * Identical to openAppSettings; it is kept separate as the settings handler of
     * showPermissionDialogWithExit.
     */
    private static void openAppSettingsFromSnap(Activity activity, int reqCode, DialogInterface dialog, int which) {

        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:com.vivo.upnpserver");
        intent.setData(uri);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, reqCode);
        } else {
            dismissPermissionDialog();
            LogUtils.i("PermissionUtils", "No Activity found to handle Intent act=android.settings.APPLICATION_DETAILS_SETTINGS");
        }
    }

    /**
     * Like onDialogCancel, but it notifies SnapCastManager before finishing.
     */
    private static void onDialogCancelFromSnap(boolean isFinish, Activity activity, int reqCode, DialogInterface dialog, int which) {
        if (permissionDialog != null) {
            permissionDialog.r(true);
        }
        dialog.dismiss();
        if (isFinish) {
            SnapCastManager.Companion.notifyResult(5, null);
            activity.finish();
        } else {
            if (reqCode == 1005) {
                CommonUtils.showToastWithCooldown(activity, R.string.get_local_video_failed);
            }
        }
    }

    /**
     * If every permission is already granted, nothing happens and deniedPermissions keeps its old
     * content, unlike requestPermission, which always clears it.
     */
    public static void requestPermissions(String[] permissions, int reqCode, Activity activity) {
        List<String> permissionRequest = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (!isPermissionGranted(permissions[i], activity)) {
                permissionRequest.add(permissions[i]);
            }
        }
        if (permissionRequest.size() > 0) {
            prefs = getPrefs(activity);
            deniedPermissions.clear();
            for (int i = 0; i < permissionRequest.size(); i++) {
                boolean isPermissionActivated = prefs.getBoolean(permissionRequest.get(i), false);
                // A stored true flag means this permission was asked for before. Android reports
                // no rationale both before the first request and after a permanent refusal, so the
                // flag separates the two. Example: CAMERA refused earlier with "don't ask again"
                // gives flag true and rationale false, so it is added here. On a first request the
                // flag is false, so it is marked instead.
                if (isPermissionActivated && !shouldShowRationale(activity, permissionRequest.get(i))) {
                    LogUtils.i("PermissionUtils", "add denied permission:" + permissionRequest.get(i));
                    deniedPermissions.add(permissionRequest.get(i));
                } else {
                    prefs.edit().putBoolean(permissionRequest.get(i), true).apply();
                }
            }
            // Every missing permission is requested, including those just listed as denied; the
            // result arrives in the activity under reqCode.
            ActivityCompat.requestPermissions(activity, permissionRequest.toArray(new String[permissionRequest.size()]), reqCode);
        }
    }

    /**
     * Clears deniedPermissions even when the permission is already granted, and in that case sends
     * no request.
     */
    public static void requestPermission(String permission, int reqCode, Activity activity) {
        boolean isPermissionGranted = isPermissionGranted(permission, activity);

        prefs = getPrefs(activity);
        deniedPermissions.clear();
        if (!isPermissionGranted) {
            boolean isPermissionActivated = prefs.getBoolean(permission, false);
            if (isPermissionActivated && !shouldShowRationale(activity, permission)) {
                LogUtils.i("PermissionUtils", "add denied permission:" + permission);
                deniedPermissions.add(permission);
            } else {
                prefs.edit().putBoolean(permission, true).apply();
            }
            ActivityCompat.requestPermissions(activity, new String[]{permission}, reqCode);
         }
    }

    public static boolean shouldShowRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }
}
