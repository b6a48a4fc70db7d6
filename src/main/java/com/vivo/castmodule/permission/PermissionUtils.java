/*
 * Checks Android runtime and special access (write-settings, all-files access, location service,
 * overlay) and, when something is missing, shows a dialog whose confirm button opens the matching
 * system settings page and whose cancel button reports back through PermissionResultListener.
 * Public check methods delegate to private variants that take an optional Fragment, and those call
 * one of four dialog builders. Each builder uses an i_2-based dialog when CastUtils.isAboveOs40()
 * is true and an inflated AlertDialog overlay otherwise. Button callbacks reach the Activity,
 * Fragment or Context only through a WeakReference, and settings pages return with request codes
 * 16, 17, 18 or 20, which callers must handle in onActivityResult.
 */
package com.vivo.castmodule.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.torviria.widget.dialog.h_2;
import com.torviria.widget.dialog.i_2;
import com.vivo.castmodule.CastStateHandler;
import com.vivo.castmodule.R;
import com.vivo.castmodule.StringHolder;
import com.vivo.castmodule.common.p2p.P2PManager;
import com.vivo.castmodule.common.utils.CastUtils;
import com.vivo.castmodule.common.utils.HanYiFontUtils;
import com.vivo.castsdk.sdk.common.SystemProperties;
import com.vivo.castsdk.sdk.common.utils.FtDeviceInfo;
import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.easy.logger.EasyLog;


import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds only static members, and being abstract it is never instantiated.
 */
public abstract class PermissionUtils {

    /**
     * Receives the outcome when the user cancels a permission dialog; ret is 0 for the app-details
     * dialog (with the requested permissions), 1 for write-settings or generic settings, 2 for
     * location service and 3 for all-files access. For ret other than 0, perms is null.
     */
    public interface PermissionResultListener {
        void onPermissionResult(int ret, String[] perms);
    }

    /**
     * Checks without a Fragment, so any dialog callback goes to the activity itself.
     */
    public static boolean checkWriteSettingsPermission(Activity activity) {
        return checkWriteSettingsPermission(activity, null);
    }

    /**
     * 对系统设置权限授予，提示打开设置页
     */
    private static boolean checkWriteSettingsPermission(Activity activity, Fragment fragment) {
        // A null activity counts as granted, so callers get true and no dialog is shown.
        if (activity == null) {
            return true;
        }
        EasyLog.info("PermissionUtils", "Build.VERSION_CODES.M");
        // canWrite reflects the special WRITE_SETTINGS grant, which the user can only toggle in
        // system settings, not through a runtime request.
        boolean canWrite = Settings.System.canWrite(activity);
        if (!canWrite) {
            EasyLog.info("PermissionUtils", "canWrite " + canWrite);
            String message = activity.getString(R.string.permission_denied, activity.getString(R.string.system_settings_message));
            showSystemSettingsDialog(activity, fragment, message);
            // Returns false right after the dialog is posted; the caller learns the user's choice
            // later through onActivityResult (code 16) or the listener with ret 1.
            return false;
        }

        return true;
    }

