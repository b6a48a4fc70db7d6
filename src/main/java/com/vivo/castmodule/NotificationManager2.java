/*
 * Process-wide singleton that builds the cast sink's foreground notifications and manages the
 * receiver for notification broadcasts. Both builders read icons, the target activity and the
 * title from the sink manager's CastConfig, falling back to 0 or empty strings when no config
 * exists. The connected variant adds the user and device name of the current P2P connection. The
 * two start methods pass the result to Service.startForeground. unregisterReceiver clears the
 * receiver field, so a second call does nothing.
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
import com.vivo.castmodule.interfaces.impl.CastSinkManagerImpl;
import com.vivo.castsdk.sdk.sink.CastSink;
import com.vivo.easy.logger.EasyLog;

public class NotificationManager2 {

    private Context context;
    private CastNotification notification;
    /**
     * Volatile, so writes from register and unregister are visible across threads; it is null
     * before registration and after unregistering.
     */
    public volatile NotificationBroadcastReceiver notificationReceiver;


    public static NotificationManager2 getInstance() {
        return NotificationManager2.InstanceHolder.instance;
    }

    /**
     * Holder idiom: the instance is created when getInstance first loads this class, and class
     * initialization yields exactly one instance.
     */
    private abstract static class InstanceHolder {
        private static final NotificationManager2 instance = new NotificationManager2();
    }

    /**
     * Returns 2 until setNotification stores a notification; after that, it returns that
     * notification's connect type.
     */
    public int getConnectType() {
        if (notification!= null) {
            return notification.getmConnectType();
        }
        return 2;
    }

    /**
     * 创建前台通知
     *
     * @param context 上下文
     * @return Notification
     */
    public Notification buildNotification(Context context,int connectType) {
        CastConfig castConfig = CastSinkManagerImpl.getInstance().getCastConfig();
        int smallIconResId = castConfig != null ? castConfig.getNotificationSmallIconResId() : 0;
        // Importance and notification type are both fixed at 1 here, and without a config the
        // icons use resource id 0 while the activity and title use empty strings.
        return new CastNotification(context)
                .setImportance(1)
                .setNotificationType(1)
                .setConnectType(connectType)
                .setSmallIcon(smallIconResId)
                .setNotificationIcon(castConfig != null ? castConfig.getNotificationIconResId() : 0)
                .setPendingActivity(castConfig != null ? castConfig.getPendingActivity() : "")
                .setTitle(castConfig != null ? context.getString(castConfig.getAppNameResId()) : "")
                .setSoundDevice(CastSink.getInstance().getSoundDevice())
                .createNotification();
    }

    /**
     * 创建包含已连接设备信息的前台通知
     *
     * @param context 上下文
     * @return Notification
     */
    public Notification buildConnectedNotification(Context context,int connectType) {
        CastConfig castConfig = CastSinkManagerImpl.getInstance().getCastConfig();
            // Both names stay empty when there is no connection. A null user name is replaced by
            // an empty string, but the device name is passed as returned.
            String userName ="";
            String deviceName = "";
            DeviceScanInfo connectionDeviceInfo = P2PManager.getInstance().getConnectionDeviceInfo();
            if (null != connectionDeviceInfo) {
                userName = connectionDeviceInfo.getSelfVivoNickName();
                deviceName = connectionDeviceInfo.getDeviceName();
                connectionDeviceInfo.isSameOpenId();
            }
            int smallIconResId = castConfig != null ? castConfig.getNotificationSmallIconResId() : 0;
            return new CastNotification(context)
                    .setUserName(userName == null ? "" : userName)
                    .setDeviceName(deviceName)
                    .setNotificationType(1)
                    .setConnectType(connectType)
                    .setSmallIcon(smallIconResId)
                    .setNotificationIcon(castConfig != null ? castConfig.getNotificationIconResId() : 0)
                    .setPendingActivity(castConfig != null ? castConfig.getPendingActivity() : "")
                    .setTitle(castConfig != null ? context.getString(castConfig.getAppNameResId()) : "")
                    .setSoundDevice(CastSink.getInstance().getSoundDevice())
                    .createNotification();
    }

    /**
     * 注册通知广播接收器
     *
     * @param context 上下文
     */
    public void registerReceiver(Context context) {
        this.context = context;
        notificationReceiver = new NotificationBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.vivo.castmodule.common.NotificationBroadcastReceiver.action");
        // From API 34, a runtime receiver must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED restricts it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            this.context.registerReceiver(notificationReceiver, filter,Context.RECEIVER_NOT_EXPORTED);
        }else {
            this.context.registerReceiver(notificationReceiver, filter);
        }
    }

    /**
     * 反注册通知广播接收器
     *
     * @param context 上下文
     */
    public void unregisterReceiver(Context context) {
        EasyLog.debug("SinkNotificationManage", "onDestroy unregisterReceiver");
        if (notificationReceiver != null) {
            // Android throws if this receiver is not registered with the given context; that is
            // logged, and the field is cleared anyway.
            try {
                context.unregisterReceiver(notificationReceiver);
            } catch (Exception e) {
                EasyLog.error("SinkNotificationManage", e);
            }
            notificationReceiver = null;
        }
    }

    public void setNotification(CastNotification notification) {
        this.notification = notification;
    }

    public void startConnectedForeground(Service service, int id, int connectType) {
      // The service itself serves as the context for building the notification.
      service.startForeground(id, buildConnectedNotification(service,connectType));
    }

    public void startForeground(Service service, int id,int connectType) {
      service.startForeground(id, buildNotification(service,connectType));
    }
}
