/*
 * Shows the privacy compliance dialog over an otherwise blank screen and passes the user's choice
 * to the listener returned by the application's getPlayerHolder(). onCreate builds a
 * PermissionCallback for agree and refuse and a ClickAction for the statement link. It then
 * registers a receiver for ACTION_CLOSE_SYSTEM_DIALOGS, and either finishes at once if a dialog is
 * already showing or shows the dialog. Agree, refuse, back, home and recent-apps presses each end
 * in finish(), and the last three report disagreement. onDestroy unregisters the receiver and
 * drops all three references.
 */
package com.vivo.upnpserver.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.sdk.UpnpSdkService;
import com.vivo.upnpserver.utils.FlavorDialogUtils;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.NetworkUtils2;
import com.vivo.upnpserver.utils.UpnpUtils;

import callback.ClickAction;
import callback.DialogActionListener;
import callback.PermissionCallback;

public class PrivacyDialogEmptyActivity extends BaseActivity {
    private static final String LOG_TAG = "PrivacyDialogEmptyActivity";
    /**
     * Fetched in onCreate and cleared in onDestroy, so every use checks it for null first.
     */
    private DialogActionListener privacyDialog;
    private PermissionCallback dialogCallback;
    private ClickAction dismissCallback;

    /**
     *广播关闭弹窗
     */
    private BroadcastReceiver closeDialogReceiver = new BroadcastReceiver() {
        // Extra key and reason values carried by ACTION_CLOSE_SYSTEM_DIALOGS; only the home-key
        // and recent-apps reasons close this screen, and any other reason leaves the dialog
        // showing.
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
        final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason) || SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
                    if (privacyDialog != null) {
                        // Leaving through home or recents counts as a refusal, so the listener
                        // hears onDisagree before the activity closes.
                        privacyDialog.onDisagree();
                    }
                    finish();
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        if (privacyDialog != null) {
            // Reports disagreement as the home and recents path does, then the default back
            // handling finishes the activity.
            privacyDialog.onDisagree();
        }
        super.onBackPressed();
    }

    //空白界面，只显示弹窗
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.debug(LOG_TAG, " PrivacyDialogEmptyActivity onCreate ");
        privacyDialog = UpnpApplication.getInstance().getPlayerHolder();
        dialogCallback = new PermissionCallback() {
            @Override
            public void onAllowed() {
                // Agreement first records network access, resets network state and reports the
                // switch status, and only then calls the listener's onAgree and finishes.
                UpnpUtils.markNewNetworkAccess(UpnpApplication.getInstance());
                NetworkUtils2.resetNetworkState(UpnpApplication.getInstance());
                UpnpApplication.getInstance().reportSwitchStatus();
                if (privacyDialog != null) {
                    privacyDialog.onAgree();
                }
                finish();
            }

            @Override
            public void onRefused() {
                // Refusal notifies the SDK service that the connection is cancelled before the
                // listener hears onDisagree.
                UpnpSdkService.notifyConnectCancel();
                if (privacyDialog != null) {
                    privacyDialog.onDisagree();
                }
                finish();
            }
        };
        // The dialog's privacy statement link is only reported to the listener, which opens the
        // statement. It does not finish this activity.
        dismissCallback = new ClickAction() {
            @Override
            public void onClick() {
                if (privacyDialog != null) {
                    privacyDialog.onDismiss();
                }
            }
        };
        // Registered before the dialog is shown so a home or recents press while it is up is
        // caught; it is also registered on the early-finish path, which keeps the unregister in
        // onDestroy paired with it.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        //Android 14 及以上需指定接收器的导出标志
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            registerReceiver(closeDialogReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(closeDialogReceiver, intentFilter);
        }

        // When a dialog is already showing, this instance closes without a duplicate, and no
        // listener method is called.
        if (FlavorDialogUtils.isDialogShowing(this)) {
            finish();
        } else {
            FlavorDialogUtils.showPrivacyComplianceDialog(this, dialogCallback, dismissCallback);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger2.debug(LOG_TAG, " PrivacyDialogEmptyActivity onDestroy ");
        // Unregistered after super.onDestroy; the nulled fields below mean a late callback finds
        // no listener to notify.
        unregisterReceiver(closeDialogReceiver);
        privacyDialog = null;
        dialogCallback = null;
        dismissCallback = null;
    }
}
