/*
 * Builds and shows the app's modal dialogs (confirmations, permission and notice prompts,
 * reconnect, retry, Wi-Fi error, connect-failure and media-push prompts) and styles the status and
 * navigation bars of bottom sheets. Most show methods share the static dialog field: each first
 * dismisses the one still showing and attached, then builds a new one and stores it there, so only
 * the latest is tracked. The media-push prompt keeps its own pushDialog and the volume chooser its
 * own volumeDialog, so those are not closed by the shared-field methods. A dialog either gets
 * window type 2003 so it can appear from a non-activity context, or is owned by the current
 * activity from UpnpApplication; when neither is possible, some methods show nothing. Clicks go to
 * a DialogCallback, and several paths record report events through EventTracker.
 */
package com.vivo.upnpserver.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

import com.torviria.widget.dialog.i_2;
import com.torviria.widget.sheet.VBottomSheetDialog;
import com.vivo.upnpserver.activity.ConnectGuideHelpActivity;
import com.vivo.upnpserver.activity.DeviceConnectActivity;
import com.vivo.upnpserver.activity.FAQActivity;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.report.bean.ConnectWrongDialogClickReportBean;
import com.vivo.upnpserver.report.bean.ConnectWrongDialogTypeReportBean;
import com.vivo.upnpserver.report.bean.DialogButtonNameReportBean;
import com.vivo.upnpserver.report.bean.DialogNameReportBean;
import com.vivo.upnpserver.report.bean.NeedCloseDialogClickReportBean;
import com.vivo.upnpserver.report.bean.NeedCloseDialogTypeReportBean;

import callback.DialogCallback;
import obdeto.ObdeToManager;
import app.device.RemoteDevice2;
import com.vivo.upnpserver.activity.Os11UpnpMainActivity;
import app.report.EventTracker;
import app.upnp.UpnpDeviceManager;
import app.ui2.ChoiceDialog;

/**
 * Stateless apart from the static fields below; every method is static and builds and shows a
 * dialog, so calls belong on the thread that may show Android dialogs.
 */
public class DialogUtils {
    /**
     * Shared by most show methods; each replaces it after dismissing the previous one, but only if
     * that one is still showing with its decor view attached.
     */
    private static com.torviria.widget.dialog.h_2 dialog;
    /**
     * Held apart from the shared field so the media-push prompt survives the other show methods;
     * closed only by showMediaPushDialog and dismissLocalPushDialog.
     */
    private static com.torviria.widget.dialog.h_2 pushDialog;
    /**
     * The most recent chooser only; showVolumeDialog replaces it without closing the earlier one,
     * so dismissVolumeDialog reaches only the latest.
     */
    protected static ChoiceDialog volumeDialog;
    /**
     * Milliseconds of the last connect-failure dialog shown, with 0 meaning none is active; its
     * dismiss listener resets it to 0.
     */
    public static long lastFailedDialogTime = 0;

    /**
     * Returns quietly when the sheet or its window is null. Otherwise it colours the status bar
     * from a colour resource, sets or clears one system UI bit by night mode, and on API 30 and
     * later applies the same choice through the insets controller.
     */
    public static void applyImmersiveStatusBar(VBottomSheetDialog bottomSheetDialog) {
        if (bottomSheetDialog == null || bottomSheetDialog.getWindow() == null) {
            return;
        }
        Window dialogWindow = bottomSheetDialog.getWindow();
        dialogWindow.addFlags(Integer.MIN_VALUE);
        dialogWindow.setStatusBarColor(UpnpApplication.getInstance().getColor(2131100896));

        View decorView = dialogWindow.getDecorView();
        int systemUiVisibility = decorView.getSystemUiVisibility();
        boolean nightMode = CommonUtils.isNightModeUi(UpnpApplication.getInstance());
        int sdkInt = Build.VERSION.SDK_INT;

        // The bit is set in night mode and cleared otherwise, and every other existing visibility
        // flag is kept.
        if (nightMode) {
            systemUiVisibility |= 0x2000;
        } else {
            systemUiVisibility &= ~0x2000;
        }
        // The two layout flags are ORed onto the visibility computed above, so flags set earlier
        // on the decor view stay in place.
        decorView.setSystemUiVisibility(systemUiVisibility | 0x400 | 0x100);

        // Passing 8 as both value and mask changes only that one appearance bit: set in night
        // mode, cleared in day mode, matching the older flag above. The controller is null-checked
        // before use.
        if (sdkInt >= 30) {
            WindowInsetsController insetsController = decorView.getWindowInsetsController();
            if (insetsController != null) {
                insetsController.setSystemBarsAppearance(nightMode ? 8 : 0, 8);
            }
        }
    }

