/*
 * Process-wide singleton that binds to LocalPushService and forwards show and cancel calls to it.
 * initLocalPushService2 requests the bind once, and onServiceConnected stores the service taken
 * from LocalBinder; until that happens service is null and every forwarding method does nothing.
 * Each show method first cancels the other notification family: the connect and no-panel variants
 * cancel the zenleren notification, while the zenleren and MaxHub variants cancel the regular one.
 * After a show that reaches the service, one tracking event is recorded, the same for all four
 * variants.
 */
package com.vivo.upnpserver.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.vivo.upnpserver.report.bean.NotificationTypeReportBean;
import com.vivo.upnpserver.utils.Logger2;

import app.report.EventTracker;

public class LocalPushServiceManager {

    /**
     * Null until onServiceConnected succeeds; onServiceDisconnected leaves it unchanged.
     */
    private LocalPushService service;
    private Context context;
    /**
     * Set to true as soon as the bind is requested, before the connection arrives, so repeated
     * init calls do not bind again; no shown code sets it back to false.
     */
    private boolean bound = false;
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static LocalPushServiceManager instance;

    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            bound = true;
            Logger2.i("LocalPushServiceBiz", "  onServiceConnected() ");
            try {
                // The cast succeeds only when the binder is the in-process LocalBinder; on
                // ClassCastException the error is logged and service stays null.
                LocalPushService.LocalBinder localBinder = (LocalPushService.LocalBinder) binder;
                service = localBinder.getService();
            } catch (final ClassCastException e) {
                Logger2.error("LocalPushServiceBiz", " onServiceConnected ", e);
            }
        }
    };

    /**
     * 该方法确保每个进程只有一个单例 Biz
     */
    public static LocalPushServiceManager getInstance() {
        if (null == instance) {
            instance = new LocalPushServiceManager();
        }
        return instance;
    }

    /**
     * @param context 参数
     */
    public void initLocalPushService2(Context context) {
        Logger2.i("LocalPushServiceBiz", "initLocalPushService()");
        if (!bound) {
            bound = true;
            Intent intent = null;
            this.context = context;
            intent = new Intent(context, LocalPushService.class);
            // BIND_AUTO_CREATE creates LocalPushService if it is not running yet; the connection
            // callback arrives later, so show calls made right after this one still find service
            // null.
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
        
    }

    /**
     * 取消LELINK通知
     * @param context 参数
     * @see LocalPushService#cancelZenlerenNotification2(Context)
     */
    public void cancelZenlerenNotification3(Context context) {
        Logger2.debug("LocalPushServiceBiz", "cancelZenlerenNotification()");
        if (null != service) {
            service.cancelZenlerenNotification2(context);
        }
    }

    /**
     * 取消通知
     * @param context 参数
     * @see LocalPushService#cancelNotification2(Context)
     */
    public void cancelNotification3(Context context) {
        Logger2.debug("LocalPushServiceBiz", "cancelNotification()");
        if (null != service) {
            service.cancelNotification2(context);
        }
    }

    /**
     * 显示连接设备之后的通知
     * @param context 参数
     * @see LocalPushService#showConnectNotification2(Context)
     */
    public void showConnectNotification(Context context) {
        // The regular and zenleren notifications are exclusive, so the zenleren one is removed before
        // the connected one is shown.
        cancelZenlerenNotification3(context);

        if (null != service) {
            service.showConnectNotification2(context);
            // The tracking event is recorded only when the service was available; its id and
            // report bean are identical for all four show methods.
            EventTracker.trackTraceEvent("A108|25|1|7", new NotificationTypeReportBean("1"));
        }
    }

    /**
     * 显示连接设备之后的通知
     * @param context 参数
     * @see LocalPushService#showConnectNotificationNoPanel2(Context)
     */
    public void showConnectNotificationNoPanel(Context context) {
        cancelZenlerenNotification3(context);

        if (null != service) {
            service.showConnectNotificationNoPanel2(context);
            EventTracker.trackTraceEvent("A108|25|1|7", new NotificationTypeReportBean("1"));
        }
    }


    /**
     * 显示连接lelink设备之后的通知
     * @param context 参数
     * @see LocalPushService#showZenlerenConnectNotification2(Context)
     */
    public void showZenlerenConnectNotification(Context context) {
        // Removing the regular notification also stops GardaLorProjectionService and the
        // foreground state.
        cancelNotification3(context);

        if (null != service) {
            service.showZenlerenConnectNotification2(context);
            EventTracker.trackTraceEvent("A108|25|1|7", new NotificationTypeReportBean("1"));
        }
    }

    public void showMaxHubConnectNotification(Context context) {
        // Cancelling the regular notification also stops GardaLorProjectionService and the
        // foreground state before the posted notification is shown.
        cancelNotification3(context);
        if (null != service) {
            service.showMaxHubConnectNotification2(context);
            EventTracker.trackTraceEvent("A108|25|1|7", new NotificationTypeReportBean("1"));
        }
    }
}
