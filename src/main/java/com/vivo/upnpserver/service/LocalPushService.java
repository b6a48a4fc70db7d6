/*
 * A bound service that shows the current UPnP connection as a status-bar notification, with an
 * action that opens the device search screen, a disconnect action and, in three of the four
 * variants, a panel action. Clients bind, take the service from LocalBinder and call one of four
 * show methods. Each one looks up the current device, or else the device being selected, through
 * UpnpDeviceManager and builds the notification text from that device's UUID. It then posts the
 * notification in one of three ways: as foreground notification id 1, under id 1024, or under the
 * Zenleren process pid. connectState and context remember the last variant shown so
 * onConfigurationChanged can post it again, and the two cancel methods remove the matching
 * notification and reset connectState to -1.
 */
package com.vivo.upnpserver.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.i_2;

import com.vivo.upnpserver.R;
import com.vivo.upnpserver.activity.UpnpDeviceSearchActivity;
import com.vivo.upnpserver.gardalor.GardaLorProjectionService;
import com.vivo.upnpserver.receiver.MediaPushReceiver;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.LogBufferUtils;
import com.vivo.upnpserver.utils.Logger2;

import app.device.RemoteDevice2;
import app.upnp.UpnpDeviceManager;

/**
 * 通知栏显示的Service
 */
public class LocalPushService extends Service {

    /**
     * onBind returns this binder, so bound clients get the service instance directly and call the
     * show and cancel methods on it.
     */
    private LocalBinder binder = new LocalBinder();
    /**
     * Records which notification is shown so onConfigurationChanged can rebuild it: -1 none, 0
     * zenleren, 1 MaxHub, 2 connected with panel action, 3 connected without panel. Each show method
     * sets it only at its end, so an early return leaves the previous value.
     */
    private int connectState;
    /**
     * Holds the context passed to the most recent show call and is reused by
     * onConfigurationChanged. It is stored before the builder and device checks, so it is updated
     * even when that call posts nothing.
     */
    private Context context;

    /**
     * Gives a bound client direct access to this service instance; no calls cross a process
     * boundary.
     */
    public class LocalBinder extends Binder {
        public LocalPushService getService() {
            return LocalPushService.this;
        }
    }