    /**
     * Request code 17 lets the calling activity tell the return from the app details page apart in
     * onActivityResult.
     */
    public static void openAppDetailsSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" scheme URI makes settings open this app's own page rather than the app
        // list.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, 17);
    }

    /**
     * Returns to the activity with request code 20 once the user leaves the all-files access page.
     */
    private static void openManageAllFilesSettings(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
        // Builds a "package:" URI from the application info so the page opens directly on this
        // app's toggle.
        intent.setData(Uri.parse("package:" + activity.getApplicationInfo().packageName));
        activity.startActivityForResult(intent, 20);
    }

    private static void openLocationSettings(Activity activity) {
        // Opens the device-wide location page, not an app page, so no data URI is set; the result
        // comes back with code 18.
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 18);
    }

    /**
     * Uses the raw action string for the write-settings page and returns with request code 16, the
     * same code the Fragment variant uses.
     */
    private static void openWriteSettings(Activity activity) {
        Intent intent = new Intent();
        intent.setAction("android.settings.action.MANAGE_WRITE_SETTINGS");
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, 16);
    }

    /**
     * Fragment-less entry point; the resulting dialog reports to the activity.
     */
    public static boolean checkExternalStorageManagerPermission(Activity activity) {
        return checkExternalStorageManagerPermission(activity, null);
    }

    /**
     * Returns true without any check below Android 13; from Android 13 on it always posts the
     * all-files dialog and returns false.
     */
    private static boolean checkExternalStorageManagerPermission(Activity activity, Fragment fragment) {
        if (activity == null) {
            EasyLog.debug("PermissionUtils", "checkExternalStorageManagerPermission activity is null.");
            return true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            EasyLog.info("PermissionUtils", "ANDROID_VERSION_SDK_INT_T");
            // Posting to the main thread lets callers invoke this from a worker thread, since
            // dialogs must be built on the UI thread.
            ThreadPoolUtils.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // The ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION action makes the confirm
                    // button open the all-files page and the cancel button report ret 3.
                    showPermissionDialog(activity, fragment, Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                            activity.getString(R.string.permission_denied_external_storage_manager), null);
                }
            });
            return false;
        }
        return true;
    }

    /**
     * Joins StringHolder entries into two strings: index 0 from each value and index 1 from each
     * type. For example values "Location" and "Microphone" under an English locale give
     * "Location,Microphone"; the separator goes only between items, so a single entry gets none.
     */
    private static String[] buildPermissionLabels(Activity activity, List permissions) {
        // Both slots start empty so the loop can append with +=; an empty list returns two empty
        // strings.
        String[] result = {"", ""}; // 0:permission label, 1: permission type
        for (int i = 0; i < permissions.size(); i++) {
            StringHolder permission = (StringHolder) permissions.get(i);
            result[0] += permission.value;
            result[1] += permission.type;
            // 权限之间，中文采用顿号分隔，其他语言采用逗号分隔
            if (i < permissions.size() - 1) {
                // The locale is read again for each separator, checking whether the language code
                // ends in "zh".
                if (activity.getResources().getConfiguration().locale.getLanguage().endsWith("zh")) {
                    result[0] += "、";
                    result[1] += "、";
                } else {
                    result[0] += ",";
                    result[1] += ",";
                }
            }
        }

        return result;
    }

    /**
     * Pairs each permission with the grant result at the same index, as delivered to
     * onRequestPermissionsResult; result must be at least as long as permissions.
     */
    public static List collectDeniedPermissions(String[] permissions, int[] result) {
        // Stays null when nothing is denied, so callers must null-check rather than test for an
        // empty list; e.g. ["A","B"] with results [GRANTED, DENIED] gives ["B"], while all granted
        // gives null.
        List deniedPermissions = null;
        for (int i = 0; i < permissions.length; i++) {
            int hasPermission = result[i];
            if (hasPermission == PackageManager.PERMISSION_DENIED) {
                if (deniedPermissions == null) {
                    deniedPermissions = new ArrayList();
                }
                deniedPermissions.add(permissions[i]);
            }
        }

        return deniedPermissions;
    }

    /**
     * Queries each permission with checkSelfPermission without showing any UI, which is what
     * "silently" refers to; the result is never null and is empty when all are granted.
     */
    public static String[] getDeniedPermissionsSilently(Context context, String[] permissions) {
        List deniedPermissions = new ArrayList();
        EasyLog.info("PermissionUtils", "getDeniedPermissionSilently");
        for (String permission : permissions) {
            EasyLog.info("PermissionUtils", "permission " + permission);
            int hasPermission = context.checkSelfPermission(permission);
            EasyLog.info("PermissionUtils", "hasPermission " + (hasPermission == PackageManager.PERMISSION_GRANTED));
            if (hasPermission == PackageManager.PERMISSION_DENIED) {
                deniedPermissions.add(permission);
            }
        }

        // Converts to a typed String[] so the array can be passed straight to
        // ActivityCompat.requestPermissions.
        return (String[]) deniedPermissions.toArray(new String[deniedPermissions.size()]);
    }

    public static boolean isLocationServiceEnabled(Context context) {
        // vivo 机型 sdk < 28 时不检查位置服务
        if (SystemProperties.isVivo && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return true;
        }

        // A missing LOCATION_MODE value defaults to LOCATION_MODE_OFF, so absence reads as
        // disabled.
        int mode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        return mode != Settings.Secure.LOCATION_MODE_OFF;
    }

    public static boolean hasOverlayPermission(Context context) {
        // True when the app may draw overlay windows, which the fallback dialogs need because they
        // use TYPE_APPLICATION_OVERLAY.
        return Settings.canDrawOverlays(context);
    }

    public static boolean hasWriteSettingsPermission(Context context) {
        return Settings.System.canWrite(context);
    }

    /**
     * Context variant for callers without an Activity; FLAG_ACTIVITY_NEW_TASK is required to start
     * an activity from a non-activity context, and no result code is returned.
     */
    public static void openAppDetailsSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * Fragment variant: the result goes to the fragment's onActivityResult with code 16 instead of
     * to the activity.
     */
    private static void openWriteSettings(Fragment fragment) {
        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
        intent.setData(Uri.fromParts("package", fragment.s().getPackageName(), null));
        fragment.startActivityForResult(intent, 16);
    }

    private static void openLocationSettings(Fragment fragment) {
        // Fragment variant of the location page launch, returning code 18 to the fragment.
        fragment.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 18);
    }

    /**
     * promptDialog is passed through, but the private variant shows the dialog whenever location
     * is off.
     */
    public static boolean ensureLocationServiceEnabled(Activity activity, boolean promptDialog) {
        return ensureLocationServiceEnabled(activity, null, promptDialog);
    }

    private static boolean ensureLocationServiceEnabled(Activity activity, Fragment fragment, boolean promptDialog) {
        // Runs the same checks as isLocationServiceEnabled, including the early true on older
        // Android when isVivo is set.
        boolean locationServiceEnabled = isLocationServiceEnabled(activity);
        if (!locationServiceEnabled) {
            // The message names location by filling the generic permission_denied template with
            // the location label.
            String message = activity.getString(R.string.permission_denied, activity.getString(R.string.permission_name_location));
            showLocationServiceDialog(activity, fragment, message);
            return false;
        }

        return true;
    }

    /**
     * Cached reflective handle so the class lookup and getMethod run only on the first successful
     * call.
     */
    private static Method vivoPermissionMethod;

    /**
     * Calls a platform permission manager through reflection with the permission, this process id
     * and the app uid. Any failure, such as the class being absent or the invoke throwing, returns
     * false, so on devices without that manager every permission reads as not granted.
     */
    public static boolean checkVivoPermission(Activity activity, String permission) {
        try {
            if (vivoPermissionMethod == null) {
                Class managerClass = Class.forName("com.vivo.services.security.client.VivoPermissionManager");
                vivoPermissionMethod = managerClass.getMethod("checkVivoPermission", new Class[]{String.class, int.class, int.class});
            }

            // The null target means checkVivoPermission is invoked as a static method; its boolean
            // result is unboxed here.
            return (boolean) vivoPermissionMethod.invoke(null, permission, android.os.Process.myPid(), activity.getApplicationInfo().uid);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Does nothing outside Android 11 to 12L (API 30 to 32); in that range it posts a settings
     * dialog whose text depends on the storage state.
     */
    public static void promptNoFilePermissions(Context context, boolean mediaScope) {
        if (context == null) {
            EasyLog.debug("PermissionUtils", "promptNoFilePermissions activity is null.");
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            ThreadPoolUtils.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    String message;
                    // Picks the message: without all-files access and missing a runtime storage
                    // permission, the generic storage text; with the runtime permissions, the text
                    // chosen by mediaScope; with all-files access, always the media-scope text.
                    if (!Environment.isExternalStorageManager()) {
                        // Checks the permission set defined in
                        // CastStateHandler.STORAGE_PERMISSIONS, so the message follows whatever
                        // that array lists.
                        boolean hasAllStoragePermissions = hasAllPermissions(context, CastStateHandler.STORAGE_PERMISSIONS);
                        if (!hasAllStoragePermissions) {
                            message = context.getString(R.string.permission_denied, context.getString(R.string.permission_name_storage));
                        } else {
                            message = context.getString(mediaScope ? R.string.permission_denied_storage_scope_media : R.string.permission_denied_storage_scope_file);
                        }
                    } else {
                        message = context.getString(R.string.permission_denied_storage_scope_media);
                    }

                    showSettingsDialog(context, message);
                }
            });
        }
    }

    /**
     * Takes a plain Context, so the confirm button opens app details with FLAG_ACTIVITY_NEW_TASK
     * instead of expecting a result, and cancel reports ret 1 if the context implements
     * PermissionResultListener.
     */
    private static void showSettingsDialog(Context rootCtx, String message) {
        // A WeakReference keeps the dialog callbacks from holding the context alive after it is
        // destroyed; callbacks check get() for null.
        WeakReference<Context> mActivity = new WeakReference<>(rootCtx);
        // Reports through P2PManager that a window is shown, before either dialog branch runs.
        P2PManager.getInstance().reportBusinessInfoShowWindow();
        EasyLog.info("PermissionUtils", "showMessageOKCancel2");
        if (CastUtils.isAboveOs40()) {
            // The lambda paired with customize_dialog_btn opens settings; the one paired with
            // cancel notifies the listener.
            h_2 dialog = new i_2(rootCtx, -2).
                    H(R.string.dialog_title_access_request)
                    .v(message)
                    .D(R.string.customize_dialog_btn, (dialog1, which) -> onContextDialogPositive(mActivity, dialog1, which))
                    .x(R.string.cancel, (dialog1, which) -> onContextDialogCancel(mActivity, dialog1, which))
                    .c();
            Window window = dialog.getWindow();
            if (window != null) {
                // FLAG_KEEP_SCREEN_ON keeps the display awake while the dialog waits for a choice.
                window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            // Disabling back-key and outside-touch cancel means the dialog closes only through one
            // of its two buttons.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            // The layout is chosen by CastUtils.isOs2Above(), and both layouts must provide
            // tv_title, tv_content, bt_cancel and bt_submit or the lookups below return null.
            View view = View.inflate(rootCtx, CastUtils.isOs2Above() ? R.layout.dialog_page_permission_os2 : R.layout.dialog_page_permission, null);
            AlertDialog dialog = new AlertDialog.Builder(rootCtx, getDialogThemeId(rootCtx)).setView(view).create();

            TextView tvTitle = view.findViewById(R.id.tv_title);
            TextView tvContent = view.findViewById(R.id.tv_content);
            TextView tvCallBack = view.findViewById(R.id.bt_cancel);
            TextView tvSubmit = view.findViewById(R.id.bt_submit);
            if (CastUtils.isOs2Above()) {
                // Applies the weight-based typefaces from HanYiFontUtils, 80 for the title and 70
                // for the buttons, only with the OS 2 layout.
                tvTitle.setTypeface(HanYiFontUtils.setHanYiTypeface(80));
                tvCallBack.setTypeface(HanYiFontUtils.setHanYiTypeface(70));
                tvSubmit.setTypeface(HanYiFontUtils.setHanYiTypeface(70));
            }
            tvCallBack.setText(rootCtx.getString(R.string.cancel));
            tvSubmit.setText(rootCtx.getString(R.string.customize_dialog_btn));

            // In this branch bt_cancel reports ret 1 and bt_submit opens app details; both
            // handlers dismiss the dialog themselves.
            tvCallBack.setOnClickListener(v -> onContextDialogClick(mActivity, dialog, v));
            tvSubmit.setOnClickListener(v -> onContextDialogSettingsClick(mActivity, dialog, v));

            ContentObserver dialogObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog.show();
                    }
                }
            };
            Window window = dialog.getWindow();
            if (window != null) {
                window.setWindowAnimations(R.style.DeleteDialogAnimation);
                // TYPE_APPLICATION_OVERLAY lets the dialog show over other apps and from a
                // non-activity context, but it requires the overlay grant checked by
                // hasOverlayPermission.
                window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                if (CastUtils.isOs2Above()) {
                    // With the OS 2 layout, tablets center the dialog and phones anchor it to the
                    // bottom; other layouts keep the default gravity.
                    if (FtDeviceInfo.isPad()) {
                        window.setGravity(Gravity.CENTER);
                    } else {
                        window.setGravity(Gravity.BOTTOM);
                    }
                }
            }
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            tvContent.setText(message);
            tvCallBack.setText(R.string.cancel);
            tvSubmit.setText(R.string.customize_dialog_btn);
            EasyLog.debug("PermissionUtils", "showPermissionDialogInternal");
            dialog.show();
        }
    }

    /**
     * Shows the write-settings prompt and returns silently unless activity is a FragmentActivity.
     * When fragment is null the callbacks go to the activity; otherwise they go to the fragment
     * and are skipped if it is gone or fails its h0() check.
     */
    private static void showSystemSettingsDialog(Activity activity, Fragment fragment, String message) {
        if (!(activity instanceof FragmentActivity)) {
            return;
        }
        WeakReference<Activity> mActivity = new WeakReference<>(activity);
        WeakReference<Fragment> mFragment = null;
        if (fragment != null) {
            mFragment = new WeakReference<>(fragment);
        }
        // Copies into an effectively final variable because the lambdas below can only capture
        // final or effectively final locals, and mFragment is reassigned above.
        WeakReference<Fragment> finalMFragment = mFragment;
        P2PManager.getInstance().reportBusinessInfoShowWindow();
        EasyLog.info("PermissionUtils", "showSystemSettingsMessageOKCancel");
        if (CastUtils.isAboveOs40()) {
            h_2 dialog = new i_2(activity, -2).
                    H(R.string.dialog_title_access_request)
                    .v(message)
                    .D(R.string.customize_dialog_btn, (dialog1, which) -> onDialogPositiveCallback(finalMFragment, mActivity, dialog1, which))
                    .x(R.string.cancel, (dialog1, which) -> onDialogCallbackPositive(finalMFragment, mActivity, dialog1, which))
                    .c();
            Window window = dialog.getWindow();
            if (window != null) {
                window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            View view = View.inflate(activity, CastUtils.isOs2Above() ? R.layout.dialog_page_permission_os2 : R.layout.dialog_page_permission, null);
            AlertDialog dialog = new AlertDialog.Builder(activity, getDialogThemeId(activity)).setView(view).create();

            TextView tvTitle = view.findViewById(R.id.tv_title);
            TextView tvContent = view.findViewById(R.id.tv_content);
            TextView tvCallBack = view.findViewById(R.id.bt_cancel);
            TextView tvSubmit = view.findViewById(R.id.bt_submit);
            if (CastUtils.isOs2Above()) {
                tvTitle.setTypeface(HanYiFontUtils.setHanYiTypeface(80));
                tvCallBack.setTypeface(HanYiFontUtils.setHanYiTypeface(70));
                tvSubmit.setTypeface(HanYiFontUtils.setHanYiTypeface(70));
            }
            tvCallBack.setText(activity.getString(R.string.cancel));
            tvSubmit.setText(activity.getString(R.string.customize_dialog_btn));

            // Here bt_cancel reports ret 1 and bt_submit opens write settings; both handlers
            // dismiss the dialog afterwards.
            tvCallBack.setOnClickListener(v -> onDialogPositiveClick(finalMFragment, mActivity, dialog, v));
            tvSubmit.setOnClickListener(v -> onDialogOpenSettingsClick(finalMFragment, mActivity, dialog, v));

            ContentObserver dialogObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog.show();
                    }
                }
            };
            Window window = dialog.getWindow();
            if (window != null) {
                window.setWindowAnimations(R.style.DeleteDialogAnimation);
                window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                if (CastUtils.isOs2Above()) {
                    if (FtDeviceInfo.isPad()) {
                        window.setGravity(Gravity.CENTER);
                    } else {
                        window.setGravity(Gravity.BOTTOM);
                    }
                }

            }
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            tvContent.setText(message);
            tvCallBack.setText(R.string.cancel);
            tvSubmit.setText(R.string.customize_dialog_btn);
            EasyLog.debug("PermissionUtils", "showPermissionDialogInternal");
            dialog.show();
        }
    }

    /**
     * Same routing as the write-settings dialog but for location service: confirm opens the
     * location page (code 18) and cancel reports ret 2.
     */
    private static void showLocationServiceDialog(Activity activity, Fragment fragment, String message) {
        if (!(activity instanceof FragmentActivity)) {
            return;
        }
        WeakReference<Activity> mActivity = new WeakReference<>(activity);
        WeakReference<Fragment> mFragment = null;
        if (fragment != null) {
            mFragment = new WeakReference<>(fragment);
        }
        WeakReference<Fragment> finalMFragment = mFragment;
        P2PManager.getInstance().reportBusinessInfoShowWindow();
        EasyLog.info("PermissionUtils", "showLocationServiceMessageOKCancel");
        if (CastUtils.isAboveOs40()) {
            h_2 dialog = new i_2(activity, -2).
                    H(R.string.dialog_title_access_request)
                    .v(message)
                    .D(R.string.customize_dialog_btn, (dialog1, which) ->
                            onLocationDialogPositive(finalMFragment, fragment, mActivity, activity, dialog1, which))
                    .x(R.string.cancel, (dialog1, which) -> onCallbackPositive(finalMFragment, mActivity, dialog1, which))
                    .c();
            Window window = dialog.getWindow();
            if (window != null) {
                window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            View view = View.inflate(activity, CastUtils.isOs2Above() ? R.layout.dialog_page_permission_os2 : R.layout.dialog_page_permission, null);
            AlertDialog dialog = new AlertDialog.Builder(activity, getDialogThemeId(activity)).setView(view).create();

            TextView tvTitle = view.findViewById(R.id.tv_title);
            TextView tvContent = view.findViewById(R.id.tv_content);
            TextView tvCallBack = view.findViewById(R.id.bt_cancel);
            TextView tvSubmit = view.findViewById(R.id.bt_submit);

            if (CastUtils.isOs2Above()) {
                tvTitle.setTypeface(HanYiFontUtils.setHanYiTypeface(80));
                tvCallBack.setTypeface(HanYiFontUtils.setHanYiTypeface(70));
                tvSubmit.setTypeface(HanYiFontUtils.setHanYiTypeface(70));
            }
            tvCallBack.setText(activity.getString(R.string.cancel));
            tvSubmit.setText(activity.getString(R.string.customize_dialog_btn));

            // bt_cancel reports ret 2 and bt_submit opens the location page; each handler
            // dismisses the dialog.
            tvCallBack.setOnClickListener(v -> onCallbackClick(finalMFragment, mActivity, dialog, v));
            tvSubmit.setOnClickListener(v -> onLocationDialogClick(finalMFragment, fragment, mActivity, activity, dialog, v));

            ContentObserver dialogObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog.show();
                    }
                }
            };
            Window window = dialog.getWindow();
            if (window != null) {
                window.setWindowAnimations(R.style.DeleteDialogAnimation);
                window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                if (CastUtils.isOs2Above()) {
                    if (FtDeviceInfo.isPad()) {
                        window.setGravity(Gravity.CENTER);
                    } else {
                        window.setGravity(Gravity.BOTTOM);
                    }
                }
            }
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            tvContent.setText(message);
            tvCallBack.setText(R.string.cancel);
            tvSubmit.setText(R.string.customize_dialog_btn);
            EasyLog.debug("PermissionUtils", "showPermissionDialogInternal");
            dialog.show();
        }
    }

    /**
     * True only when getDeniedPermissionsSilently finds nothing denied; an empty permissions array
     * therefore yields true.
     */
    public static boolean hasAllPermissions(Context context, String[] permissions) {
        boolean result = true;
        String[] deniedPermissions = getDeniedPermissionsSilently(context, permissions);
        int deniedCount = deniedPermissions.length;
        if (deniedCount > 0) {
            result = false;
        }

        return result;
    }

    /**
     * Requests only the permissions not yet granted, with request code 3. Returns true when none
     * were missing, and false when a request was launched, the activity is finishing or destroyed,
     * or the request threw; the real outcome arrives later in onRequestPermissionsResult.
     */
    public static boolean requestPermissions(Activity activity, String[] permissions) {
        boolean result = true;
        // A null or empty list needs no request and counts as granted.
        if (permissions == null || permissions.length == 0) {
            return true;
        }

        // Launching a request on a dying activity would be lost, so this returns false before
        // touching it.
        if (activity.isFinishing() || activity.isDestroyed()) return false;

        String[] deniedPermissions = getDeniedPermissionsSilently(activity, permissions);
        int deniedCount = deniedPermissions.length;
        if (deniedCount > 0) {
            try {
                ActivityCompat.requestPermissions(activity, deniedPermissions, 3);
            } catch (Exception e) {
                EasyLog.error("PermissionUtils", "requestPermissions error:", e);
                return false;
            }
        }
        // Evaluates to true only when nothing was denied; when a request was launched this is
        // false.
        result = deniedPermissions.length == 0;

        return result;
    }

    /**
     * Collects the permissions for which the rationale check is false (or, when isVivo is set
     * below Android 8.1, the reflective check is false), grouped by key so location or storage
     * pairs appear once. When any remain and promptUI is true it shows the app-details dialog and
     * returns true; otherwise false.
     */
    private static boolean checkPermissionsAndPrompt(Activity activity, Fragment fragment, String[] permissions, String tips, boolean promptUI) {
        if (permissions.length > 0) {
            List supplementaryPermissions = null;
            Set permissionsKeys = new HashSet();
            for (int i = 0; i < permissions.length; i++) {
                boolean hasPermission = false;
                if (SystemProperties.isVivo && Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
                    hasPermission = checkVivoPermission(activity, permissions[i]);
                } else {
                    hasPermission = ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
                }

                if (!hasPermission) {
                    StringHolder permission = getPermissionInfo(activity, permissions[i]);

                    // Deduplicates by key: ACCESS_FINE_LOCATION and ACCESS_COARSE_LOCATION both
                    // map to "Location", so the label lists location once.
                    if (!permissionsKeys.contains(permission.key)) {
                        permissionsKeys.add(permission.key);
                        if (supplementaryPermissions == null) {
                            supplementaryPermissions = new ArrayList<>();
                        }
                        supplementaryPermissions.add(permission);
                    }
                }
            }

            if (supplementaryPermissions != null && promptUI) {
                String message = tips;
                String[] labels = buildPermissionLabels(activity, supplementaryPermissions);
                if (message == null) {
                    // When tips is null it falls back to the joined type labels in index 1.
                    message = labels[1];
                }
                // The dialog text uses the joined value labels from index 0, and the full
                // permissions array is passed so cancel can hand it back to the listener with ret
                // 0.
                showPermissionDialog(activity, fragment, Settings.ACTION_APPLICATION_DETAILS_SETTINGS, activity.getString(R.string.permission_denied, labels[0]), permissions);

                return true;
            }
        }

        return false;
    }

    /**
     * Fragment-less entry point; the dialog's callbacks target the activity.
     */
    public static boolean checkPermissionsAndPrompt(Activity activity, String[] permissions, String tips, boolean promptUI) {
        return checkPermissionsAndPrompt(activity, null, permissions, tips, promptUI);
    }

    /**
     * Maps a permission to a grouping key and a localized label: location, storage and microphone
     * permissions are recognized. Any other permission returns the holder right away, so key and
     * value are left as StringHolder sets them.
     */
    public static StringHolder getPermissionInfo(Activity activity, String permission) {
        StringHolder result = new StringHolder();
        int nameId;

        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                result.key = "Location";
                nameId = R.string.permission_name_location;
                break;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                result.key = "Storage";
                nameId = R.string.permission_name_storage;
                break;
            case Manifest.permission.RECORD_AUDIO:
                result.key = "Microphone";
                nameId = R.string.permission_name_microphone;
                break;
            default:
                return result;
        }
        result.value = activity.getString(nameId);

        return result;
    }

    /**
     * Shows a dialog whose confirm button opens the settings page named by action and whose cancel
     * button reports to the activity; only the all-files and app-details actions are handled,
     * others make both buttons do nothing but dismiss.
     */
    private static void showPermissionDialog(Activity activity, Fragment fragment, String action, String message, String[] permissions) {
        if (!(activity instanceof FragmentActivity)) {
            return;
        }
        // If a fragment tagged "Permission" is already attached, no dialog is shown, avoiding a
        // second prompt while that fragment is active.
        Fragment mainf = (Fragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("Permission");
        if (mainf != null) {
            return;
        }
        P2PManager.getInstance().reportBusinessInfoShowWindow();
        EasyLog.info("PermissionUtils", "showMessageOKCancel1");
        WeakReference<Activity> mActivity = new WeakReference<>(activity);
        if (CastUtils.isAboveOs40()) {
            h_2 dialog = new i_2(activity, -2).H(R.string.dialog_title_access_request)
                    .v(message)
                    .D(R.string.customize_dialog_btn, (dialog1, which) -> onAppSettingsPositive(mActivity, action, dialog1, which))
                    .x(R.string.cancel, (dialog1, which) -> onPermissionDialogPositive(mActivity, action, permissions, dialog1, which))
                    .c();
            Window window = dialog.getWindow();
            if (window != null) {
                window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            View view = View.inflate(activity, CastUtils.isOs2Above() ? R.layout.dialog_page_permission_os2 : R.layout.dialog_page_permission, null);
            AlertDialog dialog = new AlertDialog.Builder(activity, getDialogThemeId(activity)).setView(view).create();

            TextView tvTitle = view.findViewById(R.id.tv_title);
            TextView tvContent = view.findViewById(R.id.tv_content);
            TextView tvCallBack = view.findViewById(R.id.bt_cancel);
            TextView tvSubmit = view.findViewById(R.id.bt_submit);
            if (CastUtils.isOs2Above()) {
                tvTitle.setTypeface(HanYiFontUtils.setHanYiTypeface(80));
                tvCallBack.setTypeface(HanYiFontUtils.setHanYiTypeface(70));
                tvSubmit.setTypeface(HanYiFontUtils.setHanYiTypeface(70));
            }
            tvCallBack.setText(activity.getString(R.string.cancel));
            tvSubmit.setText(activity.getString(R.string.customize_dialog_btn));

            // bt_cancel reports to the listener and bt_submit opens the settings page chosen by
            // action; both dismiss the dialog.
            tvCallBack.setOnClickListener(v -> onPermissionDialogClick(mActivity, action, permissions, dialog, v));
            tvSubmit.setOnClickListener(v -> onAppSettingsClick(mActivity, action, dialog, v));

            ContentObserver dialogObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog.show();
                    }
                }
            };
            Window window = dialog.getWindow();
            if (window != null) {
                window.setWindowAnimations(R.style.DeleteDialogAnimation);
                window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                if (CastUtils.isOs2Above()) {
                    if (FtDeviceInfo.isPad()) {
                        window.setGravity(Gravity.CENTER);
                    } else {
                        window.setGravity(Gravity.BOTTOM);
                    }
                }

            }
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            tvContent.setText(message);
            tvCallBack.setText(R.string.cancel);
            tvSubmit.setText(R.string.customize_dialog_btn);
            EasyLog.debug("PermissionUtils", "showPermissionDialogInternal");
            dialog.show();
        }
    }

    /**
     * Prefers the platform style named by the fully qualified resource name and falls back to the
     * app's Theme_Alert_Dialog when the lookup returns 0 or the context is null.
     */
    private static int getDialogThemeId(Context context) {
        int id = R.style.Theme_Alert_Dialog;
        if (context != null) {
            String name = "vivo:style/Theme.Vigour.Light.Dialog.Alert";
            // A fully qualified "package:type/name" makes getIdentifier ignore the type and
            // package arguments; it returns 0 when no such resource exists.
            int t = context.getResources().getIdentifier(name, "null", context.getApplicationContext().getPackageName());
            if (t > 0) {
                return t;
            }
        }

        return id;
    }

    /**
     * Handles bt_cancel of the write-settings overlay: reports ret 1 to the activity or, when a
     * fragment was given, to the fragment. The dialog is dismissed on every path, including when
     * the target is gone or is not a listener.
     */
    private static void onDialogPositiveClick(WeakReference<Fragment> finalMFragment, WeakReference<Activity> mActivity, AlertDialog dialog, View v) {
        if (finalMFragment == null) {
            Activity activity = mActivity.get();
            if (activity == null || !(activity instanceof PermissionResultListener)) {
                dialog.dismiss();
                return;
            }
            ((PermissionResultListener) activity).onPermissionResult(1, null);
        } else {
            Fragment fragment = finalMFragment.get();
            if (fragment == null || !fragment.h0() || !(fragment instanceof PermissionResultListener)) {
                dialog.dismiss();
                return;
            }
            ((PermissionResultListener) fragment).onPermissionResult(1, null);
        }
        dialog.dismiss();
    }

    /**
     * Handles bt_submit of the write-settings overlay, launching the page on whichever target is
     * still alive, then dismisses.
     */
    private static void onDialogOpenSettingsClick(WeakReference<Fragment> finalMFragment, WeakReference<Activity> mActivity, AlertDialog dialog, View v) {
        if (finalMFragment == null) {
            Activity activity = mActivity.get();
            if (activity != null) {
                openWriteSettings(activity);
            }
        } else {
            Fragment fragment = finalMFragment.get();
            if (fragment != null && fragment.h0()) {
                openWriteSettings(fragment);
            }
        }
        dialog.dismiss();
    }

    /**
     * Confirm action of the i_2 write-settings dialog; it does not call dismiss itself.
     */
    private static void onDialogPositiveCallback(WeakReference<Fragment> finalMFragment, WeakReference<Activity> mActivity, DialogInterface dialog1, int which) {
        if (finalMFragment == null) {
            Activity activity = mActivity.get();
            if (activity != null) {
                openWriteSettings(activity);
            }
        } else {
            Fragment fragment = finalMFragment.get();
            if (fragment != null && fragment.h0()) {
                openWriteSettings(fragment);
            }
        }
    }

    /**
     * Cancel action of the i_2 write-settings dialog, reporting ret 1 to the surviving target if
     * it implements the listener.
     */
    private static void onDialogCallbackPositive(WeakReference<Fragment> finalMFragment, WeakReference<Activity> mActivity, DialogInterface dialog1, int which) {
        if (finalMFragment == null) {
            Activity activity = mActivity.get();
            if (activity == null || !(activity instanceof PermissionResultListener)) {
                return;
            }
            ((PermissionResultListener) activity).onPermissionResult(1, null);
        } else {
            Fragment fragment = finalMFragment.get();
            if (fragment == null || !fragment.h0() || !(fragment instanceof PermissionResultListener)) {
                return;
            }
            ((PermissionResultListener) fragment).onPermissionResult(1, null);
        }
    }

    /**
     * Chooses the settings page from action; with any other action nothing is launched.
     */
    private static void onAppSettingsPositive(WeakReference<Activity> mActivity, String action, DialogInterface dialog, int which) {
        Activity activity = mActivity.get();
        if (activity != null) {
            if (Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION.equals(action)) {
                openManageAllFilesSettings(activity);
            } else if (Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(action)) {
                openAppDetailsSettings(activity);
            }
        }
    }

    /**
     * Confirm action of the context dialog; it uses the NEW_TASK variant because the target may
     * not be an Activity.
     */
    private static void onContextDialogPositive(WeakReference<Context> mActivity, DialogInterface dialog, int which) {
        Context context = mActivity.get();
        if (context != null) {
            openAppDetailsSettings(context);
        }
    }

    /**
     * instanceof is false for null, so a collected context simply skips the callback.
     */
    private static void onContextDialogCancel(WeakReference<Context> mActivity, DialogInterface dialog, int which) {
        Context context = mActivity.get();
        if (context instanceof PermissionResultListener) {
            ((PermissionResultListener) context).onPermissionResult(1, null);
        }
    }

    /**
     * Cancel action of the i_2 location dialog, reporting ret 2.
     */
    private static void onCallbackPositive(WeakReference<Fragment> finalMFragment, WeakReference<Activity> mActivity, DialogInterface dialog1, int which) {
        if (finalMFragment == null) {
            Activity activity = mActivity.get();
            if (activity == null || !(activity instanceof PermissionResultListener)) {
                return;
            }
            ((PermissionResultListener) activity).onPermissionResult(2, null);
        } else {
            Fragment fragment = finalMFragment.get();
            if (fragment == null || !fragment.h0() || !(fragment instanceof PermissionResultListener)) {
                return;
            }
            ((PermissionResultListener) fragment).onPermissionResult(2, null);
        }
    }

    /**
     * bt_cancel of the location overlay: reports ret 2 if the target is alive and a listener, then
     * always dismisses.
     */
    private static void onCallbackClick(WeakReference<Fragment> finalMFragment, WeakReference<Activity> mActivity, AlertDialog dialog, View v) {
        if (finalMFragment == null) {
            Activity activity = mActivity.get();
            if (activity != null && activity instanceof PermissionResultListener) {
                ((PermissionResultListener) activity).onPermissionResult(2, null);
            }
        } else {
            Fragment fragment = finalMFragment.get();
            if (fragment != null && fragment.h0() && fragment instanceof PermissionResultListener) {
                ((PermissionResultListener) fragment).onPermissionResult(2, null);
            }
        }
        dialog.dismiss();
    }

    /**
     * Cancel action of the i_2 permission dialog: only the activity is notified, since this dialog
     * has no fragment target.
     */
    private static void onPermissionDialogPositive(WeakReference<Activity> mActivity, String action, String[] permissions, DialogInterface dialog, int which) {
        Activity activity = mActivity.get();
        if (activity instanceof PermissionResultListener) {
            if (Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION.equals(action)) {
                ((PermissionResultListener) activity).onPermissionResult(3, null);
            } else if (Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(action)) {
                ((PermissionResultListener) activity).onPermissionResult(0, permissions);
            }
        }
    }

    /**
     * bt_cancel of the context overlay: reports ret 1 if the context is still reachable and a
     * listener, then dismisses.
     */
    private static void onContextDialogClick(WeakReference<Context> mActivity, AlertDialog dialog, View v) {
        Context context = mActivity.get();
        if (context instanceof PermissionResultListener) {
            ((PermissionResultListener) context).onPermissionResult(1, null);
        }
        dialog.dismiss();
    }

    /**
     * bt_submit of the context overlay: opens app details in a new task, then dismisses whether or
     * not the context was still reachable.
     */
    private static void onContextDialogSettingsClick(WeakReference<Context> mActivity, AlertDialog dialog, View v) {
        Context context = mActivity.get();
        if (context != null) {
            openAppDetailsSettings(context);
        }
        dialog.dismiss();
    }

    /**
     * The weak reference is checked to confirm the target is still alive, and the directly
     * captured activity or fragment is the one used to launch the location page.
     */
    private static void onLocationDialogClick(WeakReference<Fragment> finalMFragment, Fragment fragment, WeakReference<Activity> mActivity, Activity activity, AlertDialog dialog, View v) {
        if (finalMFragment == null) {
            Activity activity1 = mActivity.get();
            if (activity1 != null) {
                openLocationSettings(activity);
            }
        } else {
            Fragment list = finalMFragment.get();
            if (list != null && list.h0()) {
                openLocationSettings(fragment);
            }
        }
        dialog.dismiss();
    }

    /**
     * Confirm action of the i_2 location dialog, following the same fragment-or-activity routing
     * without dismissing.
     */
    private static void onLocationDialogPositive(WeakReference<Fragment> finalMFragment, Fragment fragment, WeakReference<Activity> mActivity, Activity activity, DialogInterface dialog, int which) {
        if (finalMFragment == null) {
            Activity activity1 = mActivity.get();
            if (activity1 != null) {
                openLocationSettings(activity);
            }
        } else {
            Fragment list = finalMFragment.get();
            if (list != null && list.h0()) {
                openLocationSettings(fragment);
            }
        }
    }

    /**
     * bt_submit of the permission overlay: opens the page for action on the activity if still
     * alive, then dismisses.
     */
    private static void onAppSettingsClick(WeakReference<Activity> mActivity, String action, AlertDialog dialog, View v) {
        Activity activity = mActivity.get();
        if (activity != null) {
            if (Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION.equals(action)) {
                openManageAllFilesSettings(activity);
            } else if (Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(action)) {
                openAppDetailsSettings(activity);
            }
        }
        dialog.dismiss();
    }

    /**
     * bt_cancel of the permission overlay: reports ret 3 or ret 0 with permissions according to
     * action, then dismisses.
     */
    private static void onPermissionDialogClick(WeakReference<Activity> mActivity, String action, String[] permissions,
                                                AlertDialog dialog, View v) {
        Activity activity = mActivity.get();
        if (activity instanceof PermissionResultListener) {
            if (Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION.equals(action)) {
                ((PermissionResultListener) activity).onPermissionResult(3, null);
            } else if (Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(action)) {
                ((PermissionResultListener) activity).onPermissionResult(0, permissions);
            }
        }
        dialog.dismiss();
    }
}
