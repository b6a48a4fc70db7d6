/*
 * Shows a single-choice dialog and acts on the user's pick. Selecting an entry stores its index
 * through CommonUtils.saveVolumeChannel, reports tracking events, and posts a DismissRunnable to
 * close the dialog 200 ms later. While the dialog is up, a CloseReceiver registered in showDialog
 * calls dismissDialog on screen-off or on a home-key or recent-apps close broadcast. The cancel
 * listener also calls dismissDialog, which unregisters that receiver. showDialog therefore has to
 * run before dismissDialog has anything to release.
 */
package app.ui2;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.report.EventTracker;
import com.torviria.widget.dialog.i_2;
import com.vivo.upnpserver.report.bean.ButtonNameReportBean;
import com.vivo.upnpserver.report.bean.VolumeChannelBean;
import com.vivo.upnpserver.utils.AppConstants;
import com.vivo.upnpserver.utils.CommonUtils;

public class ChoiceDialog {

    private Context context;
    private Dialog dialog;
    private CloseReceiver closeReceiver;
    /**
     * Bound to the looper of the thread that creates this object, so the delayed dismiss posted
     * after a selection runs on that thread.
     */
    private Handler handler = new Handler(Looper.myLooper());

    public ChoiceDialog(Context context) {
        this.context = context;
    }

    /**
     * Receives the index of the tapped entry and saves it before reporting. Instead of closing at
     * once, it posts a DismissRunnable with a 200 ms delay.
     */
    private void onChoiceSelected(DialogInterface dialog, int which) {
        CommonUtils.saveVolumeChannel(this.context, which);
        // Picking the index equal to AppConstants.STATE_NONE reports button name "0" and channel
        // value "3". Any other index reports "1", with a channel value of "2" on tablets and "1"
        // otherwise.
        if (which == AppConstants.STATE_NONE) {
            EventTracker.trackTraceEvent("A108|17|1|10", new ButtonNameReportBean("0"));
            EventTracker.trackSingleEvent("A108|10079", new VolumeChannelBean("2", "3"));
        } else {
            EventTracker.trackTraceEvent("A108|17|1|10", new ButtonNameReportBean("1"));
            EventTracker.trackSingleEvent("A108|10079", new VolumeChannelBean("2", CommonUtils.isTabletDevice() ? "2" : "1"));
        }
        this.handler.postDelayed(new DismissRunnable(this, dialog), 200L);
    }

    /**
     * Can run more than once. The dialog is dismissed only while it is showing, and the receiver
     * field is cleared after unregistering, so unregisterReceiver is never called twice for the
     * same receiver.
     */
    public void dismissDialog() {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }

        if (this.context != null && this.closeReceiver != null) {
            this.context.unregisterReceiver(this.closeReceiver);
            this.closeReceiver = null;
        }

    }

    public void showDialog(String[] choices, int selectedIndex) {
        i_2 builder = new i_2(this.context, -4);
        builder.I(this.context.getString(2131755188));
        builder.F(choices, selectedIndex, (dlg, which) -> this.onChoiceSelected(dlg, which));
        // The second button reports button name "2" and then dismisses the dialog.
        builder.z(2131755124, (dialogInterface, i) -> {
            EventTracker.trackTraceEvent("A108|17|1|10", new ButtonNameReportBean("2"));
            dialogInterface.dismiss();
        });
        // Cancelling, which the back key and outside touches can trigger because both are enabled
        // below, goes through dismissDialog so the receiver is released as well.
        builder.i0(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                dismissDialog();
            }
        });
        this.dialog = builder.c();
        this.dialog.setCanceledOnTouchOutside(true);
        this.dialog.setCancelable(true);
        this.dialog.getWindow().setType(2008);
        this.dialog.show();
        // The receiver is registered only after show(), so its broadcasts always find a dialog to
        // close.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        filter.addAction("android.intent.action.SCREEN_OFF");
        this.closeReceiver = new CloseReceiver();
        // API 34 and above use the registerReceiver overload that takes a flags value; older
        // releases use the two-argument form.
        if (Build.VERSION.SDK_INT >= 34) {
            this.context.registerReceiver(this.closeReceiver, filter, 4);
        } else {
            this.context.registerReceiver(this.closeReceiver, filter);
        }

    }

    private class CloseReceiver extends BroadcastReceiver {
        private CloseReceiver() {
        }

        /**
         * A screen-off broadcast always dismisses. A close-system-dialogs broadcast dismisses only
         * when its reason extra is "homekey" or "recentapps"; any other reason, or a missing
         * extra, leaves the dialog open.
         */
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.intent.action.CLOSE_SYSTEM_DIALOGS".equals(action)) {
                String reason = intent.getStringExtra("reason");
                if ("homekey".equals(reason) || "recentapps".equals(reason)) {
                    dismissDialog();
                }
            } else if ("android.intent.action.SCREEN_OFF".equals(action)) {
                dismissDialog();
            }
        }
    }
}
