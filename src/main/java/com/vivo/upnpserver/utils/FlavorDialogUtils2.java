/*
 * Builds and shows dialogs for a failed connection, an ongoing connection, a target that is not
 * open and unsupported cases, each made with the i_2 builder and stored in the shared static field
 * dialog. Button handlers and key and show listeners reach the dialog through that field, so they
 * act on whichever dialog was built last. Dismiss listeners carry the follow-up work: running a
 * caller's callback, finishing the activity, or sending restart_preview to a capture handler
 * through ActivityRouter. Several methods skip show when the activity is finishing, while others
 * always show.
 */
package com.vivo.upnpserver.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.torviria.widget.dialog.h_2;
import com.torviria.widget.dialog.i_2;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.activity.CaptureHelpActivity;
import com.vivo.upnpserver.activity.CaptureInstructionActivity;
import com.vivo.upnpserver.capture.decode.CaptureActivityHandler;

import java.util.ArrayList;
import java.util.List;

import callback.ActionCallback2;
import callback.ClickAction;
import camera.ActivityRouter;

public class FlavorDialogUtils2 {
    /**
     * Written by every show method and read later by the handlers through getDialog; each new
     * dialog overwrites the previous reference.
     */
    private static h_2 dialog;

    static h_2 getDialog() {
        return dialog;
    }

    /**
     * The activity is finished only when the caller passed isFinish, and only after the dismiss.
     */
    private static void dismissDialogMaybeFinish(boolean isFinish, Activity activity, DialogInterface dialogInterface, int which) {
        dialog.dismiss();
        if (isFinish) {
            activity.finish();
        }
    }

    private static void dismissConnectingDialog(DialogInterface dialogInterface, int which) {
        dialog.dismiss();
    }

    private static void dismissMaxHubDialog(DialogInterface dialogInterface, int which) {
        dialog.dismiss();
    }

    /**
     * The dismiss comes before the callback; callback has no null check here, unlike in
     * showConnecting.
     */
    private static void dismissAndNotify(ActionCallback2 callback, DialogInterface dialogInterface, int which) {
        dialog.dismiss();
        callback.onAction();
    }

    private static void dismissNotSupportDialog(DialogInterface dialogInterface, int which) {
        dialog.dismiss();
    }

    private static void dismissUnsupportedDialog(DialogInterface dialogInterface, int which) {
        dialog.dismiss();
    }