    /**
     * Does nothing in night mode or when the sheet or window is null. In day mode it adds window
     * flag 2 and ORs 0x10 onto the decor view's current visibility, keeping its other flags.
     */
    public static void applyImmersiveNavigation(VBottomSheetDialog bottomSheetDialog) {
        if (bottomSheetDialog == null || bottomSheetDialog.getWindow() == null) {
            return;
        }
        Window dialogWindow = bottomSheetDialog.getWindow();
        if (!CommonUtils.isNightModeUi(UpnpApplication.getInstance())) {
            dialogWindow.addFlags(2);
            int systemUiVisibility = dialogWindow.getDecorView().getSystemUiVisibility();
            dialogWindow.getDecorView().setSystemUiVisibility(systemUiVisibility | 0x00000010);
        }
    }

    /**
     * The confirm listener closes the Wi-Fi hotspot through CommonUtils before calling
     * onPositiveClick. Both listeners accept a null callback and dismiss afterwards. The context
     * must be able to host window type 2003.
     */
    public static void showAlertDialog(final Context context, String message, final DialogCallback callback) {
        // The attached check avoids dismissing a window that the window manager no longer holds; a
        // stale dialog is simply left and the field is overwritten below.
        if (dialog != null && dialog.isShowing() && dialog.getWindow().getDecorView().isAttachedToWindow()) {
            dialog.dismiss();
        }
        i_2 builder = new i_2(context, -1);
        builder.H(2131755650);
        builder.E(context.getString(2131755669), (dialog1, which) -> {
            // The hotspot is closed before the callback runs, so the callback sees the close
            // already requested.
            CommonUtils.closeWifiAp(context);
            if (callback != null) {
                callback.onPositiveClick();
            }
            dialog1.dismiss();
        });
        builder.y(context.getString(2131755124), (dialog12, which) -> {
            if (callback != null) {
                callback.onNegativeClick(dialog12);
            }
            dialog12.dismiss();
        });
        builder.v(message);
        dialog = builder.c();

        dialog.q(true);
        // The type is set before show(), because show() is what adds the window.
        dialog.getWindow().setType(2003);
        dialog.show();
    }

    /**
     * The disclaimer of the older screens: agree, exit, or open the full statement. Not
     * cancelable; the screens show it again on resume until it is agreed.
     */
    public static void showDisclaimerDialog(Activity activity, final callback.DialogActionListener answer,
            final callback.ClickAction detail) {
        i_2 builder = new i_2(activity, -1);
        builder.H(com.vivo.upnpserver.R.string.screens_disclaimer_title);
        builder.v(activity.getString(com.vivo.upnpserver.R.string.screens_disclaimer_message));
        // Each listener dismisses before calling back, so the callback can open another dialog or
        // finish the activity.
        builder.D(com.vivo.upnpserver.R.string.screens_disclaimer_agree, (d, which) -> {
            d.dismiss();
            answer.onAgree();
        });
        builder.x(com.vivo.upnpserver.R.string.screens_disclaimer_refuse, (d, which) -> {
            d.dismiss();
            answer.onDisagree();
        });
        // This listener calls detail.onClick without dismissing, so the disclaimer is not closed
        // by this code.
        builder.z(com.vivo.upnpserver.R.string.screens_disclaimer_detail, (d, which) -> detail.onClick());
        builder.s(false);
        // Not stored in the shared field, so the other show methods never dismiss it.
        builder.c().show();
    }

