/*
 * Keeps one shared instance that builds the cast source's foreground notification from the current
 * cast config and P2P connection, and that owns a broadcast receiver for notification actions and
 * virtual-display back-key events. register first unregisters any earlier receiver and then
 * registers a new one, and onDestroy removes it. A CastNotification stored through setNotification
 * supplies the connect type that getConnectType returns. startForegroundNotification and
 * buildNotification both build their notification through createNotification2.
 */
package com.vivo.castmodule;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.vivo.castmodule.common.CastConfig;
import com.vivo.castmodule.common.CastNotification;
import com.vivo.castmodule.common.NotificationBroadcastReceiver;
import com.vivo.castmodule.common.p2p.DeviceScanInfo;
import com.vivo.castmodule.common.p2p.P2PManager;
import com.vivo.castmodule.interfaces.impl.CastSourceManagerImpl;
import com.vivo.castsdk.sdk.source.CastSource;
import com.vivo.easy.logger.EasyLog;

public class SourceNotificationManager {

    /**
     * Context from the most recent register call; it is used for registration only.
     */
    private android.content.Context mContext;
    private CastNotification mNotification;
    /**
     * Null before register and after onDestroy, so it shows whether a receiver is currently
     * registered.
     */
    public NotificationBroadcastReceiver mReceiver;

    /**
     * The holder class is initialized on first access, giving lazy, thread-safe creation of the
     * single instance through JVM class loading.
     */
    private abstract static class InstanceHolder {
        private static final SourceNotificationManager mInstance = new SourceNotificationManager();
    }

    public static SourceNotificationManager getInstance() {
        return InstanceHolder.mInstance;
    }

    public Notification buildNotification(Context context) {
        // Fixed connect type 3 and importance 4.
        return createNotification2(context, 3, 4);
    }

    public void onDestroy(Context context) {
        EasyLog.debug("SourceNotificationManage", "onDestroy");
        // Clearing the field after unregistering lets onDestroy be called repeatedly without
        // unregistering twice.
        if ((mReceiver != null) && (context != null)) {
            context.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    public int getConnectType() {
        if (mNotification != null) {
            return mNotification.getmConnectType();
        }
        // Falls back to connect type 2 when no notification has been stored.
        return 2;
    }

    public void register(Context context) {
        // Ensures a repeated register never leaves an older receiver registered alongside the new
        // one.
        onDestroy(context);
        mContext = context;
        mReceiver = new NotificationBroadcastReceiver();
        IntentFilter broadCastFilter = new IntentFilter();
        broadCastFilter.addAction("com.vivo.castmodule.common.NotificationBroadcastReceiver.action");
        broadCastFilter.addAction("com.vivo.castsdk.action.BROADCAST_VIRTUAL_DISPLAY_KEYCODE_BACK");
        // From API 34, receivers registered at runtime must state whether they are exported, so
        // the flagged overload is used there.
        if (Build.VERSION.SDK_INT >= 34) {
            // 4: receiver is not exported
            mContext.registerReceiver(mReceiver, broadCastFilter, 4);
        } else {
            mContext.registerReceiver(mReceiver, broadCastFilter);
        }
    }

    public Notification createNotification2(Context context, int type, int importance) {
        // Device and user names stay empty when there is no P2P connection info.
        String deviceName = "";
        EasyLog.info("SourceNotificationManage", "SourceNotification type : " + type);
        CastConfig config = CastSourceManagerImpl.getInstance().getCastConfig();
        String userName = "";
        DeviceScanInfo connectInfo = P2PManager.getInstance().getConnectionDeviceInfo();
        if (connectInfo != null) {
            userName = connectInfo.getSelfVivoNickName();
            deviceName = connectInfo.getDeviceName();
            connectInfo.isSameOpenId();
        }

        // Without a config, both icon ids are 0, the pending activity is empty and the title is
        // empty.
        int smallIconResId = 0;
        if (config != null) {
            smallIconResId = config.getNotificationSmallIconResId();
        }


        // The user name is null-guarded because the connection info may return null; the title
        // comes from the app-name string resource of the config.
        CastNotification notification = new CastNotification(context)
                .setImportance(importance)
                .setUserName(userName != null ? userName : "")
                .setDeviceName(deviceName)
                .setNotificationType(2)
                .setConnectType(type)
                .setSmallIcon(smallIconResId)
                .setNotificationIcon(config != null ? config.getNotificationIconResId() : 0)
                .setPendingActivity(config != null ? config.getPendingActivity() : "")
                .setTitle(config != null ? context.getString(config.getAppNameResId()) : "")
                .setSoundDevice(CastSource.getInstance().getSoundDevice());
        return notification.createNotification();
    }

    public void setNotification(CastNotification notification) {
        mNotification = notification;
    }

    public void startForegroundNotification(Service service, int type, int importance) {
        // The foreground id comes from CastSource, so a notification built here with the same id
        // replaces the shown one.
        service.startForeground(CastSource.getInstance().getSourceNotifyId(),
                this.createNotification2(service, type, importance));
    }

}