    public static void showConnectError2(Activity activity, boolean isFinish) {
        LogUtils2.info("FlavorViewUtils", "showConnectError()");
        // Every builder in this class is created with the activity and -1.
        i_2 dialogBuilder = new i_2(activity, -1);
        String rightButtonText = activity.getString(2131755393);
        dialogBuilder.I(activity.getString(2131755826));
        // The button lambda captures isFinish and activity, so the decision to finish is fixed
        // when the dialog is built.
        dialogBuilder.A(rightButtonText, (dialog, which) -> dismissDialogMaybeFinish(isFinish, activity, dialog, which));
        SpannableTextUtils spannableMessageUtil = new SpannableTextUtils();
        List<ChoiceItem> actionList = new ArrayList();
        // Clickable part of the message: on tablets it dismisses the dialog and may finish the
        // activity before launching CaptureHelpActivity; elsewhere the dialog stays open and
        // CaptureInstructionActivity is launched, with the launch intent prepared only on
        // foldables.
        ChoiceItem action = new ChoiceItem(CommonUtils.getClickableTextColor(), new ClickAction() {
            @Override
            public void onClick() {
                LogUtils2.info("FlavorViewUtils", "go to capture help page");
                Intent intent;
                if (CommonUtils.isTabletDevice()) {
                    getDialog().dismiss();
                    if (isFinish) {
                        activity.finish();
                    }
                    intent = new Intent(activity, CaptureHelpActivity.class);
                    WindowUtils.prepareLaunchIntent(intent, activity);
                } else {
                    intent = new Intent(activity, CaptureInstructionActivity.class);
                    if (CommonUtils.isFoldableDevice()) {
                        WindowUtils.prepareLaunchIntent(intent, activity);
                    }
                }
                activity.startActivity(intent);
            }
        }, false, false);
        actionList.add(action);
        // The clickable text is built from a string resource id and the one-item action list.
        dialogBuilder.v(spannableMessageUtil.buildClickableText(activity, 2131755822, actionList));
        dialogBuilder.C(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key dismisses and always finishes the activity, regardless of isFinish;
                // returning false leaves the key event unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    getDialog().dismiss();
                    activity.finish();
                }
                return false;
            }
        });
        dialog = dialogBuilder.c();
        dialog.setOwnerActivity(activity);
        dialog.setCanceledOnTouchOutside(false);
        // LinkMovementMethod is set once the dialog is showing; without it, taps on the clickable
        // span in the message would not be delivered.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                TextView msgView = getDialog().g();
                if (msgView != null) {
                    msgView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        });
        // A finishing activity gets no dialog, though the field still refers to the new unshown
        // one.
        if (!activity.isFinishing()) {
            dialog.show();
        }
        // The label is set whether or not the dialog was shown.
        AppConstants.OTHER_LABEL = "other";
    }

    public static void showConnecting(Activity activity, ActionCallback2 callback) {
        LogUtils2.info("FlavorViewUtils", "showConnectingNotice()");
        i_2 dialogBuilder = new i_2(activity, -1);
        String rightButtonText = activity.getString(2131755393);
        dialogBuilder.A(rightButtonText, (dialog, which) -> dismissConnectingDialog(dialog, which));
        // The callback runs on every dismissal, whether from the button or any other path; a null
        // callback is allowed.
        dialogBuilder.j0(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (callback != null) {
                    callback.onAction();
                }
            }
        });
        dialogBuilder.v(activity.getResources().getString(2131755830));
        dialog = dialogBuilder.c();
        dialog.setOwnerActivity(activity);
        dialog.setCanceledOnTouchOutside(false);
        // As in showConnectError2, nothing is shown for a finishing activity.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    public static void showMaxHubNotOpen2(Activity activity) {
        LogUtils2.info("FlavorViewUtils", "showMaxHubNotOpen()");
        i_2 dialogBuilder = new i_2(activity, -1);
        String rightButtonText = activity.getString(2131755393);
        dialogBuilder.A(rightButtonText, (dialog, which) -> dismissMaxHubDialog(dialog, which));
        // The message resource depends only on whether the device is a tablet.
        dialogBuilder.v(activity.getString(CommonUtils.isTabletDevice() ? 2131755740 : 2131755532));
        dialog = dialogBuilder.c();
        dialog.setOwnerActivity(activity);
        dialog.setCanceledOnTouchOutside(false);
        // Shown without an isFinishing check.
        dialog.show();
    }

    public static void showMaxHubNotOpenWithCallback(Activity activity, ActionCallback2 callback) {
        LogUtils2.info("FlavorViewUtils", "showMaxHubNotOpen()");
        i_2 dialogBuilder = new i_2(activity, -1);
        String rightButtonText = activity.getString(2131755393);
        dialogBuilder.A(rightButtonText, (dialog, which) -> dismissAndNotify(callback, dialog, which));
        dialogBuilder.v(activity.getString(CommonUtils.isTabletDevice() ? 2131755740 : 2131755532));
        dialog = dialogBuilder.c();
        dialog.setOwnerActivity(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void showNotSupportWithHandler(Activity activity, CaptureActivityHandler handler) {
        LogUtils2.info("FlavorViewUtils", "showNotSupport() ");
        i_2 dialogBuilder = new i_2(activity, -1);
        String rightButtonText = activity.getString(2131755393);
        // Title resource depends on isSpecialDevice.
        dialogBuilder.I(activity.getString(AppPkgListenerUtils.isSpecialDevice() ? 2131755836 : 2131755826));
        dialogBuilder.A(rightButtonText, (dialog, which) -> dismissNotSupportDialog(dialog, which));
        dialogBuilder.j0(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // With a handler the preview restart is requested; without one the activity is
                // finished instead.
                if (handler != null) {
                    ActivityRouter.getInstance().sendToHandler(handler, R.id.restart_preview);
                } else {
                    activity.finish();
                }
            }
        });
        // Tablet takes precedence, then non-special devices; in those two branches each "%s" is
        // stripped from the text, e.g. "Use %s here" becomes "Use  here".
        if (CommonUtils.isTabletDevice()) {
            dialogBuilder.v(activity.getString(2131755135).replace("%s", ""));
        } else if (!AppPkgListenerUtils.isSpecialDevice()) {
            dialogBuilder.v(activity.getString(2131755131).replace("%s", ""));
        } else {
            dialogBuilder.v(activity.getString(2131755837));
        }
        dialog = dialogBuilder.c();
        dialog.setOwnerActivity(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void showNotSupportWithMessage(Activity activity, CaptureActivityHandler handler, String message) {
        LogUtils2.info("FlavorViewUtils", "showNotSupport()");
        i_2 dialogBuilder = new i_2(activity, -1);
        String rightButtonText = activity.getString(2131755393);
        dialogBuilder.I(activity.getString(2131755650));
        dialogBuilder.A(rightButtonText, (dialog, which) -> dismissUnsupportedDialog(dialog, which));
        dialogBuilder.j0(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // handler is passed on without a null check, unlike in showNotSupportWithHandler.
                ActivityRouter
                        .getInstance()
                        .sendToHandler(handler, R.id.restart_preview);
            }
        });
        dialogBuilder.v(message);
        dialog = dialogBuilder.c();
        // The window type is changed before show, no owner activity is set, and touching outside
        // cancels this dialog, unlike the others in this class.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
