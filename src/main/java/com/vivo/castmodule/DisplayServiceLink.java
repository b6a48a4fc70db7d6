/*
 * Connects the cast sink's incoming notifications either to the floating ball or to a bound link
 * service over Binder, depending on whether the floating ball should be shown. getInstance reuses
 * or creates an instance, binds the link service only outside floating-ball mode, and registers
 * the notification callback on each new instance. bindLinkService stores the ILink proxy when
 * connected and rebinds after a disconnect while DisplayService exists. sendNotificationToLink and
 * unbindLinkService use that proxy. notifyCount carries the latest unread count from the callback
 * into every trigger request, and bind and send outcomes are reported through ReportManager.
 */
package com.vivo.castmodule;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.vivo.castmodule.common.ReportManager;
import com.vivo.castmodule.common.gson.IlinkRequestInfo;
import com.vivo.castmodule.common.utils.CastUtils;
import com.vivo.castmodule.sink.DisplayService;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.gson.NotificationContent;
import com.vivo.castsdk.sdk.common.settings.CastSettingManager;
import com.vivo.castsdk.sdk.sink.CastSink;
import com.vivo.castsdk.sdk.sink.IReceiveNotificationCallback;
import com.vivo.easy.logger.EasyLog;
import com.vivo.linkservice.service.ILink;
import com.vivo.linkservice.service.IModuleCallback;

public class DisplayServiceLink {
    private ServiceConnection serviceConnection;
    /**
     * Holds the immediate result of bindService, not whether onServiceConnected has run; only
     * unbindLinkService resets it to false.
     */
    private boolean isLinkServiceBound;
    /**
     * Last unread count seen in non-floating mode; it starts at 0 and is sent with each trigger
     * request.
     */
    private int notifyCount = 0;
    /**
     * Null until onServiceConnected and again after onServiceDisconnected, so every use checks it
     * for null first.
     */
    private ILink iLink;
    /**
     * Registered under id 1000 on connect; the same instance must be passed to unregister in
     * unbindLinkService.
     */
    private IModuleCallback linkCallback = new IModuleCallback.Stub() {

    };

    /**
     * Null-safe entry point for unbinding, so callers can pass whatever reference they hold.
     */
    public static void release(DisplayServiceLink instance) {
        if (instance == null) {
            EasyLog.debug("DisplayServiceLink", "displayServiceLink is null.");
            return;
        }
        instance.unbindLinkService();
    }

    /**
     * An existing link is reused as is in floating-ball mode, even if unbound; otherwise it is
     * reused only if bound. In any other case a fresh instance is returned, and the caller must
     * keep that returned reference.
     */
    public static DisplayServiceLink getInstance(DisplayServiceLink link) {
        if (link != null) {
            if (FloatingBallManager.getInstance().shouldShowFloatingBall()) {
                EasyLog.debug("DisplayServiceLink", "displayServiceLink is not null.");
                return link;
            } else {
                if (link.isLinkServiceBound()) {
                    EasyLog.debug("DisplayServiceLink", "displayServiceLink is not null and isLinkServiceBinded true.");
                    return link;
                }
            }
        }

        link = new DisplayServiceLink();
        // Floating-ball mode handles notifications locally, so the link service is bound only when
        // the floating ball is not shown.
        if (!FloatingBallManager.getInstance().shouldShowFloatingBall()) {
            EasyLog.debug("DisplayServiceLink", "bindLinkService COM_VIVO_UPNP_SERVER");
            link.bindLinkService("com.vivo.upnpserver");
        }
        link.registerNotificationCallback();
        return link;
    }

