/*
 * Runs screen mirroring as an Android service and debounces start requests for it. startMe gathers
 * requested sizes during a 500 ms window and schedules one task that uses the last size: with a
 * live MediaProjection it starts projection through MirrorHelper directly, otherwise it starts
 * this service in the foreground with the size in extras. onStartCommand then builds the
 * MediaProjection on Android 10 and later and starts projection. A broadcast receiver lets
 * notification actions start or stop mirroring and redraw the notification, and onDestroy stops
 * projection.
 */
package com.evrebex.maxhub.screensharesdk.mirror;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.evrebex.maxhub.screensharesdk.ScreenShare;
import com.evrebex.maxhub.screensharesdk.common.codec.CodecLimit;
import com.evrebex.maxhub.screensharesdk.common.codec.Resolution;
import com.evrebex.maxhub.screensharesdk.common.utils.AudioUtil;
import com.evrebex.maxhub.screensharesdk.common.utils.RLog;
import com.evrebex.maxhub.screensharesdk.common.utils.ThreadUtils;
import com.evrebex.maxhub.screensharesdk.mirror.audio.MirrorAudioManager;
import com.evrebex.maxhub.screensharesdk.notification.NotificationHelper;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class MirrorService extends Service {
    public static final String ACTION_SHOW_START_MIRROR_NOTIFICATION = "action_show_start_mirror_notification";
    public static final String ACTION_SHOW_STOP_MIRROR_NOTIFICATION = "action_show_stop_mirror_notification";
    private static final String TAG = "MirrorService";
    private static final String KEY_WIDTH = "key_width";
    private static final String KEY_HEIGHT = "key_height";
    /**
     * Debounce delay in milliseconds before the pending start task runs.
     */
    private static final int START_INTERVAL = 500;
    /**
     * Sizes requested in the current window; only the last entry is used.
     */
    private static CopyOnWriteArrayList<Resolution> requestResolutions = new CopyOnWriteArrayList<>();
    /**
     * Start of the current request window, compared against a one second limit in startMe.
     */
    private static long sStartTime = 0;
    /**
     * The single pending start task, set to null once it succeeds, fails or is cancelled.
     */
    private static ThreadUtils.Task sTask;
    public static final String SERVICE_NAME = "com.evrebex.maxhub.screensharesdk.mirror.MirrorService";
    private BroadcastReceiver mNotificationReceiver;
    private BroadcastReceiver mOrientationReceiver;
    /**
     * The task's onCancel then empties the request list.
     */
    public static void cancelTask() {
        if (sTask != null) {
            RLog.d(TAG, "cancelTask");
            sTask.cancel();
        }

    }

    public static void clearRequest() {
        if (requestResolutions.size() > 0)
            requestResolutions.clear();
    }

    private void dismissNotification() {
        NotificationHelper.getInstance(getApplicationContext()).dismissNotification();
    }

    /**
     * Registered only when notifications are enabled, as decided in onCreate.
     */
    private void initNotificationBroadcast() {
        mNotificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Log.d(TAG, "onReceive,action: " + action);

                if (TextUtils.isEmpty(action)) {
                    RLog.e(TAG, "Action is null");
                    return;
                }

                // Start and stop actions change mirroring through ScreenShare and then redraw the
                // notification, while the two show actions only redraw it; on Android 10 and later
                // the service itself is passed to NotificationHelper.
                if (action.equals("action_stop_mirror")) {
                    ScreenShare.getInstance().getScreenMirrorManager().stopMirror();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        NotificationHelper.getInstance(context).showMirroringNotification(MirrorService.this, false);
                    } else {
                        NotificationHelper.getInstance(context).showMirroringNotification(false);
                    }
                } else if (action.equals("action_start_mirror")) {
                    ScreenShare.getInstance().getScreenMirrorManager().startMirror();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        NotificationHelper.getInstance(context).showMirroringNotification(MirrorService.this, true);
                    } else {
                        NotificationHelper.getInstance(context).showMirroringNotification(true);
                    }
                } else if (action.equals(ACTION_SHOW_STOP_MIRROR_NOTIFICATION)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        NotificationHelper.getInstance(context).showMirroringNotification(MirrorService.this, false);
                    } else {
                        NotificationHelper.getInstance(context).showMirroringNotification(false);
                    }
                } else if (action.equals(ACTION_SHOW_START_MIRROR_NOTIFICATION)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        NotificationHelper.getInstance(context).showMirroringNotification(MirrorService.this, true);
                    } else {
                        NotificationHelper.getInstance(context).showMirroringNotification(true);
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("action_start_mirror");
        filter.addAction("action_stop_mirror");
        filter.addAction(ACTION_SHOW_STOP_MIRROR_NOTIFICATION);
        filter.addAction(ACTION_SHOW_START_MIRROR_NOTIFICATION);

        // From Android 13 the receiver is registered as not exported, so only broadcasts from this
        // app reach it, such as those from the two send methods below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mNotificationReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mNotificationReceiver, filter);
        }

    }

    /**
     * Builds a fresh task each time a window opens; all three outcome callbacks clear the list and
     * drop sTask so the next request starts clean.
     */
    private static void initTask(Context context) {
        sTask = new ThreadUtils.Task<Boolean>() {
            @Override
            public Boolean doInBackground() {
                boolean mediaProjectionExisted = MirrorHelper.getInstance().isMediaProjectionExisted();
                RLog.d(TAG, "doInBackground,MediaProjection exist status:" + mediaProjectionExisted);
                //取最后一次通知的分辨率
                Resolution r = requestResolutions.get(requestResolutions.size() - 1);
                //清空
                clearRequest();

                if (!ScreenShare.getInstance().getScreenMirrorManager().isMirroring()) {
                    RLog.e(TAG, "doInBackground, Now is not in the mirror");
                    return false;
                }

                // With a projection already held, projection starts at once; otherwise the service
                // is started in the foreground and onStartCommand reads KEY_WIDTH and KEY_HEIGHT
                // back.
                if (mediaProjectionExisted) {
                    //已有MediaProjection，直接开始投屏
                    MirrorHelper.getInstance().startProjection(r.getWidth(), r.getHeight());
                    MirrorService.sendStartMirrorNotificationBroadcast();
                } else {
                    Intent intent = new Intent(context, MirrorService.class);

                    intent.putExtra(KEY_WIDTH, r.getWidth());
                    intent.putExtra(KEY_HEIGHT, r.getHeight());
                    //启动前台服务，重新获取MediaProjection
                    context.startForegroundService(intent);
                }
                return true;
            }

            @Override
            public void onSuccess(Boolean result) {
                clearRequest();
                sTask = null;
            }

            @Override
            public void onCancel() {
                clearRequest();
                sTask = null;
            }

            @Override
            public void onFail(Throwable t) {
                clearRequest();
                sTask = null;
            }
        };
    }

    /**
     * 用于判断是否需要mute
     */
    private static boolean needMute() {
        ScreenShare instance = ScreenShare.getInstance();
        //在使能蓝牙的状态下,优先判断蓝牙
        if (instance.getConfig().isEnableBluetooth()) {
            // With Bluetooth enabled, muting also needs no Bluetooth device to be connected;
            // otherwise audio recording plus the mute setting are enough.
            if (MirrorAudioManager.isNeedRecordAudio() && instance.getConfig().IsMirrorMute() && !instance.getBtManager().isConnectedByCheckDevice()) {
                return true;
            }
        } else {
            if (MirrorAudioManager.isNeedRecordAudio() && instance.getConfig().IsMirrorMute()) {
                return true;
            }
        }
        return false;
    }

    public static void sendStartMirrorNotificationBroadcast() {
        // Sent only when notifications are enabled, since the receiver exists only then.
        if (ScreenShare.getInstance().getConfig().isShowNotification()) {
            Intent intent = new Intent();
            intent.setAction(ACTION_SHOW_START_MIRROR_NOTIFICATION);
            ScreenShare.getInstance().getContext().sendBroadcast(intent);
        }

    }

    public static void sendStopMirrorNotificationBroadcast() {
        if (ScreenShare.getInstance().getConfig().isShowNotification() && ScreenShare.getInstance().getContext() != null) {
            Intent intent = new Intent();
            intent.setAction(ACTION_SHOW_STOP_MIRROR_NOTIFICATION);
            ScreenShare.getInstance().getContext().sendBroadcast(intent);
        }
    }

    public static void startMe(Context context) {
        // The default size is the server size passed through CodecLimit.
        Resolution resolution = CodecLimit.getEncodeResolution(MirrorHelper.sServerWidth, MirrorHelper.sServerHeight);
        MirrorService.startMe(context, resolution.getWidth(), resolution.getHeight());
    }

    /**
     * 启动录屏服务，用于录屏
     *
     * @param context
     * @param width
     * @param height
     */
    public static synchronized void startMe(Context context, int width, int height) {
        try {
            RLog.d(TAG, "startMe,width: " + width + ", height: " + height + ",requestResolutions size: " +
                    requestResolutions.size() + ", currentTime: " + System.currentTimeMillis());
            // Media volume is set to zero only when above zero; nothing here restores it.
            if (needMute()) {
                RLog.d(TAG, "start to set volume 0");
                if (AudioUtil.getMediaVolume(context) > 0) {
                    RLog.d(TAG, "set volume to 0");
                    AudioUtil.setMediaVolume(context, 0);
                }
            }

            // A window older than one second that still holds requests is discarded; the list is
            // then empty, so this call opens a new window below.
            if (System.currentTimeMillis() - sStartTime > 1000 && requestResolutions.size() > 0) {
                requestResolutions.clear();
                sStartTime = System.currentTimeMillis();
            }

            // Example: request A at t=0 opens a window and schedules the task about 500 ms later;
            // request B at t=200 is only appended, so the task starts with B.
            if (requestResolutions.size() > 0) {
                requestResolutions.add(new Resolution(width, height));
            } else {
                //更新时间戳
                sStartTime = System.currentTimeMillis();
                //第一个启动的请求
                requestResolutions.add(new Resolution(width, height));
                initTask(context);
                ThreadUtils.executeByCachedWithDelay(sTask, START_INTERVAL, TimeUnit.MILLISECONDS, 1);
            }

        } catch (Throwable e) {
            throw e;
        }
    }

    public static void stopMe(Context context) {
        // Pending sizes are dropped before stopping; onDestroy then stops projection.
        clearRequest();
        context.stopService(new Intent(context, MirrorService.class));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void startProjection() {
        MirrorHelper.getInstance().startProjection();
    }

    private void startProjection(int width, int height) {
        MirrorHelper.getInstance().startProjection(width, height);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The receiver exists only when notifications are shown, which matches the null check
        // before unregistering in onDestroy.
        if (ScreenShare.getInstance().getConfig().isShowNotification()) {
            initNotificationBroadcast();
        }
    }

    @Override
    public void onDestroy() {
        // Notification, projection and receiver are released before the platform teardown.
        dismissNotification();
        stopProjection();
        if(mNotificationReceiver != null){
            unregisterReceiver(mNotificationReceiver);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int sdkVersion = Build.VERSION.SDK_INT;
        Context context = getApplicationContext();
        // The service may run before ScreenShare has a context, so the application context fills
        // in.
        if (ScreenShare.getInstance().getContext() == null) {
            ScreenShare.getInstance().setContext(context);
        }
        // Shown before projection starts and dismissed at the end when notifications are disabled.
        NotificationHelper.getInstance(context).showMirroringNotification(MirrorService.this, true);
        if (intent != null) {
            //android10.0及以上，直接在Service中创建MediaProjection
            if (sdkVersion >= Build.VERSION_CODES.Q) {
                // On Android 10 and later the MediaProjection is built here from the stored result
                // code and data, replacing any held one.
                MirrorHelper instance = MirrorHelper.getInstance();
                MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
                instance.setMediaProjection(mediaProjectionManager.getMediaProjection(instance.getResultCode(), instance.getResultData()));
            }
            // Used when the intent carries no size extras.
            Resolution resolution = CodecLimit.getEncodeResolution(MirrorHelper.sServerWidth, MirrorHelper.sServerHeight);
            startProjection(intent.getIntExtra(KEY_WIDTH, resolution.getWidth()), intent.getIntExtra(KEY_HEIGHT,
                    resolution.getHeight()));
        } else {
            // A null intent reuses the last size stored in MirrorHelper.
            startProjection();
        }

        if (!ScreenShare.getInstance().getConfig().isShowNotification()) {
            NotificationHelper.getInstance(context).dismissNotification();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void stopProjection() {
        clearRequest();
        MirrorHelper.getInstance().stopProjection();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // The service stops itself on task removal only when the configuration asks for it.
        if (ScreenShare.getInstance().getConfig().getIsKillServiceWhenTaskRemove()) {
            //清空通知栏
            dismissNotification();
            stopSelf();
        }
        super.onTaskRemoved(rootIntent);
    }
}
