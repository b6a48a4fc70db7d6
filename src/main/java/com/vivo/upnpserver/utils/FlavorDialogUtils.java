/*
 * Builds, shows and dismisses the module's dialogs from static helpers that share dialog instances
 * through static fields. Cast-connect, notice, QR and wireless-option dialogs all go into
 * currentDialog, and each of those show methods dismisses the previous instance, if it is still
 * showing and attached, before building the next. The privacy consent dialog and the permission
 * list work as a pair: a clickable part of the consent text calls showPermDialog, which closes the
 * consent dialog, and dismissing the permission list shows the same consent instance again.
 * Consent answers reach a PermissionCallback, an agreed consent is also written to a content
 * provider, and shows and clicks are reported through EventTracker.
 */
package com.vivo.upnpserver.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.torviria.widget.dialog.h_2;
import com.torviria.widget.dialog.i_2;
import com.torviria.widget.privacycompliance.b_2;
import com.torviria.widget.privacycompliance.c_2;
import com.torviria.widget.privacycompliance.d_2;
import com.vivo.castmodule.R;
import com.vivo.castmodule.interfaces.ICastConnectInfoCallback;
import com.vivo.castmodule.interfaces.impl.CastSourceManagerImpl;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.bean.DisplayPair;
import com.vivo.upnpserver.report.bean.PadNfcReportBean;
import com.vivo.upnpserver.report.bean.PermissionDialogBtnClickReportBean;
import app.report.EventTracker;
import crypto.CryptoUtils;
import listeners.OnItemSelectedListener;
import callback.ClickAction;
import callback.DialogCallback;
import callback.PermissionCallback;
import ui.adapter.ServerListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds only static members; the dialog fields and backPressed outlive each call, so a dialog
 * built by one method is later dismissed, read or reshown by another.
 */
public class FlavorDialogUtils {

    private static final String TAG = "FlavorDialogUtils";

    /**
     * Set only by showPermDialog and kept apart from currentDialog, so the general dialogs never
     * replace it.
     */
    private static h_2 permissionDialog;
    /**
     * Shared by all general dialogs; getCurrentDialog exposes it to the delayed QR show.
     */
    private static h_2 currentDialog;
    /**
     * Replaced each time showPrivacyComplianceDialog builds a new dialog and never cleared, so
     * showPrivacyComplianceDialogAgain can show the last built instance after it was dismissed.
     */
    private static c_2 privacyComplianceDialog;
    /**
     * Set by the first back key in the consent dialog; it is reset to false only right before
     * showPrivacyComplianceDialog shows a new dialog, not when showPrivacyComplianceDialogAgain
     * reshows one.
     */
    private static boolean backPressed;
    private static int dialogType = -1;

    /**
     * Target and fixed values for the consent row written by insertConsentRecord.
     */
    private static final Uri CONSENT_URI = Uri.parse("content://com.vivo.abe.user.conset.record.provider");
    private static final int CONSENT_TYPE = 25900;
    private static String STATE_KEY = "state";

