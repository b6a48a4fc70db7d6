/*
 * Helpers and a base class that let callers run a service as either a foreground or an ordinary
 * service. The choice travels in the EXTRA_FOREGROUND intent extra. The static helpers build
 * intents addressed to a service class and send them through startService or bindService.
 * onStartCommand and onBind both pass the received intent to initBaseService. That method either
 * drops foreground state or promotes the service using the subclass's getNotifyId and a
 * Notification read from the same intent.
 */
package com.vivo.castsdk.sdk.common;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.annotation.NonNull;

import com.vivo.easy.logger.EasyLog;

/**
 * 前台进程加载基类
 */
public abstract class BaseForegroundService extends Service {

    private static final String TAG = "BaseForegroundService";
    /**
     * Values carried in EXTRA_FOREGROUND: 1 drops foreground state and 0 requests promotion. Any
     * other value, including the -1 default used when reading, does nothing.
     */
    private static final int STOP_FOREGROUND = 1;
    public static final int START_FOREGROUND = 0;
    public static final String EXTRA_FOREGROUND = "extra_foreground";
    public static final String EXTRA_FOREGROUND_NOTIFICATION = "extra_foreground_notification";

    /**
     * 绑定前台进程服务
     * @param context 上下文
     * @param conn 绑定的connection
     * @param intent 需要绑定的intent
     */
    public static boolean bindForeground(Context context, ServiceConnection conn, Intent intent) {
        // Binding always requests promotion, so the caller's intent must already hold a
        // Notification under EXTRA_FOREGROUND_NOTIFICATION or no promotion happens. Extras do not
        // make bind intents distinct, so on a later bind with an equal intent the system may reuse
        // the cached result without calling onBind again.
        intent.putExtra(EXTRA_FOREGROUND, START_FOREGROUND);
        return context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Runs for every start and for each onBind call. A null intent, such as the one a sticky
     * restart can deliver, or an intent without the extra, leaves the foreground state unchanged.
     */
    private void initBaseService(Intent intent) {
        try {
            if (intent != null && intent.hasExtra(EXTRA_FOREGROUND)) {
                int foreground = intent.getIntExtra(EXTRA_FOREGROUND, -1);
                if (foreground == STOP_FOREGROUND) {
                    stopForeground(true);
                } else if (foreground == START_FOREGROUND) {
                    int notificationId = getNotifyId();
                    Notification notification = intent.getParcelableExtra(EXTRA_FOREGROUND_NOTIFICATION);
                    if (notification == null) {
                        Exception exception = new Exception("notification is null!");
                        EasyLog.error(getClass().getSimpleName(), "notification is null!", exception);
                    }
                    // Both conditions must hold: a subclass returning 0 or a negative id, or an
                    // intent without a notification, leaves the service in the background.
                    if (notificationId > 0 && notification != null) {
                        startForeground(notificationId, notification);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception thrown during promotion or demotion is only logged at debug level and
            // is not propagated to the caller.
            EasyLog.debug(TAG, "initBaseService: e " + e);
        }
    }

    /**
     * 停止服务
     *
     * @param context 上下文
     * @param clazz   class
     */
    public static void stop(Context context, @NonNull Class<?> clazz) {
        Intent intent = new Intent();
        intent.setClass(context, clazz);
        context.stopService(intent);
    }

    /**
     * 启动非前台服务
     *
     * @param context 上下文
     * @param clazz   class
     */
    public static void start(Context context, @NonNull Class<?> clazz) {
        Intent intent = new Intent();
        intent.setClass(context, clazz);
        // This sends the same intent as stopForeground(Context, Class). A plain start therefore
        // also demotes the service if it is already in the foreground.
        intent.putExtra(EXTRA_FOREGROUND, STOP_FOREGROUND);
        context.startService(intent);
    }

    /**
     * 停前台服务
     *
     * @param context 上下文
     * @param clazz   class
     */
    public static void stopForeground(Context context, @NonNull Class<?> clazz) {
        Intent intent = new Intent();
        intent.setClass(context, clazz);
        intent.putExtra(EXTRA_FOREGROUND, STOP_FOREGROUND);
        context.startService(intent);
    }

    /**
     * 启动前台服务
     *
     * @param context 上下文
     * @param clazz   class
     */
    public static void startForeground(Context context, @NonNull Class<?> clazz) {
        Intent intent = new Intent();
        intent.setClass(context, clazz);
        // No notification is attached here, so initBaseService logs an error and skips promotion
        // unless the subclass supplies one by some other means.
        intent.putExtra(EXTRA_FOREGROUND, START_FOREGROUND);
        context.startService(intent);
    }

    /**
     * 取消绑定service
     * @param context 上下文
     * @param conn 绑定的connection
     */
    public static void unBind(Context context, ServiceConnection conn) {
        context.unbindService(conn);
    }

    /**
     * 获取前台通知id
     */
    public abstract int getNotifyId();

    @Override
    public IBinder onBind(Intent intent) {
        EasyLog.debug(TAG, "BaseForegroundService onBind");
        initBaseService(intent);
        // No binder is returned, so a bind only creates the service and delivers the foreground
        // extras.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        initBaseService(intent);
        // Sticky restarts after the process is killed may pass a null intent, which
        // initBaseService ignores.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        EasyLog.debug(TAG, "BaseForegroundService onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        EasyLog.debug(TAG, "onTaskRemoved");
        // Ends the started state when the app's task is removed. Any clients still bound keep the
        // service alive until they unbind.
        stopSelf();
    }

    @Override
    public void onLowMemory() {
        EasyLog.info(TAG, "onLowMemory ");
    }

    @Override
    public void onTrimMemory(int level) {
        EasyLog.info(TAG, "onTrimMemory " + level);
    }
}
