/*
 * Runs on the main handler after authorization succeeds and picks the next step for the tapped
 * device from current conditions, checked in order: network readiness first, then Wi-Fi, then
 * whether another device is already connected. Each branch ends either in a dialog or in a direct
 * connect through the owning callbacks.
 */
package cast.connect;

import com.vivo.upnpserver.R;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.utils.DialogUtils;
import com.vivo.upnpserver.utils.UpnpUtils;

import callback.DialogCallback;

class AuthorizedConnectTask implements Runnable {
    final AuthorizationCallback listener;

    AuthorizedConnectTask(AuthorizationCallback listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (!UpnpUtils.isNetworkReady(listener.context)) {
            VivoCastCallbacks.showPrivacyDialogFor(listener.callbacks);
            // The privacy dialog is shown first. This holder carries what happens when the user
            // agrees, which is the same connect as the last branch.
            UpnpApplication.getInstance().setPlayerHolder(new DisclaimerAction(this));
        } else if (!UpnpUtils.isWifiOpen(listener.context)) {
            VivoCastCallbacks.showWlanOrBleDialogFor(listener.callbacks, listener.context, listener.info);
        } else if (listener.currentDevice != null) {
            DialogCallback confirmListener = new ConnectDialogListener(this);
            String deviceTitle = UpnpApplication.getInstance().getResources().getString(R.string.main_title);
            String currentDeviceTitle = UpnpApplication.getInstance().getResources().getString(R.string.current_alert_device_config);
            // The format arguments are the current device's UUID, then the target's display name.
            String msg = String.format(UpnpApplication.getInstance().getResources().getString(
                    R.string.target_alert_has_busy_connect_tv_with_ote_msg),
                    listener.currentDevice.getUuid(), listener.info.getDeviceName());
            String positiveTxt = UpnpApplication.getInstance().getResources().getString(R.string.setting_open);
            DialogUtils.showReconnectDialog(true, UpnpApplication.getInstance(),
                    deviceTitle, currentDeviceTitle, msg, positiveTxt, confirmListener);
        } else {
            VivoCastCallbacks.connectNfcDeviceFromDialog(listener.callbacks, listener.info);
        }
    }
}
