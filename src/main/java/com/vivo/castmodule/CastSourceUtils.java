/*
 * Static helpers that manage the source side's foreground and disconnected notifications. The
 * cancel and show paths consult P2PManager's device status and saved device info. Update and
 * refresh restart the foreground notification on the CastSource mirror service through
 * SourceNotificationManager. showDisconnectedNotification posts notification 333 on the main
 * thread and reschedules message 21 on the P2PManager handler after the given number of seconds.
 */
package com.vivo.castmodule;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import com.vivo.castmodule.common.p2p.DeviceScanInfo;
import com.vivo.castmodule.common.p2p.P2PManager;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.castsdk.sdk.source.CastSource;
import com.vivo.easy.logger.EasyLog;

public abstract class CastSourceUtils {

    private static final String TAG = "CastSourceUtils";

    /**
     * Cached lazily by getNotificationManager from the provider's context; cancelNotification does
     * its own local lookup instead.
     */
    private static NotificationManager notificationManager = null;

    public static void cancelNotification(Context context, int notificationId) {
        // 0: connected
        if (P2PManager.getInstance().getDeviceConnectStatus() == 0) {
            EasyLog.warn(TAG, "device connected");
            return;
        }
        EasyLog.info(TAG,  "MirrorService stopForeground");
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    public static void updateNotification(){
        EasyLog.info(TAG, "updateNotification:" , CastSource.getInstance().getSoundDevice());
        SourceNotificationManager.getInstance().startForegroundNotification(CastSource.getInstance().getMirrorService(), 1, 1);
    }


    private static NotificationManager getNotificationManager() {
        // Created on first use, which needs the provider's context to be non-null at that moment.
        if (notificationManager == null) {
            notificationManager = (NotificationManager)(CastContextProvider.getInstance().getContext().getSystemService(Context.NOTIFICATION_SERVICE));

        }
        return notificationManager;
    }

    public static void refreshNotification() {
        EasyLog.debug(TAG, "refreshNotification");

        // Reuses the connect type SourceNotificationManager currently holds, whereas
        // updateNotification always passes 1.
        int connectType = SourceNotificationManager.getInstance().getConnectType();
        SourceNotificationManager.getInstance().startForegroundNotification(CastSource.getInstance().getMirrorService(), connectType, 1);
    }


    private static void showNotification(Context context){
        EasyLog.info(TAG, "MirrorService start");
        Notification scrennNotification = SourceNotificationManager.getInstance().createNotification2(context, 2, 4);
        getNotificationManager().notify(333,scrennNotification);
    }

    /**
     * 显示付控断开连接的通知
     */
    public static void showDisconnectedNotification(Context context,int delaySeconds) {
        // A null context is only logged, and the method goes on.
        if(context == null){
            EasyLog.warn(TAG,"context is null");
        }

        EasyLog.info(TAG, "updateDisconnectedNotification");
        DeviceScanInfo remoteDeviceInfo = P2PManager.getInstance().getConnectionDeviceInfo();
        // Returns only when device id, device name and own nickname are all empty; one non-empty
        // field is enough to proceed.
        if (TextUtils.isEmpty(remoteDeviceInfo.getDeviceId()) && TextUtils.isEmpty(remoteDeviceInfo.getDeviceName()) && TextUtils.isEmpty(remoteDeviceInfo.getSelfVivoNickName())) {
            EasyLog.warn(TAG, "remoteDeviceInfo is empty");
            return;
        }
        // The notification is posted to the main thread, so it may appear after this method
        // returns.
        ThreadPoolUtils.postOnMainThread(()->{
            showNotification(context);
        });
        // Removing any pending message 21 before sending keeps at most one scheduled. For example,
        // delaySeconds 0 queues it with no delay, and 3 queues it after 3000 ms.
        P2PManager.getInstance().mHandler.removeMessages(21);
        P2PManager.getInstance().mHandler.sendEmptyMessageDelayed(21, delaySeconds * 1000L);
    }


}
