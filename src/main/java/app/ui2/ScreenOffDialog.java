/*
 * Shows a one-time tip about the screen-off cast mode through a shared lazily created instance.
 * The tip appears only if it has not been shown before, cast-plus is supported, the secure setting
 * "vscreen_always_on" is non-zero and no snap-screen cast is active. The BUTTON_POSITIVE view
 * stays disabled through a five-step countdown, and its label is rebuilt from the screen_off_tv_ok
 * template on each tick. A clickable span in the message opens MoreActivity, and closing the
 * dialog cancels the countdown.
 */
package app.ui2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.torviria.widget.dialog.i_2;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.activity.MoreActivity;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.report.bean.DialogNameReportBean;
import com.vivo.upnpserver.snapcast.SnapCastManager;
import com.vivo.upnpserver.utils.ActivityLauncher;
import com.vivo.upnpserver.utils.ChoiceItem;
import com.vivo.upnpserver.utils.CountdownTimer;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.SpannableTextUtils;
import com.vivo.upnpserver.utils.UpnpUtils;
import app.report.EventTracker;
import listeners.ProgressListener;
import callback.ClickAction;

import java.util.ArrayList;
import java.util.List;

public class ScreenOffDialog {
    public static ScreenOffDialog instance;

    private com.torviria.widget.dialog.h_2 dialog;
    /**
     * Format template for the countdown label. countdownText starts at the "5" step and is
     * overwritten on each tick.
     */
    private String countdownTemplate = UpnpApplication.getInstance().getResources().getString(R.string.screen_off_tv_ok);
    private String countdownText = String.format(countdownTemplate, "5");
    CountdownTimer countdownHelper = null;

    /**
     * Creates the shared instance on first use, and every later call returns that same object.
     */
    public static ScreenOffDialog getInstance() {
        if (instance == null) {
            instance = new ScreenOffDialog();
        }
        return instance;
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public void showScreenOffTipsDialog(Context context) {
        Logger2.log("ScreenOffDialog", "showScreenOffTipsDialog");
        int screenOffMode = Settings.Secure.getInt(context.getContentResolver(), "vscreen_always_on",0);
        if (!UpnpUtils.isScreenOffDialogShown(context)
            && UpnpUtils.isCastPlusSupported()
            && screenOffMode != 0
                && !SnapCastManager.Companion.isCastingToSnapScreen()) {

            // The shown flag is saved before the dialog is built, so the tip is not offered again
            // even if building or showing it fails later.
            UpnpUtils.saveScreenOffDialog(context, true);

            if (dialog != null && dialog.isShowing() && dialog.getWindow().getDecorView().isAttachedToWindow()) {
                dialog.dismiss();
            }

            String title = context.getResources().getString(R.string.screen_off_tv_title);
            i_2 customDialog = new i_2(context, -1);
            customDialog.I(title);
            customDialog.E(countdownText, (dialog2, which) -> dismissDialog(dialog2, which));

            countdownHelper = new CountdownTimer(new ProgressListener() {
                @Override
                public void onProgress(int progress) {
                    // Each tick formats the remaining count into the template, and the button
                    // stays disabled until onComplete.
                    countdownText = String.format(countdownTemplate, progress + "");
                    if (dialog != null) {
                        dialog.f(DialogInterface.BUTTON_POSITIVE).setText(countdownText);
                        dialog.f(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                    }
                }

                @Override
                public void onComplete() {
                    // The countdown is done: the button gets the OK label, is enabled and is drawn
                    // at full opacity.
                    dialog.f(DialogInterface.BUTTON_POSITIVE).setText(UpnpApplication.getInstance().getResources().getString(R.string.app_enter_ok_title));
                    dialog.f(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                    dialog.f(DialogInterface.BUTTON_POSITIVE).setAlpha(1f);
                }
            }, 5);
            customDialog.j0(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (countdownHelper != null) {
                        countdownHelper.cancel();
                    }
                }
            });
            View enterHostDlgView = LayoutInflater.from(context).inflate(R.layout.screen_off_tips, null);
            TextView mesageSpannableTextView = (TextView) enterHostDlgView.findViewById(com.zaltatro.cast.sdk.R.id.message);

            SpannableTextUtils mUsertUtils = new SpannableTextUtils();
            List<ChoiceItem> listAction = new ArrayList<>();
            // The clickable span opens MoreActivity in a new task, which the application context
            // requires, and then closes the tip.
            ChoiceItem okItem = new ChoiceItem(UpnpUtils.getClickableTextColor(), new ClickAction() {
                @Override
                public void onClick() {
                    Intent intent = new Intent(UpnpApplication.getInstance(), MoreActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ActivityLauncher.startActivityWithIntent(UpnpApplication.getInstance(), intent);
                    dialog.dismiss();
                }

            }, false, false);
            listAction.add(okItem);
            // Tablets use their own message string, and both versions carry the same clickable
            // action.
            if (UpnpUtils.isTabletDevice()) {
                mUsertUtils.setClickableText(context, R.string.screen_off_message_tablet, mesageSpannableTextView, listAction);
            } else {
                mUsertUtils.setClickableText(context, R.string.screen_off_message, mesageSpannableTextView, listAction);
            }
            customDialog.J(enterHostDlgView);

            dialog = customDialog.c();
            dialog.q(true);
            dialog.setCanceledOnTouchOutside(false);
            Window window = dialog.getWindow();
            // The system-alert window type lets the dialog appear from a non-activity context.
            window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.show();
            // The button is disabled again after show(), and the countdown starts only once the
            // event has been reported.
            dialog.f(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

            DialogNameReportBean bean11 = new DialogNameReportBean("1");
            EventTracker.trackSingleEvent("A108|10095", bean11);

            countdownHelper.start();
        } else {
            Logger2.log("ScreenOffDialog", "showScreenOffTipsDialog return ");
        }
    }
}