    /**
     * type selects the two strings and the report code: 1 gives code "2", 2 gives "1", 3 gives
     * "3". Types 1 and 3 use identical strings and differ only in the code; any other type leaves
     * both strings and the code null. callback is called with no null check, so it must be
     * non-null.
     */
    public static void showConfirmDialog2(boolean isAppWindow, Context context, int type, final DialogCallback callback) {
        LogUtils2.debug("DialogUtils", "showConfirmDialog()");
        // Read before anything is built, so the window decision below uses the activity current at
        // call time.
        Activity activity = UpnpApplication.getInstance().getCurrentActivityInstance();
        String positiveText = null;
        String negativeText = null;

        if (dialog != null && dialog.isShowing() && dialog.getWindow().getDecorView().isAttachedToWindow()) {
            dialog.dismiss();
        }
        i_2 builder = new i_2(context, -1);
        final String typeCode;

        if (type == 1) {
            negativeText = context.getResources().getString(2131755568);
            positiveText = context.getResources().getString(2131755798);
            typeCode = "2";
        } else if (type == 2) {
            negativeText = context.getResources().getString(2131755569);
            positiveText = context.getResources().getString(2131755669);
            typeCode = "1";
        } else if (type == 3) {
            negativeText = context.getResources().getString(2131755568);
            positiveText = context.getResources().getString(2131755798);
            typeCode = "3";
        } else {
            typeCode = null;
        }

        // The first string of the chosen pair is passed to v, not to the second listener, which
        // always uses the resource 2131755124.
        builder.v(negativeText);
        // This listener reports "1" with the type code after calling onPositiveClick, and does not
        // dismiss here.
        builder.E(positiveText, (dialog1, which) -> {
            callback.onPositiveClick();
            EventTracker.trackTraceEvent("A108|23|1|10", new NeedCloseDialogClickReportBean("1", typeCode));
        });

        // Reports "0" with the same type code after the callback and the dismiss.
        builder.y(context.getString(2131755124), (dialog12, which) -> {
            callback.onNegativeClick(dialog12);
            dialog12.dismiss();
            EventTracker.trackTraceEvent("A108|23|1|10", new NeedCloseDialogClickReportBean("0", typeCode));
        });

        // On cancel, a device still marked as selecting is cleared and the device list refreshed;
        // with no selecting device, nothing happens.
        builder.i0(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                RemoteDevice2 device = UpnpDeviceManager.getInstance().getSelectingDevice();
                UpnpDeviceManager deviceManager = UpnpDeviceManager.getInstance();
                if (device != null) {
                    deviceManager.setSelectingDevice(null);
                    deviceManager.refreshDeviceList();
                }
            }
        });
        // Stored before the window check, so the early return below leaves a new, never-shown
        // dialog in the shared field.
        dialog = builder.c();
        if (isAppWindow) {
            dialog.getWindow().setType(2003);
        } else if (activity != null) {
            dialog.setOwnerActivity(activity);
        } else {
            return;
        }
        // Only a device that is selecting at show time is reported, by its id.
        RemoteDevice2 device = UpnpDeviceManager.getInstance().getSelectingDevice();
        if (device != null) {
            ObdeToManager.getInstance().reportShowWindow(device.getDeviceId3());
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.q(true);
        dialog.show();
        // The show report is sent after show(), with the same code used by the click reports, so
        // clicks and shows can be matched.
        NeedCloseDialogTypeReportBean bean = new NeedCloseDialogTypeReportBean(typeCode);
        EventTracker.trackTraceEvent("A108|23|1|7", bean);
    }

    /**
     * A plain confirm dialog. Positive answers onPositiveClick and closes; negative hands the
     * dialog to onNegativeClick (closed here when there is no callback). An app window takes the
     * given context as a system alert; otherwise it needs an activity, else nothing is shown.
     */
    public static void showConfirmDialog(boolean isAppWindow, Context context, String title, String negativeText,
                                         String message, String positiveText, final DialogCallback callback) {
        // An Activity context is used directly; otherwise the application's current activity is
        // used.
        Activity activity = context instanceof Activity ? (Activity) context
                : UpnpApplication.getInstance().getCurrentActivityInstance();
        if (dialog != null && dialog.isShowing() && dialog.getWindow().getDecorView().isAttachedToWindow()) {
            dialog.dismiss();
        }
        // Returns before building, so here the shared field still refers to the dialog just
        // dismissed.
        if (!isAppWindow && activity == null) {
            return;
        }
        // An app window builds on the given context; otherwise it builds on the activity it will
        // be owned by.
        i_2 builder = new i_2(isAppWindow ? context : activity, -1);
        builder.I(title);
        builder.v(message);
        builder.E(positiveText, (dialog1, which) -> {
            if (callback != null) {
                callback.onPositiveClick();
            }
            dialog1.dismiss();
        });
        // With a callback, dismissing is left to onNegativeClick; only without one is the dialog
        // closed here.
        builder.y(negativeText, (dialog12, which) -> {
            if (callback != null) {
                callback.onNegativeClick(dialog12);
            } else {
                dialog12.dismiss();
            }
        });
        dialog = builder.c();
        // A cancel is routed to onNegativeClick as well, so callers treat cancelling like the
        // negative answer.
        if (callback != null) {
            dialog.setOnCancelListener(callback::onNegativeClick);
        }
        if (isAppWindow) {
            dialog.getWindow().setType(2003);
        } else {
            dialog.setOwnerActivity(activity);
        }
        dialog.q(true);
        dialog.show();
    }

    /**
     * callback is used without null checks and must be non-null. The dialog always gets window
     * type 2003, so the context must be able to host it.
     */
    public static void showKeyDialog(Context context, String title, String negativeText, String message, String positiveText, final DialogCallback callback) {
        if (dialog != null && dialog.isShowing() && dialog.getWindow().getDecorView().isAttachedToWindow()) {
            dialog.dismiss();
        }
        i_2 builder = new i_2(context, -1);
        builder.I(title);
        builder.E(positiveText, (dialog1, which) -> {
            callback.onPositiveClick();
            dialog1.dismiss();
        });
        builder.y(negativeText, (dialog12, which) -> {
            callback.onNegativeClick(dialog12);
            dialog12.dismiss();
        });
        builder.C(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
                // Back calls onNegativeClick and dismisses; returning false leaves the event
                // unconsumed for the dialog's own handling.
                if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                    callback.onNegativeClick(dialog);
                    dialog.dismiss();
                }
                return false;
            }
        });
        builder.v(message);
        dialog = builder.c();
        dialog.q(true);
        dialog.getWindow().setType(2003);
        dialog.show();
    }

    /**
     * Whichever listener runs, the gallery guide is recorded as shown in SharedPrefUtils after the
     * callback. Unlike the other show methods, the previous dialog's window is null-checked before
     * its decor view is read.
     */
    public static void showPermissionDialog(final Context context, final DialogCallback callback) {
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null && dialog.getWindow().getDecorView().isAttachedToWindow()) {
            dialog.dismiss();
        }
        i_2 builder = new i_2(context, -2);
        builder.H(2131755384);
        builder.b0(2131755385);
        builder.E(context.getString(2131755473), (dialog1, which) -> {
            if (callback != null) {
                callback.onPositiveClick();
            }
            SharedPrefUtils.setGalleryGuideShown(true);
            dialog1.dismiss();
        });
        builder.y(context.getString(2131755124), (dialog12, which) -> {
            if (callback != null) {
                callback.onNegativeClick(dialog12);
            }
            SharedPrefUtils.setGalleryGuideShown(true);
            dialog12.dismiss();
        });
        dialog = builder.c();
        dialog.q(false);
        dialog.s(true);
        // A touch outside does not cancel, so the prompt ends only through a listener or another
        // dismiss.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setType(2003);
        dialog.show();
    }

    /**
     * Same shape as showAlertDialog without the hotspot step; both listeners accept a null
     * callback and always dismiss.
     */
    public static void showNoticeDialog(final Context context, final DialogCallback callback) {
        if (dialog != null && dialog.isShowing() && dialog.getWindow().getDecorView().isAttachedToWindow()) {
            dialog.dismiss();
        }
        i_2 builder = new i_2(context, -1);
        builder.H(2131755492);
        builder.b0(2131755491);
        builder.E(context.getString(2131755669), (dialog1, which) -> {
            if (callback != null) {
                callback.onPositiveClick();
            }
            dialog1.dismiss();
        });
        builder.y(context.getString(2131755124), (dialog12, which) -> {
            if (callback != null) {
                callback.onNegativeClick(dialog12);
            }
            dialog12.dismiss();
        });
        dialog = builder.c();
        dialog.q(true);
        dialog.getWindow().setType(2003);
        dialog.show();
    }

    /**
     * Uses pushDialog, not the shared field. The previous push prompt is dismissed before the
     * null-context check, so even a null context closes it.
     */
    public static void showMediaPushDialog(final Context context) {
        LogUtils2.debug("DialogUtils", "showMediaPushDialog");

        if (pushDialog != null && pushDialog.isShowing() && pushDialog.getWindow().getDecorView().isAttachedToWindow()) {
            pushDialog.dismiss();
        }
        if (context == null) {
            LogUtils2.debug("DialogUtils", "showMediaPushDialog return");
            return;
        }
        i_2 builder = new i_2(context, -1);
        builder.H(2131755337);
        builder.b0(2131755545);
        // Opens the gallery package's main activity in a new task; a missing activity is logged,
        // and the report "3","2" and the dismiss still run.
        builder.D(2131755390, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent intent = new Intent("android.intent.action.MAIN");
                    intent.setPackage("com.vivo.gallery");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    LogUtils2.e("DialogUtils", "jump gallery exception: " + e);
                }
                EventTracker.trackSingleEvent("A108|10096", new DialogButtonNameReportBean("3", "2"));
                dialog.dismiss();
            }
        });
        // Returns to Os11UpnpMainActivity with CLEAR_TOP. With a current activity, that activity
        // starts it; otherwise the given context does, adding NEW_TASK as Android needs when
        // starting from a non-activity context.
        builder.z(2131755391, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(context, Os11UpnpMainActivity.class);
                Activity activity = UpnpApplication.getInstance().getCurrentActivityInstance();
                if (activity != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                } else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                EventTracker.trackSingleEvent("A108|10096", new DialogButtonNameReportBean("3", "3"));
                dialog.dismiss();
            }
        });
        // Reports "3","0"; the first value is shared by all three listeners and the second tells
        // them apart ("2", "3", "0").
        builder.x(2131755124, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventTracker.trackSingleEvent("A108|10096", new DialogButtonNameReportBean("3", "0"));
                dialog.dismiss();
            }
        });
        pushDialog = builder.c();
        pushDialog.q(true);
        pushDialog.s(true);
        pushDialog.getWindow().setType(2003);
        pushDialog.show();
    }

    /**
     * The confirm listener records the mirror service state as true; the caller's dismiss listener
     * is attached as given and runs however the dialog closes.
     */
    public static void showDismissableDialog(Context context, String message, DialogInterface.OnDismissListener listener) {
        if (dialog != null && dialog.isShowing() && dialog.getWindow().getDecorView().isAttachedToWindow()) {
            dialog.dismiss();
        }
        i_2 builder = new i_2(context, -1);
        builder.H(2131755212);
        builder.E(context.getString(2131755674), (dialog1, which) -> {
            SharedPrefUtils.setMirrorServiceState(true);
            dialog1.dismiss();
        });
        builder.y(context.getString(2131755124), (dialog12, which) -> dialog12.dismiss());
        builder.j0(listener);
        builder.v(message);
        dialog = builder.c();
        dialog.q(true);
        dialog.getWindow().setType(2003);
        dialog.show();
    }

    /**
     * The message goes through v0 rather than v. With no app window and no current activity, the
     * method returns after storing the built dialog, which is never shown.
     */
    public static void showReconnectDialog(boolean isAppWindow, Context context, String title, String negativeText, String message, String positiveText, final DialogCallback callback) {
        Activity activity = UpnpApplication.getInstance().getCurrentActivityInstance();
        LogUtils2.debug("DialogUtils", "showReconnectDialog");
        if (dialog != null && dialog.isShowing() && dialog.getWindow().getDecorView().isAttachedToWindow()) {
            dialog.dismiss();
        }
        i_2 builder = new i_2(context, -1);
        builder.I(title);
        builder.v0(message);
        builder.E(positiveText, (dialog1, which) -> {
            if (callback != null) {
                callback.onPositiveClick();
            }
            dialog1.dismiss();
        });
        builder.y(negativeText, (dialog12, which) -> {
            if (callback != null) {
                callback.onNegativeClick(dialog12);
            } else {
                dialog12.dismiss();
            }
        });
        dialog = builder.c();

        // A cancel goes to onNegativeClick, which then owns dismissing; without a callback it is
        // dismissed here.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LogUtils2.debug("DialogUtils", "showReconnectDialog onCancel");
                if (callback != null) {
                    callback.onNegativeClick(dialog);
                } else {
                    dialog.dismiss();
                }
            }
        });

        if (isAppWindow) {
            dialog.getWindow().setType(2003);
        } else if (activity != null) {
            dialog.setOwnerActivity(activity);
        } else {
            return;
        }
        dialog.q(true);
        dialog.show();
    }

    /**
     * callback must be non-null. The negative listener hands the dialog to onNegativeClick without
     * dismissing it.
     */
    public static void showRetryDialog(Context context, String title, String message, String positiveText, String negativeText, final DialogCallback callback) {
        if (dialog != null && dialog.isShowing() && dialog.getWindow().getDecorView().isAttachedToWindow()) {
            dialog.dismiss();
        }
        i_2 builder = new i_2(context, -2);
        builder.I(title);
        builder.v(message);
        builder.E(positiveText, (dialog1, which) -> {
            callback.onPositiveClick();
            dialog1.dismiss();
        });
        builder.y(negativeText, (dialog12, which) -> callback.onNegativeClick(dialog12));
        builder.j0(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        dialog = builder.c();
        dialog.q(true);
        // An Activity context shows a normal activity dialog; any other context gets window type
        // 2003.
        if (!(context instanceof Activity)) {
            dialog.getWindow().setType(2003);
        }
        dialog.show();
    }

    /**
     * A null context falls back to the application context, so the dialog always uses window type
     * 2003. callback must be non-null.
     */
    public static void showWindowDialog(Context context, String title, String negativeText, String message, String positiveText, final DialogCallback callback) {
        if (dialog != null && dialog.isShowing() && dialog.getWindow().getDecorView().isAttachedToWindow()) {
            dialog.dismiss();
        }
        if (context == null) {
            context = UpnpApplication.getInstance().getApplicationContext();
        }
        i_2 builder = new i_2(context, -1);
        builder.I(title);
        builder.E(positiveText, (dialog1, which) -> {
            callback.onPositiveClick();
            dialog1.dismiss();
        });
        builder.y(negativeText, (dialog12, which) -> {
            callback.onNegativeClick(dialog12);
            dialog12.dismiss();
        });
        builder.v(message);
        dialog = builder.c();
        dialog.getWindow().setType(2003);
        dialog.q(true);
        dialog.show();
    }

    /**
     * The builder's context is chosen before building, so with no app window and no activity the
     * method returns before the shared field is replaced.
     */
    public static void showDeviceConnectDialog(boolean isAppWindow, Context context, String negativeText, String message, String title) {
        Activity activity = UpnpApplication.getInstance().getCurrentActivityInstance();
        if (dialog != null && dialog.isShowing() && dialog.getWindow().getDecorView().isAttachedToWindow()) {
            dialog.dismiss();
        }
        i_2 builder;

        if (isAppWindow) {
            builder = new i_2(context, -1);
        } else if (activity != null) {
            builder = new i_2(activity, -1);
        } else {
            return;
        }
        builder.I(title);
        builder.v(message);
        builder.y(negativeText, (dialog1, which) -> dialog1.dismiss());
        // On dismiss, the current activity is checked at that moment, not at show time, and
        // finished only if it is a DeviceConnectActivity.
        builder.j0(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Activity currentActivity = UpnpApplication.getInstance().getCurrentActivityInstance();
                if (currentActivity instanceof DeviceConnectActivity) {
                    currentActivity.finish();
                }
            }
        });
        dialog = builder.c();
        if (isAppWindow) {
            dialog.getWindow().setType(2003);
        } else {
            dialog.setOwnerActivity(activity);
        }
        dialog.q(true);
        dialog.show();
    }

    /**
     * The hotspot state is read once at show time: when open, a fixed message replaces the given
     * one and the confirm listener closes the hotspot first.
     */
    public static void showWifiErrorDialog(boolean isAppWindow, Context context, String title, String negativeText, String message, String positiveText, final DialogCallback callback) {
        Activity activity = UpnpApplication.getInstance().getCurrentActivityInstance();
        if (dialog != null && dialog.isShowing() && dialog.getWindow().getDecorView().isAttachedToWindow()) {
            dialog.dismiss();
        }
        i_2 builder;

        if (isAppWindow) {
            builder = new i_2(context, -2);
        } else {
            if (activity == null) {
                LogUtils2.debug("DialogUtils", "currentActivity is null");
                return;
            }
            builder = new i_2(activity, -2);
        }
        boolean isWifiApOpen = CommonUtils.isWifiApOpen(context);
        builder.I(title);
        builder.E(positiveText, (dialog1, which) -> {
            if (isWifiApOpen) {
                CommonUtils.closeWifiAp(context);
            }
            Handler handler = new Handler();
            // The handler binds to the looper of the thread running the click; after 1000 ms it
            // runs WifiSettingsRunnable with the callback, context and dialog, and this listener
            // does not dismiss.
            handler.postDelayed(new WifiSettingsRunnable(callback, context, dialog1), 1000);
        });
        builder.y(negativeText, (dialog12, which) -> {
            if (callback != null) {
                callback.onNegativeClick(dialog12);
            } else {
                dialog12.dismiss();
            }
        });
        // Set on the builder, before the dialog is created, unlike the q and s calls made on the
        // built dialogs elsewhere.
        builder.s(false);
        builder.v(isWifiApOpen ? context.getString(2131755684) : message);
        dialog = builder.c();
        if (isAppWindow) {
            dialog.getWindow().setType(2003);
        } else if (activity != null) {
            dialog.setOwnerActivity(activity);
        } else {
            return;
        }
        dialog.q(true);
        dialog.show();
    }

    /** A list of choices (an array resource) with the current one checked; a tap picks it and closes. */
    public static void showSortDialog(Activity activity, int arrayRes, int checked, String title,
            final dialog.SortSelectListener listener) {
        i_2 builder = new i_2(activity, -1);
        builder.I(title);
        // The tapped index is passed on as which; a null listener just closes the dialog.
        builder.F(activity.getResources().getStringArray(arrayRes), checked, (dialog1, which) -> {
            if (listener != null) {
                listener.onSortSelected(which);
            }
            dialog1.dismiss();
        });
        builder.x(android.R.string.cancel, (dialog1, which) -> dialog1.dismiss());
        // Not stored in any field, so no other method here dismisses it.
        builder.c().show();
    }

    /**
     * Tablets use a different string array; the index of the current channel comes from
     * CommonUtils. Each call creates a new ChoiceDialog and drops the reference to the previous
     * one without dismissing it.
     */
    public static void showVolumeDialog(Context context) {
        String[] choiceChannel;
        if (CommonUtils.isTabletDevice()) {
            choiceChannel = context.getResources().getStringArray(2130903043);
        } else {
            choiceChannel = context.getResources().getStringArray(2130903044);
        }

        int index = CommonUtils.getVolumeChannel(context);
        volumeDialog = new ChoiceDialog(context);
        volumeDialog.showDialog(choiceChannel, index);
    }

    /**
     * Null-safe; closes only the chooser from the most recent showVolumeDialog call.
     */
    public static void dismissVolumeDialog() {
        LogUtils2.debug("DialogUtils", "dismissVolumeDialog");
        if (volumeDialog != null) {
            volumeDialog.dismissDialog();
        }
    }

    /**
     * Shown on the application context, so it always needs window type 2003. Throttled by
     * lastFailedDialogTime: shown at 10000 ms, a call at 13000 ms returns since 3000 < 5000, but
     * once the dialog is dismissed the time is 0 and the next call shows at once.
     */
    public static void showConnectFailedDialog(int errorCode, final DialogCallback callback) {
        LogUtils2.i("DialogUtils", "clickFailedDialog :" + errorCode);
        long currentTime = System.currentTimeMillis();

        // Ignore repeated failures within five seconds of the last shown dialog
        if (lastFailedDialogTime != 0 && (currentTime - lastFailedDialogTime < 5000)) {
            return;
        }
        Context context = UpnpApplication.getInstance().getApplicationContext();

        if (dialog != null && dialog.isShowing() && dialog.getWindow().getDecorView().isAttachedToWindow()) {
            dialog.dismiss();
        }
        String title = context.getResources().getString(2131755212);
        String message = null;
        final String typeCode;

        // Error code 8 gets its own message and report code "1"; every other code shares the
        // second message and code "2".
        if (errorCode == 8) {
            message = context.getResources().getString(2131755213);
            typeCode = "1";
        } else {
            message = context.getResources().getString(2131755214);
            typeCode = "2";
        }

        String positiveText = context.getResources().getString(2131755852);
        i_2 builder = new i_2(context, -1);
        builder.I(title);
        builder.v(message);
        // Opens the connect guide when supported, else the FAQ, with NEW_TASK because the context
        // is not an activity; then reports "2" with the type code.
        builder.E(positiveText, (dialog1, which) -> {
            if (CommonUtils.isConnectGuideSupported()) {
                ActivityLauncher.startActivityWithFlags(context, ConnectGuideHelpActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                ActivityLauncher.startActivityWithFlags(context, FAQActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            dialog1.dismiss();
            EventTracker.trackTraceEvent("A108|24|1|10", new ConnectWrongDialogClickReportBean("2", typeCode));
        });
        builder.y(context.getResources().getString(2131755124), (dialog12, which) -> {
            if (callback != null) {
                callback.onNegativeClick(dialog12);
            }
            dialog.dismiss();
        });
        // Back notifies a non-null callback and dismisses; returning false leaves the event
        // unconsumed.
        builder.C(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
                if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                    if (callback != null) {
                        callback.onNegativeClick(dialog);
                    }
                    dialog.dismiss();
                }
                return false;
            }
        });
        builder.j0(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                lastFailedDialogTime = 0;
            }
        });
        // Stamped before show() so a call arriving while this one is still being shown is already
        // throttled.
        lastFailedDialogTime = currentTime;
        dialog = builder.c();
        dialog.q(true);
        dialog.getWindow().setType(2003);
        dialog.show();
        // All three reports are sent after show(), each once per shown dialog; throttled calls
        // send none.
        ConnectWrongDialogTypeReportBean bean = new ConnectWrongDialogTypeReportBean(typeCode);
        EventTracker.trackTraceEvent("A108|24|1|7", bean);
        EventTracker.trackSingleEvent("A108|10095", new DialogNameReportBean("2"));
    }

    /**
     * Checks only isShowing, not whether the decor view is attached as showMediaPushDialog does.
     */
    public static void dismissLocalPushDialog() {
        LogUtils2.debug("DialogUtils", "dismissLocalPushDialog");
        if (pushDialog != null && pushDialog.isShowing()) {
            pushDialog.dismiss();
        }
    }
}