    public void registerNotificationCallback() {
        CastSink.getInstance().setReceiveNotificationCallback(new IReceiveNotificationCallback() {
            @Override
            public void onNotificationReceive(String packageName, int unReadCount, int mPendingId, int action, byte[] iconData) {
                if (FloatingBallManager.getInstance().shouldShowFloatingBall()) {
                    // While the window is in the min/max state the notification is dropped
                    // completely: no floating-ball update and no report.
                    if (DisplayService.getInstance() != null && DisplayService.getInstance().isMinMaxWindow) {
                        EasyLog.debug("DisplayServiceLink", "onNotificationReceive isMinMaxWindow is true.");
                        return;
                    }
                    EasyLog.debug("DisplayServiceLink", "onNotificationReceive packageName:", packageName,
                            "     unReadCount:", unReadCount,
                            "  pendingIntentId:", mPendingId,
                            "  action:", action);
                    FloatingBallManager.getInstance().updateMinimizeWindowBytesWithId(iconData, unReadCount, mPendingId);
                    // QQ notifications are reported with app type 2 and every other package with
                    // 1.
                    int appType = 2;
                    if (!CastSettingManager.QQ_PACKAGE_NAME.equals(packageName)) {
                        appType = 1;
                    }
                    ReportManager.getInstance().putFloatingBallMessage(appType);
                    // A pending id whose decimal text starts with "999" is flagged as a muted
                    // package, e.g. 999042 gives true and 12 gives false; sendNotificationToLink
                    // applies the same rule.
                    ReportManager.getInstance().putFloatingBallMessage(2, true,
                            packageName, action, String.valueOf(mPendingId).startsWith("999"), unReadCount, 0);
                } else {
                    // Stored before sending because sendNotificationToLink reads the field, not a
                    // parameter.
                    notifyCount = unReadCount;
                    sendNotificationToLink(packageName, mPendingId, action);
                }
            }
        });
    }

    public boolean isLinkServiceBound() {
        return isLinkServiceBound;
    }

    public void sendLaunchRequest(String pendingId) {
        // Null and "0" both mean no pending intent; returning here also leaves launchRequested
        // untouched.
        if (pendingId == null || pendingId.equals("0")) {
            EasyLog.info("DisplayServiceLink", "pendingIntentId is null");
            return;
        }
        // Set before parsing, so it is true even when the id turns out not to be numeric.
        DisplayService.getInstance().launchRequested = true;
        EasyLog.info("DisplayServiceLink", "request: " + pendingId);
        NotificationContent notification = new NotificationContent();
        try {
            // If parsing fails, the pending intent id is left unset, but the raw string is still
            // sent in the content field.
            notification.setPendingIntentId(Integer.parseInt(pendingId));
        } catch (NumberFormatException e) {
            EasyLog.info("DisplayServiceLink", "parseInt(pendingIntentId) : " + e);
        }

        notification.setPackageName("ILink");
        notification.setTitle("Launch app");
        notification.setContent(pendingId);
        notification.setAppName("ILink");
        // The newer command path sends a binary event of type 109; otherwise the notification goes
        // as text, "NOTIFY_EVENT:" followed by its JSON.
        if (CastContextProvider.getInstance().isNewMsgCmd()) {
            notification.mType = 109;
            CastSink.getInstance().sendBinaryEventToSource(notification);
        } else {
            CastSink.getInstance().sendEventToSource("NOTIFY_EVENT:" + new Gson().toJson(notification));

        }
    }