    /**
     * Shows a device-connection prompt with deviceName in its text. The confirm string is paired
     * with onCastConnectConfirm and the cancel string with onCastConnectCancel, and every
     * dismissal is forwarded to outSide when it is not null.
     */
    public static void showCastConnectDialog(Context context, String deviceName,
            DialogCallback dialogCallback, DialogInterface.OnDismissListener outSide) {
        // Only a showing dialog whose window is still attached is dismissed; an unattached one is
        // simply dropped when the field is overwritten below.
        if (currentDialog != null && currentDialog.isShowing()
                && currentDialog.getWindow().getDecorView().isAttachedToWindow()) {
            currentDialog.dismiss();
        }
        i_2 vBuilder = new i_2(context, -2);
        LayoutInflater layoutInflaterComp = LayoutInflater.from(context);
        View customView = layoutInflaterComp
                .inflate(R.layout.dialog_cast_fav_connect, null);
        UpnpUtils.setViewNightMode(customView.findViewById(R.id
                .cast_dialog_connect_icon), 0);
        TextView contentView = customView.findViewById(R.id.dialog_connect_tip);
        // The locale is read only to log its language; the text below does not depend on it.
        Locale locale = context.getResources().getConfiguration().locale;
        if (locale != null) {
            String language = locale.getLanguage();
            Logger2.i(TAG, "Language in showCastConnectDialog : " + language);
        }

        // deviceName fills the placeholder in the fav_connect_tip format string.
        contentView.setText(String.format(context.getResources().getString(R.string.fav_connect_tip), deviceName));
        vBuilder.J(customView).I(context.getResources().getString(
                R.string.new_device_dialog_title)).E(context.getResources().getString(R.string.vbutton_confirm),
                        (dialog, which) -> onCastConnectConfirm(dialogCallback, dialog, which)).y(
                context.getResources().getString(R.string.vbutton_cancel),
                (dialog, which) -> onCastConnectCancel(dialogCallback, dialog, which));

        // Wraps outSide so a null listener is tolerated and any dismissal, whether from a button
        // handler or a later dismiss call, reaches it.
        vBuilder.j0(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (outSide != null) {
                    outSide.onDismiss(dialog);
                }
            }
        });
        currentDialog = vBuilder.c();
        // The window type is set before show, while the window has not been added yet.
        currentDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
        currentDialog.q(true);
        currentDialog.show();
        // Reports the show; the button handlers report separately with the choice made.
        EventTracker.trackTraceEvent("A108|31|1|7", null);
    }

    /**
     * Shows a connection-success notice with no button handlers. With accessibility enabled it
     * also asks CastSourceManagerImpl for the connection info and announces a tip on the text
     * view.
     */
    public static void showCastConnectSuccessDialog(Context context, String deviceName) {
        Logger2.log(TAG, "showCastConnectSuccessDialog");
        if (currentDialog != null && currentDialog.isShowing()
                && currentDialog.getWindow().getDecorView().isAttachedToWindow()) {
            currentDialog.dismiss();
        }
        i_2 vBuilder = new i_2(context, -1);
        LayoutInflater layoutInflaterComp = LayoutInflater.from(context);
        View customView = layoutInflaterComp
                .inflate(R.layout.dialog_cast_fav_connect_success, null);
        UpnpUtils.setViewNightMode(customView.findViewById(R.id
                .cast_dialog_connect_success_icon), 0);
        TextView contentView = customView.findViewById(R.id.dialog_connect_tip);

        contentView.setText(String.format(context.getString(R.string.fav_connect_success_tip), deviceName));
        // Lets the tip scroll inside its view when the text is longer than the space given.
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        vBuilder.J(customView).I(context.getString(R.string.new_device_dialog_title));

        currentDialog = vBuilder.c();
        currentDialog.q(true);
        currentDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
        currentDialog.s(true);
        currentDialog.show();
        if (AccessibilityUtils.isAccessibilityEnabled()) {
                CastSourceManagerImpl.getInstance().getConnectInfo(new ICastConnectInfoCallback() {
                    @Override
                    public void connectInfo(String type, String deviceName) {
                        String tip = "";
                        // Type "2" announces the screen-cast text with the callback's own
                        // deviceName, which shadows the method parameter; type "1" announces the
                        // voice-cast text with two empty arguments; any other type leaves tip
                        // empty, so nothing is announced.
                        if ("2".equals(type)) {
                            tip = ItemTextViews.format(ItemTextViews.getString(R.string.screen_cast), deviceName);
                        } else if ("1".equals(type)) {
                            tip = ItemTextViews.format(ItemTextViews.getString(R.string.voice_cast), "", "");
                        }
                        if (!TextUtils.isEmpty(tip)) {
                            AccessibilityUtils.sendAnnouncement(contentView, tip);
                        }
                    }
                });
        }
    }

    /**
     * Shows a one-string notice whose OK handler only dismisses it; dismissListener receives the
     * dismissal.
     */
    public static void showSimpleDialog(Context context,
            DialogInterface.OnDismissListener dismissListener) {
        if (currentDialog != null && currentDialog.isShowing()
                && currentDialog.getWindow().getDecorView().isAttachedToWindow()) {
            currentDialog.dismiss();
        }
        i_2 vBuilder = new i_2(
                context, -1);
        vBuilder.H(R.string.phone_cast_tip).y(context.getString(R.string.vbutton_ok),
                (dialog, which) -> onSimpleDialogClick(dialog, which)).j0(
                dismissListener).v(context.getString(R.string.simple_dialog_tip));

        currentDialog = vBuilder.c();
        currentDialog.q(true);
        currentDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        currentDialog.show();
    }

    /**
     * Same steps as showSimpleDialog, with pad_cast_tip and pad_simple_dialog_tip in place of
     * phone_cast_tip and simple_dialog_tip.
     */
    public static void showSimpleDialogAlt(Context context,
            DialogInterface.OnDismissListener dismissListener) {
        if (currentDialog != null && currentDialog.isShowing()
                && currentDialog.getWindow().getDecorView().isAttachedToWindow()) {
            currentDialog.dismiss();
        }
        i_2 vBuilder = new i_2(
                context, -1);
        vBuilder.H(R.string.pad_cast_tip).y(context.getString(R.string.vbutton_ok),
                (dialog, which) -> onSimpleDialogAltClick(dialog, which)).j0(
                dismissListener).v(context.getString(R.string.pad_simple_dialog_tip));

        currentDialog = vBuilder.c();
        currentDialog.q(true);
        currentDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        currentDialog.show();
    }

    /**
     * Shows the three-row permission explanation list on activity. It hides the consent dialog
     * while it is up, and its dismiss listener shows that consent dialog again, so the two take
     * turns rather than stacking.
     */
    public static void showPermDialog(Activity activity) {
        // Any previous permission dialog still attached is closed first, since the field is about
        // to be overwritten.
        if (permissionDialog != null && permissionDialog.isShowing()
                && permissionDialog.getWindow().getDecorView().isAttachedToWindow()) {
            permissionDialog.dismiss();
        }
        i_2 vBuilder = new i_2(
                activity, -1);

        // Only dismissed, not cleared, so the listener set below can show the same instance again.
        dismissPrivacyComplianceDialog();

        vBuilder.H(R.string.permission_tips_title);
        LayoutInflater layoutInflaterComp = LayoutInflater.from(activity);
        View customView = layoutInflaterComp
                .inflate(R.layout.dialog_perm_layout, null);
        ListView listView = customView.findViewById(R.id.listView1);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        List<DisplayPair> list = new ArrayList<>();
        list.add(new DisplayPair(activity.getString(R.string.permission_tips_content1)
                , activity.getString(R.string.permission_tips_content1_1)));
        // The second row's detail text depends on the device: the pad variant on tablets, the
        // phone variant otherwise.
        list.add(new DisplayPair(activity.getString(R.string.permission_tips_content2)
                , UpnpUtils.isTabletDevice() ? activity.getString(R.string.permission_tips_content2_1_pad) :
                activity.getString(R.string.permission_tips_content2_1)));
        list.add(new DisplayPair(activity.getString(R.string.permission_tips_content3)
                , activity.getString(R.string.permission_tips_content3_1)));
        ServerListAdapter adapter = new ServerListAdapter(activity, list);
        listView.setAdapter(adapter);
        vBuilder.J(customView).y(activity.getString(R.string.vbutton_ok),
                (dialog, which) -> onPermDialogClick(dialog, which));
        permissionDialog = vBuilder.c();
        // Outside touches are ignored, so the list closes through its OK handler or a dismiss
        // call.
        permissionDialog.setCanceledOnTouchOutside(false);
        permissionDialog.q(true);
        permissionDialog.setOwnerActivity(activity);
        // Every dismissal, whether by the OK handler or by dismissPermDialog, tries to show the
        // consent dialog again.
        permissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showPrivacyComplianceDialogAgain();
            }
        });
        // A finishing activity gets no show; the field still holds the unshown dialog, which
        // dismissPermDialog and isDialogShowing treat as not showing.
        if (!activity.isFinishing()) {
            permissionDialog.show();
        }
    }

    /**
     * Shows the last built consent dialog again without rebuilding it, so it keeps the layout and
     * texts chosen when it was built. Nothing happens if none was built or it is already showing;
     * a finishing owner activity blocks the show, while a null owner does not.
     */
    public static void showPrivacyComplianceDialogAgain() {
        Logger2.log(TAG, "showPrivacyComplianceDialog again");
        if (privacyComplianceDialog != null) {
            Logger2.log(TAG, "showPrivacyComplianceDialog again"
                    + " mPrivacyComplianceDialog.getDialog().isShowing() : " + privacyComplianceDialog
                    .b().isShowing());
        }
        if (privacyComplianceDialog != null
                && !privacyComplianceDialog.b().isShowing()) {
            Activity activity3 = privacyComplianceDialog.getOwnerActivity();
            if (activity3 != null) {
                if (!activity3.isFinishing()) {
                    privacyComplianceDialog.show();
                }
            } else {
                privacyComplianceDialog.show();
            }
        }
    }

    /**
     * Builds a new consent dialog owned by the application's current activity and shows it when
     * context is a non-finishing Activity. It returns early when a consent dialog is already
     * showing on a device that is neither foldable nor tablet, when the permission dialog is up,
     * or when there is no current activity. The callback's d() dismisses the dialog, calls
     * onAllowed and writes the consent row; f() and the first back key dismiss it and call
     * onRefused 350 ms later.
     */
    public static void showPrivacyComplianceDialog(Context context, PermissionCallback permissionCallback
            , ClickAction clickAction) {
        Logger2.log(TAG, "showPrivacyComplianceDialog");
        Activity activity = UpnpApplication.getInstance().getCurrentActivityInstance();
        if (privacyComplianceDialog != null && privacyComplianceDialog.b() != null
                && privacyComplianceDialog.b().isShowing() && privacyComplianceDialog.b()
                .getWindow().getDecorView().isAttachedToWindow()) {
            Logger2.log(TAG, "dialog is showing");
            // On foldables and tablets the showing dialog is dismissed and replaced by the one
            // built below; on other devices it is kept and the call ends here.
            if (UpnpUtils.isFoldableDevice() || UpnpUtils.isTabletDevice()) {
                privacyComplianceDialog.dismiss();
            } else if (!UpnpUtils.isTabletDevice()) {
                Logger2.log(TAG, "dialog is showing return");
                return;
            }
        }
        // The permission dialog takes priority; its dismiss listener reshows the existing consent
        // dialog, so nothing is rebuilt here.
        if (permissionDialog != null && permissionDialog.isShowing()
                && permissionDialog.getWindow().getDecorView().isAttachedToWindow()) {
            Logger2.log(TAG, "mPermDialog is show, return ");
            return;
        }
        // The owner comes from UpnpApplication, not from context, so a null current activity stops
        // the call before anything is built or reported.
        if (activity == null) {
            return;
        }
        String privacyDescription = context.getString(R.string.fcc_feature_proxy_text);
        String disclaimerUrl = context.getString(R.string.fcc_feature_proxy_return);

        privacyComplianceDialog = new b_2
                        .i_2(activity)
                        .I(R.drawable.privacy_dialog_icon_bg)
                        .K(privacyDescription)
                        .J(disclaimerUrl)
                        .a();
        // showPrivacyComplianceDialogAgain later reads this owner to skip finishing activities.
        privacyComplianceDialog.setOwnerActivity(activity);
        privacyComplianceDialog.setCanceledOnTouchOutside(false);
        // The layout follows the application's orientation when the dialog is built, not later
        // rotations.
        View customView = LayoutInflater.from(context)
                .inflate(isLandscape() ? R.layout.dialog_privacy_compliance_custom_view_land
                        : R.layout.dialog_privacy_compliance_custom_view, null);
        TextView privacyMessage = customView.findViewById(R.id.tv_url);
        SpannableTextUtils spannableTextUtils = new SpannableTextUtils();
        List<ChoiceItem> choiceItemList = new ArrayList<>();
        // The first clickable item runs the caller's clickAction and the second opens
        // showPermDialog on the same activity; both go to setClickableText in that order.
        ChoiceItem textAndColor = new ChoiceItem(R.color.can_click_text_color_rom5, new ClickAction() {
            @Override
            public void onClick() {
                Logger2.log(TAG, "go to disclaimer page");
                clickAction.onClick();
            }
        }, false, false);
        ChoiceItem choiceItem = new ChoiceItem(R.color.can_click_text_color_rom5, new ClickAction() {
            @Override
            public void onClick() {
                Logger2.log(TAG, "showPermDialog");
                showPermDialog(activity);
            }
        }, false, false);
        choiceItemList.add(textAndColor);
        choiceItemList.add(choiceItem);
        // Message choice, worked through: a tablet with an NTAG device gets the pad NTAG text, a
        // tablet without keeps the pad text, a non-tablet with NFC gets the phone text, and a
        // non-tablet without NFC falls back to the pad text.
        int privacyMessageRes = R.string.privacy_compliance_dialog_message_pad;
        if (UpnpUtils.isTabletDevice()) {
            if (UpnpUtils.isNtagDeviceAvailable()) {
                privacyMessageRes = R.string.privacy_compliance_dialog_message_pad_ntag;
            }
        } else if (UpnpUtils.isNfcAvailable(context)) {
            privacyMessageRes = R.string.privacy_compliance_dialog_message;
        }
        spannableTextUtils
                .setClickableText(context, privacyMessageRes, privacyMessage
                        , choiceItemList);
        // Only d(), f() and e() do work; the other callbacks are empty.
        privacyComplianceDialog.h(new d_2() {
            @Override
            public void onDismiss() {

            }

            @Override
            public void a(String s, boolean b) {

            }

            @Override
            public void onShow() {

            }

            @Override
            public void d() {
                Logger2.log(TAG, " network access allowed ");
                // Dismisses through the static field, then calls onAllowed before the consent row
                // is inserted, so a failed insert, which insertConsentRecord only logs, does not
                // undo the callback.
                if (getPrivacyComplianceDialog() != null) {
                    getPrivacyComplianceDialog().dismiss();
                }
                permissionCallback.onAllowed();
                insertConsentRecord(context);
                EventTracker.trackTraceEvent("A108|26|1|10", new PermissionDialogBtnClickReportBean("1"));
            }

            @Override
            public void f() {
                dismissPrivacyComplianceDialog();
                // onRefused runs 350 ms later on the main looper, after the dismiss has been
                // requested.
                new Handler(Looper.getMainLooper())
                        .postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                permissionCallback.onRefused();
                            }
                        }, 350);
                EventTracker.trackTraceEvent("A108|26|1|10", new PermissionDialogBtnClickReportBean("0"));
            }

            @Override
            public boolean e(DialogInterface dialog, int keyCode, KeyEvent event) {
                Logger2.log(TAG, "onKeyListener event : " + event.getKeyCode());
                // The first back press closes the dialog and reports a refusal
                if (event.getKeyCode() == 4) {
                    // Returning true consumes the key; once backPressed is set, later back keys
                    // and all other keys go to the default handling in d_2.
                    if (!isBackPressed()) {
                        setBackPressed(true);
                        dismissPrivacyComplianceDialog();
                        new Handler(Looper.getMainLooper())
                                .postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        permissionCallback.onRefused();
                                    }
                                }, 350);
                        return true;
                    }
                }
                return d_2.super.e(dialog, keyCode, event);
            }
        });
        privacyComplianceDialog.setCancelable(false);
        privacyComplianceDialog.l(customView);
        // When context is not a non-finishing Activity the dialog is still built and stored but
        // not shown, and the show event below is reported anyway.
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                backPressed = false;
                privacyComplianceDialog.show();
                Logger2.log(TAG, "showPrivacyComplianceDialog show");
            }
        }
        EventTracker.trackTraceEvent("A108|26|1|7", null);
    }

    /**
     * Shows the QR dialog with a cancel handler, unless the Bluetooth connect permission is
     * missing or Bluetooth is off, in which case it asks to enable Bluetooth and returns before
     * touching currentDialog.
     */
    public static void showQrDialog(boolean isFromFloatingBall, Activity activity, String title) {
        Logger2.i(TAG, "showQrDialog");
        if (PermissionUtils.isBluetoothConnectMissing(activity)
                || !UpnpUtils.isBluetoothEnabled()) {
            UpnpUtils.enableBluetooth(activity);
            return;
        }
        dialogType = 1;
        if (currentDialog != null && currentDialog.isShowing()
                && currentDialog.getWindow().getDecorView().isAttachedToWindow()) {
            currentDialog.dismiss();
        }
        i_2 vBuilder = new i_2(activity, -1);
        LayoutInflater layoutInflaterComp = LayoutInflater.from(activity);
        View customView = layoutInflaterComp.inflate(R.layout.dialog_qrcode, null);
        // The dismiss listener below acts only when this holder is not null.
        CountdownTimer timer = ViewUtils.getViewHolder(customView);
        vBuilder.s(false).I(title);

        vBuilder.C(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back dismisses the dialog directly but returns false, so the key is not consumed
                // and default handling also sees it.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return false;
            }
        });
        vBuilder.j0(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // With a timer present, CryptoUtils is told first and then the timer is cancelled.
                if (timer != null) {
                    CryptoUtils.onQrDialogDismissed();
                    timer.cancel();
                    Logger2.i(TAG, "onDismiss QrDialog");
                }
            }
        });
        vBuilder.y(activity.getString(R.string.vbutton_cancel), (dialog, which) -> onQrDialogClick(dialog, which));
        vBuilder.J(customView);
        currentDialog = vBuilder.c();

        // A call from the floating ball uses the system alert window type and shows at once;
        // otherwise the activity owns the dialog and the show is posted 350 ms later on the main
        // looper.
        if (isFromFloatingBall) {
            currentDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        } else {
            currentDialog.setOwnerActivity(activity);
        }
        currentDialog.q(true);
        boolean finalIsFromFloatingBall = isFromFloatingBall;
        if (finalIsFromFloatingBall) {
            currentDialog.show();
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The field is read when the delay ends, so if another show method replaced
                    // currentDialog within those 350 ms, that newer dialog is the one shown.
                    getCurrentDialog().show();
                }
            }, 350);
        }
    }

    /**
     * Shows a dialog built around text with two option strings, handled by
     * onWirelessOptionSelected, and a cancel string bound to a plain dismiss.
     */
    public static void showWirelessDialog2(Activity activity, String text,
            OnItemSelectedListener itemSelectedListener) {
        Logger2.log(TAG, "showWirelessDialog()");
        if (currentDialog != null && currentDialog.isShowing()
                && currentDialog.getWindow().getDecorView().isAttachedToWindow()) {
            currentDialog.dismiss();
        }
        i_2 vBuilder = new i_2(activity, -1);
        vBuilder.I(text);
        // The array order fixes the indices that onWirelessOptionSelected tests: 0 for the switch
        // option, 1 for the copy option.
        String[] languages =
                new String[]{activity.getString(R.string.switch_to_wlan),
                        activity.getString(R.string.copy_text)};
        vBuilder.a0(languages,
                (dialog, which) -> onWirelessOptionSelected(itemSelectedListener, text, activity, dialog, which)).y(
                        activity.getString(R.string.vbutton_cancel), (dialog, which) -> dismissDialog(dialog, which));

        currentDialog = vBuilder.c();
        currentDialog.setCanceledOnTouchOutside(false);
        currentDialog.q(true);
        currentDialog.show();
    }

    /**
     * Package-private accessors used by the anonymous callbacks above to read and change shared
     * state.
     */
    static boolean isBackPressed() {
        return backPressed;
    }

    static h_2 getCurrentDialog() {
        return currentDialog;
    }

    static c_2 getPrivacyComplianceDialog() {
        return privacyComplianceDialog;
    }

    static void setBackPressed(boolean backPressed) {
        FlavorDialogUtils.backPressed = backPressed;
    }

    /**
     * Unlike the other dismiss helpers, this one checks only isShowing, not window attachment.
     */
    public static void dismissCurrentDialog() {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
    }

    /** On a theme change the open permission and privacy dialogs are closed ... */
    public static void clearDialogs() {
        // Closing the permission dialog fires its dismiss listener, which tries to show the
        // consent dialog again.
        dismissPermDialog();
        dismissPrivacyComplianceDialog();
    }

    /** ... and the privacy dialog, if the user has not answered it yet, is shown again. */
    public static void reloadDialogs() {
        // Nothing is reshown once the user has agreed; otherwise the stored instance is shown
        // again as it was built.
        if (!CommonUtils.isPrivacyAgreed(UpnpApplication.getInstance())) {
            showPrivacyComplianceDialogAgain();
        }
    }

    public static void dismissPermDialog() {
        Logger2.log(TAG, "dismissPermDialog");
        if (permissionDialog != null && permissionDialog.isShowing()
                && permissionDialog.getWindow().getDecorView().isAttachedToWindow()) {
            permissionDialog.dismiss();
        }
    }

    /**
     * The null and attachment checks make this a no-op when no consent dialog exists or its window
     * is gone; the field itself is kept.
     */
    public static void dismissPrivacyComplianceDialog() {
        Logger2.log(TAG, "dismissPrivacyComplianceDialog");
        if (privacyComplianceDialog != null && privacyComplianceDialog.b() != null
                && privacyComplianceDialog.b().isShowing() && privacyComplianceDialog.b()
                .getWindow().getDecorView().isAttachedToWindow()) {
            privacyComplianceDialog.dismiss();
            Logger2.log(TAG, "dismissPrivacyComplianceDialog over");
        }
    }

    /**
     * Short standard-time name of the default time zone, ignoring daylight saving, in the default
     * locale.
     */
    private static String getTimeZoneName() {
        return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
    }

    // Records the user's consent in the system consent record provider
    public static void insertConsentRecord(Context context) {
        // Any exception from building or inserting the row is logged and swallowed, so callers
        // never see a failure.
        try {
            ContentValues values = new ContentValues();
            // One row: package name, a fixed version and type, the current time in milliseconds,
            // the zone name, and agree and state both set to 1.
            values.put("package_name", context.getPackageName());
            values.put("version", 20240604);
            values.put("timestamp", System.currentTimeMillis());
            values.put("type", CONSENT_TYPE);
            values.put("timezone", getTimeZoneName());
            values.put("agree", 1);
            values.put(STATE_KEY, 1);
            context.getContentResolver()
                    .insert(CONSENT_URI, values);
        } catch (Exception e) {
            Logger2.e(TAG, "insertToABE exception:" + e.toString());
        }
    }

    /**
     * Reads the application's configuration rather than an activity's.
     */
    private static boolean isLandscape() {
        Configuration configuration = UpnpApplication.getInstance().getResources()
                .getConfiguration();
        int orientation = configuration.orientation;
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * True when the consent or permission dialog is showing with its window attached; context is
     * not used and currentDialog is not checked.
     */
    public static boolean isDialogShowing(Context context) {
        if (privacyComplianceDialog != null && privacyComplianceDialog.b() != null
                && privacyComplianceDialog.b().isShowing() && privacyComplianceDialog.b()
                .getWindow().getDecorView().isAttachedToWindow()) {
            return true;
        }
        if (permissionDialog != null && permissionDialog.isShowing()
                && permissionDialog.getWindow().getDecorView().isAttachedToWindow()) {
            Logger2.log(TAG, "mPermDialog is show, return ");
            return true;
        }
        return false;
    }

    /**
     * dialogCallback is called before the dismiss and must not be null; the report carries "1".
     */
    private static void onCastConnectConfirm(DialogCallback dialogCallback, DialogInterface dialog, int which) {
        dialogCallback.onConfirm();
        dialog.dismiss();
        EventTracker.trackTraceEvent("A108|31|1|10", new PadNfcReportBean("1"));
    }

    /**
     * Passes the dialog to onCancel before dismissing it; the report carries "0".
     */
    private static void onCastConnectCancel(DialogCallback dialogCallback, DialogInterface dialog, int which) {
        dialogCallback.onCancel(dialog);
        dialog.dismiss();
        EventTracker.trackTraceEvent("A108|31|1|10", new PadNfcReportBean("0"));
    }

    private static void onSimpleDialogClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void onSimpleDialogAltClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void onPermDialogClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void onQrDialogClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Index 0 passes text to the listener, if any; index 1 copies text to the clipboard and shows
     * a toast; other indices do nothing. Both handled cases dismiss through the static
     * currentDialog, not the dialog argument.
     */
    private static void onWirelessOptionSelected(OnItemSelectedListener itemSelectedListener, String text,
            Activity activity, DialogInterface dialog, int which) {
        if (which == 0) {
            if (itemSelectedListener != null) {
                itemSelectedListener.onItemSelected(text);
            }
            currentDialog.dismiss();
        } else if (which == 1) {
            ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData cData = ClipData.newPlainText("Label", text);
            cm.setPrimaryClip(cData);
            UpnpUtils.showTextToast(activity, activity.getString(R.string.text_copyed));
            currentDialog.dismiss();
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