    /**
     * 显示连接设备后的通知
     *
     * @param context 参数
     */
    public void showConnectNotification2(Context context) {
        Logger2.debug("LocalPushService", "showConnectNotification() ");
        LogBufferUtils.logWithTag("LocalPushService", "showConnectNotification() ");
        // A null context makes the method do nothing, so connectState and the stored context keep
        // their previous values.
        if (context == null) {
            return;
        }
        this.context = context;
        i_2 builder =
            CommonUtils.createNotificationBuilder(context,
                context.getString(R.string.app_name));
        // If no builder can be created, nothing is posted and the earlier notification, if any,
        // stays as it was.
        if (builder == null) {
            return;
        }
        UpnpDeviceManager upnpDeviceManager = UpnpDeviceManager.getInstance();
        RemoteDevice2 remoteDevice;
        remoteDevice = upnpDeviceManager.getCurrentDevice();
        // The current device is preferred; the device being selected is the fallback, so a
        // notification can appear while a connection is still being set up.
        if (remoteDevice == null) {
            remoteDevice = upnpDeviceManager.getSelectingDevice();
        }
        // With neither device available the method returns without posting or changing
        // connectState.
        if (null == remoteDevice) {
            return;
        }
        String deviceName = remoteDevice.getUuid();
        final String tips =
           context.getString(R.string.upnp_connect_success_tip).trim() +  " ";
        // The trimmed tip resource is used as the format pattern, with the device UUID as its
        // argument, and a space follows it after the trim.
        CharSequence tipDeviceName = String.format(tips, deviceName);

        Intent intent = new Intent(this, UpnpDeviceSearchActivity.class);
        intent.putExtra("device_search_source_key", 2);
        intent.putExtra("from_where", 4);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // This intent uses request code 0 and has the same contents on every call, so repeated
        // calls resolve to the same PendingIntent, which opens the search screen.
        PendingIntent pendingIntent =
            PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            // The request code is the current time in whole seconds cast to int, for example
            // 1700000000123 ms gives 1700000000. Two calls within the same second get the same
            // code.
            long nowTime = System.currentTimeMillis() / 1000;
            int requestCode = (int) nowTime;
            Intent intentb = new Intent(this, MediaPushReceiver.class);
            intentb.setAction("com.vivo.upnpserver.disconnect");
            // 包含REQUEST_CODE是为了让PendingIntent每次都不一样
            PendingIntent disconnectIntent =
                PendingIntent.getBroadcast(this, requestCode, intentb,
                        PendingIntent.FLAG_IMMUTABLE);
            // The same Intent object is reused with a new action. Because the two broadcasts
            // differ in action, the system keeps them as separate PendingIntents even though they
            // share a request code.
            intentb.setAction("com.vivo.upnpserver.panel");
            PendingIntent panelIntent =
                PendingIntent.getBroadcast(this, requestCode, intentb,
                    PendingIntent.FLAG_IMMUTABLE);
            // The panel action is added before the disconnect action, which sets the order of the
            // two buttons.
            builder.y(System.currentTimeMillis())
                .v(true)
                .t(1)
                .f(false)
                .k(tipDeviceName.toString())
                .i(pendingIntent)
                .a(0, getString(R.string.upnp_notifybar_vpan), panelIntent)
                .a(0, getString(R.string.upnp_notifybar_disconnect), disconnectIntent)
                .r(true);

        final int currentApi = android.os.Build.VERSION.SDK_INT;
        Bundle extras = new Bundle();
        extras.putInt("vivo.summaryIconRes", R.drawable.custom_cast_icon_4);
        extras.putBoolean("custom_always_expand", true);
        builder.w(2131231745).o(extras);
        Notification notification = builder.c();
        // Assigning the field replaces every default flag, leaving only the default sound.
        notification.defaults = Notification.DEFAULT_SOUND;
        // On API 34 and later the foreground type is declared as media projection; older releases
        // use the untyped overload.
        if (currentApi >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(1, notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(1, notification);
        }
        // Set only after the notification is posted, so onConfigurationChanged rebuilds this
        // variant only once it has actually been shown.
        connectState = 2;
    }

    /**
     * Works the same way as showConnectNotification2 except that it leaves out the panel action
     * and always calls the untyped startForeground, whatever the API level.
     */
    public void showConnectNotificationNoPanel2(Context context) {
        Logger2.debug("LocalPushService", "showConnectNotificationNoPanel() ");
        LogBufferUtils.logWithTag("LocalPushService", "showConnectNotificationNoPanel() ");
        if (context == null) {
            return;
        }
        this.context = context;
        i_2 builder =
                CommonUtils.createNotificationBuilder(context,
                        context.getString(R.string.app_name));
        if (builder == null) {
            return;
        }
        UpnpDeviceManager upnpDeviceManager = UpnpDeviceManager.getInstance();
        RemoteDevice2 remoteDevice;
        remoteDevice = upnpDeviceManager.getCurrentDevice();
        if (remoteDevice == null) {
            remoteDevice = upnpDeviceManager.getSelectingDevice();
        }
        if (null == remoteDevice) {
            return;
        }
        String deviceName = remoteDevice.getUuid();
        final String tips =
                context.getString(R.string.upnp_connect_success_tip).trim() +  " ";
        CharSequence tipDeviceName = String.format(tips, deviceName);
        Intent intent = new Intent(this, UpnpDeviceSearchActivity.class);
        intent.putExtra("device_search_source_key", 2);
        intent.putExtra("from_where", 4);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        // The request code is built from whole seconds, as in the other variants; only the
        // disconnect broadcast is created here.
        long nowTime = System.currentTimeMillis() / 1000;
        int requestCode = (int) nowTime;
        Intent intentb = new Intent(this, MediaPushReceiver.class);
        intentb.setAction("com.vivo.upnpserver.disconnect");
        // 包含REQUEST_CODE是为了让PendingIntent每次都不一样
        PendingIntent disconnectIntent =
                PendingIntent.getBroadcast(this, requestCode, intentb,
                        PendingIntent.FLAG_IMMUTABLE);
        // Only one action button, disconnect, is added.
        builder.y(System.currentTimeMillis())
                .v(true)
                .t(1)
                .f(false)
                .k(tipDeviceName.toString())
                .i(pendingIntent)
                .a(0, getString(R.string.upnp_notifybar_disconnect), disconnectIntent)
                .r(true);

        Bundle extras = new Bundle();
        extras.putInt("vivo.summaryIconRes", R.drawable.custom_cast_icon_4);
        extras.putBoolean("custom_always_expand", true);
        builder.w(2131231745).o(extras);
        Notification notification = builder.c();
        notification.defaults = Notification.DEFAULT_SOUND;

        // Uses the same foreground id 1 as showConnectNotification2, so whichever of the two runs
        // later replaces the other's notification.
        startForeground(1, notification);
        connectState = 3;
    }

    /**
     * 显示连接maxhub设备后的通知
     *
     * @param context 参数
     */
    public void showMaxHubConnectNotification2(Context context) {
        // Builds the same content and the same two actions as showConnectNotification2; only the
        // posting path and the recorded state differ.
        Logger2.debug("LocalPushService", "showConnectNotification() ");
        LogBufferUtils.logWithTag("LocalPushService", "showMaxHubConnectNotification() ");
        if (context == null) {
            return;
        }
        this.context = context;
        i_2 builder =
                CommonUtils.createNotificationBuilder(context,
                        context.getString(R.string.app_name));
        if (builder == null) {
            return;
        }
        UpnpDeviceManager upnpDeviceManager = UpnpDeviceManager.getInstance();
        RemoteDevice2 remoteDevice;
        remoteDevice = upnpDeviceManager.getCurrentDevice();
        if (remoteDevice == null) {
            remoteDevice = upnpDeviceManager.getSelectingDevice();
        }
        if (null == remoteDevice) {
            return;
        }
        String deviceName = remoteDevice.getUuid();
        final String tips =
                context.getString(R.string.upnp_connect_success_tip).trim() +  " ";
        CharSequence tipDeviceName = String.format(tips, deviceName);
        Intent intent = new Intent(this, UpnpDeviceSearchActivity.class);
        intent.putExtra("device_search_source_key", 2);
        intent.putExtra("from_where", 4);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        long nowTime = System.currentTimeMillis() / 1000;
        int requestCode = (int) nowTime;
        Intent intentb = new Intent(this, MediaPushReceiver.class);
        intentb.setAction("com.vivo.upnpserver.disconnect");
        // 包含REQUEST_CODE是为了让PendingIntent每次都不一样
        PendingIntent disconnectIntent =
                PendingIntent.getBroadcast(this, requestCode, intentb,
                        PendingIntent.FLAG_IMMUTABLE);
        intentb.setAction("com.vivo.upnpserver.panel");
        PendingIntent panelIntent =
                PendingIntent.getBroadcast(this, requestCode, intentb,
                        PendingIntent.FLAG_IMMUTABLE);
        builder.y(System.currentTimeMillis())
                .v(true)
                .t(1)
                .f(false)
                .k(tipDeviceName.toString())
                .i(pendingIntent)
                .a(0, getString(R.string.upnp_notifybar_vpan), panelIntent)
                .a(0, getString(R.string.upnp_notifybar_disconnect), disconnectIntent)
                .r(true);

        Bundle extras = new Bundle();
        extras.putInt("vivo.summaryIconRes", R.drawable.custom_cast_icon_4);
        extras.putBoolean("custom_always_expand", true);
        builder.w(2131231745).o(extras);
        Notification notification = builder.c();
        notification.defaults = Notification.DEFAULT_SOUND;

        // Posted under id 1024 through NotificationManager instead of startForeground. The service
        // does not become foreground for this variant, so cancelNotification2 cancels this id.
        NotificationManager notificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(1024, notification);
        // Recorded as 1 so that a configuration change posts id 1024 again, not the foreground
        // notification.
        connectState = 1;
    }

    /**
     * 显示连接lelink设备后的通知
     *
     * @param context 参数
     */
    public void showZenlerenConnectNotification2(Context context) {
        // The content and actions match the MaxHub variant; the notification id comes from the
        // Zenleren process pid, not a fixed number.
        Logger2.debug("LocalPushService", "showZenlerenConnectNotification() ");
        LogBufferUtils.logWithTag("LocalPushService", "showZenlerenConnectNotification() ");
        if (context == null) {
            return;
        }
        this.context = context;
        i_2 builder =
                CommonUtils.createNotificationBuilder(context,
                        context.getString(R.string.app_name));
        if (builder == null) {
            return;
        }
        UpnpDeviceManager upnpDeviceManager = UpnpDeviceManager.getInstance();
        RemoteDevice2 remoteDevice;
        remoteDevice = upnpDeviceManager.getCurrentDevice();
        if (remoteDevice == null) {
            remoteDevice = upnpDeviceManager.getSelectingDevice();
        }
        if (null == remoteDevice) {
            return;
        }
        String deviceName = remoteDevice.getUuid();
        final String tips =
                context.getString(R.string.upnp_connect_success_tip).trim() +  " ";
        CharSequence tipDeviceName = String.format(tips, deviceName);
        Intent intent = new Intent(this, UpnpDeviceSearchActivity.class);
        intent.putExtra("device_search_source_key", 2);
        intent.putExtra("from_where", 4);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        long nowTime = System.currentTimeMillis() / 1000;
        int requestCode = (int) nowTime;
        Intent intentb = new Intent(this, MediaPushReceiver.class);
        intentb.setAction("com.vivo.upnpserver.disconnect");
        // 包含REQUEST_CODE是为了让PendingIntent每次都不一样
        PendingIntent disconnectIntent =
                PendingIntent.getBroadcast(this, requestCode, intentb,
                        PendingIntent.FLAG_IMMUTABLE);
        intentb.setAction("com.vivo.upnpserver.panel");
        PendingIntent panelIntent =
                PendingIntent.getBroadcast(this, requestCode, intentb,
                        PendingIntent.FLAG_IMMUTABLE);
        builder.y(System.currentTimeMillis())
                .v(true)
                .t(1)
                .f(false)
                .k(tipDeviceName.toString())
                .i(pendingIntent)
                .a(0, getString(R.string.upnp_notifybar_vpan), panelIntent)
                .a(0, getString(R.string.upnp_notifybar_disconnect), disconnectIntent)
                .r(true);

        Bundle extras = new Bundle();
        extras.putInt("vivo.summaryIconRes", R.drawable.custom_cast_icon_4);
        extras.putBoolean("custom_always_expand", true);
        builder.w(2131231745).o(extras);
        Notification notification = builder.c();
        notification.defaults = Notification.DEFAULT_SOUND;

        // The zenleren process pid doubles as the notification id. cancelZenlerenNotification2
        // recomputes the same pid to cancel it, so both sides must resolve the same process.
        int pid =  CommonUtils.getZenlerenProcessPid(context);
        NotificationManager notificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(pid, notification);
        // State 0 makes onConfigurationChanged call this method again, which resolves the pid
        // afresh and posts under it.
        connectState = 0;
    }

    @Override
    public void onCreate() {
        Logger2.i("LocalPushService", "onCreate()");
        super.onCreate();
        // Starting at -1 means a configuration change that arrives before any show call does not
        // rebuild anything.
        connectState = -1;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger2.i("LocalPushService", "onStartCommand()");
        // Nothing is handled here; the result comes from the base Service implementation.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * @see #onUnbind(Intent)
     */
    @Override
    public IBinder onBind(Intent intent) {
        Logger2.i("LocalPushService", "onBind()");
        return binder;
    }

    /**
     * @see #onBind(Intent)
     */
    @Override
    public boolean onUnbind(Intent intent) {
        Logger2.i("LocalPushService", "onUnbind()");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        Logger2.i("LocalPushService", "onDestroy()");
        super.onDestroy();
        // Removes the notification posted through startForeground (id 1). Notifications posted
        // under id 1024 or the Zenleren pid are not cancelled here.
        stopForeground(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger2.debug("LocalPushService", "onConfigurationChanged()");
        // A notification is rebuilt only when CommonUtils reports system color mode; otherwise the
        // notification already shown stays as it is.
        if (CommonUtils.isSystemColorMode()) {
            if (connectState!= -1) {
                // Each case calls the show method that set the state, reusing the stored context.
                // The new notification replaces the old one because it has the same id. Any other
                // value falls through without an action.
                switch (connectState) {
                    case 0:
                        showZenlerenConnectNotification2(context);
                        break;
                    case 1:
                        showMaxHubConnectNotification2(context);
                        break;
                    case 2:
                        showConnectNotification2(context);
                        break;
                    case 3:
                        showConnectNotificationNoPanel2(context);
                        break;
                }
            }

        }
    }

    /**
     * 取消通知
     *
     * @param context 参数
     */
    public void cancelNotification2(Context context) {
        LogBufferUtils.logWithTag("LocalPushService", "cancelNotification() ");

        // Stopping GardaLorProjectionService is part of every general cancel, including cancels
        // for variants that never started it.
        stopService(new Intent(this, GardaLorProjectionService.class));

        // Removes the foreground notification (id 1) and then id 1024, covering three of the four
        // show variants. The Zenleren notification needs cancelZenlerenNotification2.
        stopForeground(true);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1024);
        // When the media share notification is marked as shown, it is cancelled and posted again,
        // so it is rebuilt after the connection notification is gone.
        if (CommonUtils.mediaShareNotified) {
            CommonUtils.cancelMediaShareNotification2(context);
            CommonUtils.showMediaShareNotification2(context);
        }
        // Resetting to -1 stops onConfigurationChanged from posting the cancelled notification
        // again.
        connectState = -1;
    }

    /**
     * 取消通知
     *
     * @param context 参数
     */
    public void cancelZenlerenNotification2(Context context) {
        LogBufferUtils.logWithTag("LocalPushService", "cancelZenlerenNotification() ");

        // Must resolve to the same id used in showZenlerenConnectNotification2.
        int pid =  CommonUtils.getZenlerenProcessPid(context);
        NotificationManager mNotificationManager =
                (NotificationManager) LocalPushService.this.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(pid);
        // Refreshes the media share notification in the same way as cancelNotification2.
        if (CommonUtils.mediaShareNotified) {
            CommonUtils.cancelMediaShareNotification2(context);
            CommonUtils.showMediaShareNotification2(context);
        }
        // Resets the state even if the last variant shown was not the Zenleren one.
        connectState = -1;
    }
}