    /**
     * Binds to an explicit component; packageName is used only in the first trigger sent after
     * connecting and is reused for rebinds.
     */
    public void bindLinkService(String packageName) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.vivo.linkservice", "com.vivo.linkservice.service.LinkService"));
        EasyLog.info("DisplayServiceLink", "start bind");
        this.serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName cm, IBinder ib) {
                EasyLog.info("DisplayServiceLink", "onServiceCconnected");
                iLink = ILink.Stub.asInterface(ib);
                String trigger = null;
                boolean success = true;
                try {
                    // The initial trigger uses action 0, id "0", not muted and count 0. If it
                    // throws, register is skipped and the bind is reported as failed.
                    trigger = iLink.trigger(1000, 0, 1, packageName, new Gson().toJson(new IlinkRequestInfo("0", false, 0)));
                    iLink.register(1000, linkCallback);
                } catch (RemoteException e) {
                    success = false;
                    EasyLog.error("DisplayServiceLink", "bind failed:" + trigger);
                }
                EasyLog.info("DisplayServiceLink", "trigger:" + trigger);
                ReportManager.getInstance().putBindingFloatingBallService(1, success);
            }

            @Override
            public void onServiceDisconnected(ComponentName cm) {
                EasyLog.info("DisplayServiceLink", "onServiceDisconnected");
                // Clearing the proxy makes later sends log instead of calling a dead binder; the
                // rebind runs only while DisplayService is alive.
                iLink = null;
                if (DisplayService.getInstance() != null) {
                    bindLinkService("com.vivo.upnpserver");
                }
            }
        };
        // Flag 1 is Context.BIND_AUTO_CREATE; without a DisplayService, no bind happens and the
        // flag keeps its previous value.
        if (DisplayService.getInstance() != null) {
            isLinkServiceBound = DisplayService.getInstance().bindService(intent, serviceConnection, 1);
        }
        EasyLog.info("DisplayServiceLink", "instantRet:" + isLinkServiceBound);
    }

    public void unbindLinkService() {
        if (isLinkServiceBound) {
            // Sends action 3 with no pending id while the proxy is still usable, which must happen
            // before unregistering and unbinding below.
            sendNotificationToLink("com.vivo.upnpserver", -1, 3);
        }
        if (isLinkServiceBound && this.serviceConnection != null) {
            if (DisplayService.getInstance() != null) {
                try {
                    if (iLink != null) {
                        iLink.unregister(1000, linkCallback);
                    } else {
                        EasyLog.error("DisplayServiceLink", "iLink is null");
                    }
                } catch (RemoteException e) {
                    EasyLog.error("DisplayServiceLink", "callback failed");
                }
                DisplayService.getInstance().unbindService(serviceConnection);
            }
            // Reset even when DisplayService is gone, so a second unbind call does nothing.
            serviceConnection = null;
            isLinkServiceBound = false;
        }
    }

    public static void notifyILinkService(DisplayServiceLink displayServiceLink, int action, Context context) {
        // Three guards run in order: the pad check, then floating-ball mode, then a null link; any
        // of them skips sending.
        if (CastUtils.isNotPadDPD2106(context)) {
            EasyLog.debug("DisplayServiceLink", "PAD Os 2.0 deprecated notifyILinkService.");
            return;
        }
        if (FloatingBallManager.getInstance().shouldShowFloatingBall()) {
            EasyLog.debug("DisplayServiceLink", "notifyILinkService Floating State is true.");
            return;
        }
        if (displayServiceLink == null) {
            EasyLog.debug("DisplayServiceLink", "displayServiceLink is null.");
            return;
        }
        displayServiceLink.sendNotificationToLink("com.vivo.upnpserver", -1, action);
    }

    /**
     * A pendingId of -1 becomes a null id and is not muted, since "-1" does not start with "999".
     * If iLink is null, nothing is sent, yet the report below still records success with failFrom
     * 0.
     */
    public void sendNotificationToLink(final String packageName, final int pendingId, final int action) {
        EasyLog.info("DisplayServiceLink", "notifyILinkService:" + action);
        String trigger = null;
        boolean success = true;
        int failFrom = 0;
        boolean isMutePackages = false;
        try {
            if (iLink != null) {
                isMutePackages = String.valueOf(pendingId).startsWith("999");
                String id = pendingId == -1 ? null : String.valueOf(pendingId);
                trigger = iLink.trigger(1000, action, 1, packageName, new Gson().toJson(new IlinkRequestInfo(id, isMutePackages, notifyCount)));
                EasyLog.debug("DisplayServiceLink", "send link time: " + System.currentTimeMillis() + " count: " + notifyCount);
            } else {
                EasyLog.error("DisplayServiceLink", "iLink is null");
            }
        } catch (Exception e) {
            success = false;
            failFrom = 1;
            EasyLog.error("DisplayServiceLink", "bind failed:" + trigger);
        }
        // Runs on every call, whether or not anything was sent.
        ReportManager.getInstance().putFloatingBallMessage(1, success,
                packageName, action, isMutePackages, notifyCount, failFrom);
    }
}
