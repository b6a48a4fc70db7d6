/*
 * Forwards selected status-bar notifications as JSON text over SinkChannels, using an anonymous
 * NotificationListenerService that registerAsSystemService attaches by reflection. A posted
 * notification must pass several filters: the alarm quiet period, isInvalidNotification, and a
 * repeated-code check for the log package. It is then stored in the static mStatusBarNotification
 * field, and only the alarm package and the two messaging packages are sent at once. After such a
 * send, a one-minute quiet period starts. A heads-up broadcast receiver resends the stored
 * notification when its id matches. buildNotificationContent records each content intent in a
 * static SparseArray so that jumpToTargetActivity can fire it later by id; init must run before
 * registerAsSystemService because both rely on mContext and mPackageManager.
 */
package com.vivo.castsdk.source.notification;

import com.vivo.castmodule.NotificationBadgeManager;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.vivo.castmodule.R;
import com.vivo.castmodule.SinkChannels;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.gson.NotificationContent;
import com.vivo.castsdk.sdk.common.settings.CastSettingManager;
import com.vivo.castsdk.sdk.common.utils.ImageUtils;
import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.easy.logger.EasyLog;

import java.lang.reflect.InvocationTargetException;

public class NotificationListenerServiceManager {

    /**
     * TAG
     */
    private static final String TAG = "NotificationListenerManager";

    /**
     * ALARM_PACKAGE_NAME
     */
    private final String ALARM_PACKAGE_NAME = "com.android.BBKClock";

    /**
     * MM_PACKAGE_NAME
     */
    private final String MM_PACKAGE_NAME = "com.tencent.mm";

    /**
     * QQ_PACKAGE_NAME
     */
    private final String QQ_PACKAGE_NAME = "com.tencent.mobileqq";

    /**
     * BBK_LOG_PACKAGE_NAME
     */
    private final String BBK_LOG_PACKAGE_NAME = "com.android.bbklog";

    /**
     * ACTION_HEADSUP_NOTIFICATION
     */
    private final String ACTION_HEADSUP_NOTIFICATION = "vivo.intent.action.headsup_notification";
    /**
     * mContext
     */
    private Context mContext;

    /**
     * mNotificationListenerService
     */
    private final NotificationListenerService mNotificationListenerService;

    /**
     * mHasRegisterAsSystemService
     */
    private volatile boolean mHasRegisterAsSystemService = false;

    /**
     * mStatusBarNotification
     */
    private static StatusBarNotification mStatusBarNotification;

    /**
     * mSystemUiBroadcastReceiver
     */
    private SystemUiBroadcastReceiver mSystemUiBroadcastReceiver;

    /**
     * mBbkLogExtractionCode
     */
    private String mBbkLogExtractionCode = "";

    /**
     * APP_LIST_CONTENT_URI
     */
    public static final Uri APP_LIST_CONTENT_URI =
            Uri.parse("content://com.vivo.settings.secretprovider/software_lock_app_list");

    /**
     * mPendingIntents
     */
    private static final SparseArray<PendingIntent> mPendingIntents = new SparseArray<>();

    /**
     * GSON GSON
     */
    private static final Gson GSON = new Gson();
    /**
     * mIcon
     */
    private static volatile Icon mIcon;
    /**
     * mPackageManager
     */
    private PackageManager mPackageManager;

    /**
     * mShowAlarm
     */
    private boolean mShowAlarm = true;

    /**
     * mHandler
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * mSetShowAlarmRunnable
     */
    private final Runnable mSetShowAlarmRunnable = new Runnable() {
        @Override
        public void run() {
            // Ends the quiet period started in onNotificationPosted; mHandler runs it on the main
            // looper 60000 ms after it is posted.
            mShowAlarm = true;
        }
    };

    /**
     * SystemUiBroadcastReceiver
     */
    private final class SystemUiBroadcastReceiver extends BroadcastReceiver {
        /**
         * Handles the heads-up broadcast registered in registerAsSystemService. The notification
         * id defaults to 0 when the extra is absent. Outside the quiet period, the stored
         * notification is resent if the id matches. Any exception, including one from the settings
         * callback, is caught and logged here.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String packageName = intent.getStringExtra("package");
                int notificationId = intent.getIntExtra("notification_id", 0);
                EasyLog.a(TAG, "onReceive : packageName: " + packageName + ", notificationId: " + notificationId);
                if (mShowAlarm) {
                    sendNotifyMsgToLink(packageName, notificationId);
                }
            } catch (Exception e) {
                EasyLog.a(TAG, "onReceive: e " + e);
            }
        }
    }

    /**
     * NotificationListenerServiceManager
     */
    public NotificationListenerServiceManager() {
        // Built once per manager, the listener receives callbacks only after
        // registerAsSystemService attaches it. Its callbacks share mShowAlarm,
        // mStatusBarNotification and mPendingIntents with the broadcast receiver and the static
        // helpers.
        mNotificationListenerService = new NotificationListenerService() {

            @Override
            public void onNotificationPosted(StatusBarNotification statusBarNotification) {
                super.onNotificationPosted(statusBarNotification);
                Notification notification = statusBarNotification.getNotification();
                String packageName = statusBarNotification.getPackageName();
                EasyLog.a(TAG, "notification posted, package name : " + packageName);
                EasyLog.a(TAG, "mShowAlarm : " + mShowAlarm);
                // During the quiet period, alarm-package posts are dropped before any other check;
                // posts from other packages continue through the filters.
                if (!mShowAlarm && ALARM_PACKAGE_NAME.equals(packageName)) {
                    return;
                }
                // Ongoing notifications and those with a null title or text are discarded. The
                // alarm package bypasses this check, so its content may be null below.
                if (isInvalidNotification(statusBarNotification)) {
                    return;
                }
                String content = notification.extras.getString(Notification.EXTRA_TEXT);
                // For the log package the text is non-null here, because isInvalidNotification
                // rejected null text for it. A post whose extraction code equals the previous one
                // is dropped.
                if (BBK_LOG_PACKAGE_NAME.equals(packageName)) {
                    if (isRepeatedBbkLogNotification(content)) {
                        return;
                    }
                }
                // Stored before the package check, so every post that passed the filters,
                // forwarded or not, becomes the candidate a later heads-up broadcast can resend.
                mStatusBarNotification = statusBarNotification;
                // Only these three packages are forwarded immediately. The send runs on a
                // background thread, and the quiet period then starts: mShowAlarm goes false and a
                // reset is queued for one minute later.
                if (ALARM_PACKAGE_NAME.equals(statusBarNotification.getPackageName())
                        || MM_PACKAGE_NAME.equals(statusBarNotification.getPackageName())
                        || QQ_PACKAGE_NAME.equals(statusBarNotification.getPackageName())) {
                    EasyLog.a(TAG, "onReceive : alarm sendNotificationToPc");
                    ThreadPoolUtils.postOnBackgroundThread(() -> {
                        sendReceivedNotification(statusBarNotification);
                    });
                    mShowAlarm = false;
                    // postDelayed queues a new reset on each forwarded post; resets queued earlier
                    // are not removed.
                    mHandler.postDelayed(mSetShowAlarmRunnable, 60000);
                }
                // Runs for every post that passed the filters, whether or not it was forwarded.
                CastSettingManager.getInstance().setIsLinkOpen(false);
            }

            @Override
            public void onNotificationRemoved(StatusBarNotification statusBarNotification) {
                super.onNotificationRemoved(statusBarNotification);
                // Removal uses the same validity filter, so a removal is reported only for
                // notifications that meet the posting rules.
                if (isInvalidNotification(statusBarNotification)) {
                    return;
                }
                int notificationId = statusBarNotification.getId();
                // The removal event is sent off the main thread. The stored intent keyed by the
                // notification id is then dropped; SparseArray.remove does nothing when the key is
                // absent.
                ThreadPoolUtils.postOnBackgroundThread(() -> {
                    sendRemovedNotification(statusBarNotification);
                });

                if (statusBarNotification.getNotification().contentIntent != null && mPendingIntents != null) {
                    mPendingIntents.remove(notificationId);
                    EasyLog.a(TAG, "notificationId: " + notificationId
                            + ", mPendingIntents.length: " + mPendingIntents.size());
                }
            }

            /**
             * Send received notification
             *
             * @param statusBarNotification statusBarNotification
             */
            private void sendReceivedNotification(StatusBarNotification statusBarNotification) {
                // The event string is prepended directly to the JSON, so the receiving side sees
                // this prefix immediately followed by the object.
                sendNotification("NOTIFY_RECEIVED_NOTIFICATION:", statusBarNotification);
            }

            /**
             * Send removed notification
             *
             * @param statusBarNotification statusBarNotification
             */
            private void sendRemovedNotification(StatusBarNotification statusBarNotification) {
                sendNotification("NOTIFY_REMOVE_NOTIFICATION", statusBarNotification);
            }
        };
    }

    /**
     * Notification last receivedNotification
     */
    private void resendLastNotification() {
        // Reuses the received-event prefix for the last stored notification. sendNotifyMsgToLink
        // has already checked that it is non-null and matches the broadcast id before scheduling
        // this.
        sendNotification("NOTIFY_RECEIVED_NOTIFICATION:", mStatusBarNotification);
    }

    /**
     * buildNotificationContent
     *
     * @param statusBarNotification statusBarNotification
     * @return NotificationContent
     */
    private NotificationContent buildNotificationContent(StatusBarNotification statusBarNotification) {
        // Besides building the payload, this stores the content intent in mPendingIntents and
        // overwrites the static mIcon. Each call therefore changes what jumpToTargetActivity and
        // getNotificationIcon return.
        Notification notification = statusBarNotification.getNotification();
        String packageName = statusBarNotification.getPackageName();
        String content = notification.extras.getString(Notification.EXTRA_TEXT);
        // This key also becomes pendingIntentId. For example, notification id 5 posted by uid
        // 10123 is stored under 10123 on API 29 and above, and under 5 below it.
        int sbnId = statusBarNotification.getId();
        // On Android Q and above the pending intent is keyed by the app uid
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            sbnId = statusBarNotification.getUid();
        }
        // A later put with the same key replaces the earlier intent, so on Q and above only the
        // newest intent per uid is kept.
        if (notification.contentIntent != null && mPendingIntents != null) {
            EasyLog.a(TAG, "sbn.getId : " + sbnId);
            mPendingIntents.put(sbnId, notification.contentIntent);
            EasyLog.a(TAG, "hashcode" + notification.contentIntent.hashCode()
                    + ", mPendingIntents.length: " + mPendingIntents.size());
        }
        PackageInfo pi = null;
        try {
            // If the package is not found, pi stays null and appName stays an empty string.
            pi = mPackageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            EasyLog.d(TAG, "buildNotificationContent: e " + e);
        }
        String appName = "";
        if (pi != null) {
            appName = pi.applicationInfo.loadLabel(mPackageManager).toString();
            EasyLog.a(TAG, appName);
        }
        NotificationContent notificationContent = new NotificationContent();
        notificationContent.setPackageName(packageName);
        notificationContent.setAppIcon(ImageUtils.getAppIconByteArray(CastContextProvider.getInstance().getContext(), packageName));
        notificationContent.setAppName(appName);
        notificationContent.setContent(content);
        String title = notification.extras.getString(Notification.EXTRA_TITLE);
        // The app name is used as the title when the title is missing or empty.
        if (title != null && !"".equals(title)) {
            notificationContent.setTitle(title);
        } else {
            notificationContent.setTitle(appName);
        }
        // For a package in the software-lock list, the title becomes the app name and the text is
        // replaced by a generic string resource, so the message body is not sent.
        if (isInAppSoftwareLock(mContext, packageName)) {
            EasyLog.a(TAG, packageName + " has been locked!");
            notificationContent.setTitle(appName);
            notificationContent.setContent(mContext.getString(R.string.new_notification));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mIcon = notification.getSmallIcon();
            }
        }
        notificationContent.setPendingIntentId(sbnId);
        // Runs after the lock branch. On API 23 and above, mIcon ends as the large icon, or as the
        // small icon when there is no large icon; below API 23 mIcon is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mIcon = notification.getLargeIcon();
            if (mIcon == null) {
                mIcon = notification.getSmallIcon();
            }
        }
        return notificationContent;
    }

    /**
     * Singleton
     *
     * @return NotificationListenerServiceManager
     */
    public static NotificationListenerServiceManager getInstance() {
        // The holder class is initialised on first access, and JVM class initialisation makes this
        // lazy creation thread-safe.
        return Instance.notificationListenerServiceManager;
    }

    /**
     * getNotificationIcon
     *
     * @param pkg pkg
     * @return Icon
     */
    public static Icon getNotificationIcon(String pkg) {
        // Returns the icon set by the most recent buildNotificationContent call; the argument does
        // not affect the result.
        return mIcon;
    }

    /**
     * isInAppSoftwareLock
     *
     * @param context context
     * @param packageName packageName
     * @return isInAppSoftwareLock
     */
    public static boolean isInAppSoftwareLock(Context context, String packageName) {
        EasyLog.a(TAG, "check is in app software lock: " + packageName);
        // A null or empty package name is reported as not locked, without querying the provider.
        if (TextUtils.isEmpty(packageName)) {
            EasyLog.d(TAG, "packageName is null");
            return false;
        }
        // Queries the provider for rows with locked = 1 and scans them for an exact package-name
        // match. Try-with-resources closes the cursor on every path, including the early return.
        try (Cursor cursor = context.getContentResolver()
                .query(APP_LIST_CONTENT_URI, null, "locked = ?", new String[]{"1"}, null)) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String originPackageName = cursor.getString(cursor.getColumnIndex("packagename"));
                    EasyLog.a(TAG, packageName);
                    if (packageName.equals(originPackageName)) {
                        EasyLog.a(TAG, "isInAppSoftwareLock");
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while querying or reading, such as an unavailable provider, is logged
            // and reported as not locked.
            EasyLog.d(TAG, "isInAppSoftwareLock: e " + e);
        }
        return false;
    }

    /**
     * event isInvalidNotification
     */
    private boolean isInvalidNotification(StatusBarNotification statusBarNotification) {
        EasyLog.a(TAG, "isOngoing: " + statusBarNotification.isOngoing());
        // Alarm-package notifications always count as valid, even when ongoing or without text.
        if (ALARM_PACKAGE_NAME.equals(statusBarNotification.getPackageName())) {
            return false;
        }
        String invalidReason = null;
        // Checks run in order: ongoing, then a null title, then null text, and the first failure
        // is logged as the reason. An empty title or text passes, because only null is rejected.
        if (statusBarNotification.isOngoing()) {
            invalidReason = "isOngoing notification";
        } else {
            Notification notification = statusBarNotification.getNotification();
            String title = notification.extras.getString(Notification.EXTRA_TITLE);
            if (title == null) {
                invalidReason = "title == null";
            } else {
                String content = notification.extras.getString(Notification.EXTRA_TEXT);
                if (content == null) {
                    invalidReason = "content == null";
                } else {
                    EasyLog.a(TAG, "title : " + title + ", content : " + content);
                    return false;
                }
            }
        }
        EasyLog.a(TAG, invalidReason);
        return true;
    }

    /**
     * isRepeatedBbkLogNotification
     *
     * @param content content
     * @return true or false
     */
    private boolean isRepeatedBbkLogNotification(String content) {
        EasyLog.a(TAG, "mBbkLogExtractionCode : " + mBbkLogExtractionCode);
        // Takes everything after the last colon as the code. For example, "code:AB12" yields
        // "AB12". With no colon, lastIndexOf gives -1, so the whole text is used.
        String extractionCode = content.substring(content.lastIndexOf(":") + 1);
        EasyLog.a(TAG, "bbklog extractionCode : " + extractionCode);
        // Only the most recent code is remembered, so posts with codes A, B, A all pass, while A,
        // A drops the second.
        if (mBbkLogExtractionCode.equals(extractionCode)) {
            return true;
        } else {
            mBbkLogExtractionCode = extractionCode;
            return false;
        }
    }

    /**
     * jumpToTargetActivity
     */
    public static void jumpToTargetActivity(int id) {
        // The id must be the pendingIntentId from the payload: the uid on Q and above, the
        // notification id below. A cancelled intent is logged and the call returns.
        final String tag = "jumpToTargetActivity";
        EasyLog.a(TAG, tag + ", id: " + id);
        String str = tag + " mPendingIntents is null";
        if (mPendingIntents != null) {
            PendingIntent pi = mPendingIntents.get(id);
            str = "pending intent is null";
            if (pi != null) {
                EasyLog.a(TAG, tag + ", pending intent: " + pi.toString());
                try {
                    // On API 34 and above, the send uses the SDK context and an options bundle
                    // with the background-activity flag set; older releases use the plain send.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        Bundle opts = new Bundle();
                        opts.putBoolean("android.pendingIntent.backgroundActivityAllowedByPermission", true);
                        pi.send(CastContextProvider.getInstance().getContext(),
                                0, null, null, null, null, opts);
                    } else {
                        pi.send();
                    }
                    return;
                } catch (PendingIntent.CanceledException e) {
                    EasyLog.d(TAG, "Fail to start activity through pending intent");
                    return;
                }
            }
        }
        // Reached only when no intent is stored for the id; str records which case applied.
        EasyLog.a(TAG, str);
    }

    /**
     * Event sendNotification
     *
     * @param event                 event
     * @param statusBarNotification statusBarNotification
     */
    @SuppressLint("NewApi")
    private void sendNotification(String event, StatusBarNotification statusBarNotification) {
        // This call records the content intent and icon even when the send below is skipped.
        buildNotificationContent(statusBarNotification);
        int appUid = UserHandlerReflection.getAppUid(mContext, statusBarNotification.getPackageName(), false);
        // Nothing is sent if a running non-clone process of the package has the notification's
        // uid. When no such process runs, getAppUid gives 0 and any nonzero uid passes.
        if (appUid == statusBarNotification.getUid()) {
            return;
        }
        int doubleAppUserId = UserHandlerReflection.getCloneAppUserId(CastContextProvider.getInstance().getContext());
        // With no clone user, every call sends. With a clone user, a send happens only while
        // NotificationBadgeManager is unregistered, and that same call registers its receivers.
        // Later calls in this branch send nothing until isRegistered returns false again.
        if (doubleAppUserId == UserHandlerReflection.USER_NULL) {
            SinkChannels.sendText(event + GSON.toJson(buildNotificationContent(statusBarNotification)));
        } else if (!NotificationBadgeManager.isRegistered()) {
            SinkChannels.sendText(event + GSON.toJson(buildNotificationContent(statusBarNotification)));
            NotificationBadgeManager.getInstance().registerReceivers(CastContextProvider.getInstance().getContext());
        }
    }

    /**
     * sendNotifyMsgToLink
     */
    private void sendNotifyMsgToLink(String packageName, int notificationId) {
        // Resends only when the broadcast's id matches the stored notification's id; the package
        // name is not compared with the stored one.
        if (mStatusBarNotification == null || mStatusBarNotification.getId() != notificationId) {
            String logMsg = "onReceive : ";
            if (mStatusBarNotification == null) {
                logMsg += "mStatusBarNotification is null";
            } else {
                logMsg += "mStatusBarNotificationId: " + mStatusBarNotification.getId();
            }
            EasyLog.a(TAG, logMsg);
            return;
        }
        EasyLog.a(TAG, "onReceive : sendNotificationToPc");
        // mSettingCallback is used directly, so it must be set before heads-up broadcasts arrive;
        // if it is not, onReceive catches the resulting exception.
        if (CastSettingManager.getInstance().mSettingCallback.isMessageRelayOpen(packageName)) {
            ThreadPoolUtils.postOnBackgroundThread(() -> {
                resendLastNotification();
            });
        } else {
            EasyLog.a(TAG, "onReceive : sendNotificationToPc");
        }
    }

    /**
     * init
     *
     * @param context Context
     */
    public void init(Context context) {
        // Must run before registerAsSystemService, which needs mContext. The application context
        // is kept because the manager is a process-wide singleton.
        mContext = context.getApplicationContext();
        mPackageManager = context.getPackageManager();
    }

    /**
     * register AsSystemService
     */
    public void registerAsSystemService() {
        if (!mHasRegisterAsSystemService) {
            try {
                // The flag is set before the reflective call. A failed registration still counts
                // as registered, and the heads-up receiver is registered anyway; repeat calls do
                // nothing.
                mHasRegisterAsSystemService = true;
                EasyLog.a(TAG, "registerAsSystemService: ");
                // The hidden framework method is invoked on the anonymous listener with the
                // application context and a component named after this class.
                Class<?> nlsCl = Class.forName("android.service.notification.NotificationListenerService");
                // -1 registers the listener for all users
                nlsCl.getMethod("registerAsSystemService", Context.class, ComponentName.class, int.class)
                        .invoke(mNotificationListenerService, mContext,
                                new ComponentName(mContext, NotificationListenerServiceManager.class), -1);
                EasyLog.a(TAG, "mHasRegisterAsSystemService : " + mHasRegisterAsSystemService + android.os.Process.myPid());
            } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                EasyLog.e(TAG, "failed to call registerAsSystemService", e);
            }

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_HEADSUP_NOTIFICATION);
            mSystemUiBroadcastReceiver = new SystemUiBroadcastReceiver();
            mContext.registerReceiver(mSystemUiBroadcastReceiver, intentFilter);
        }
    }

    /**
     * unregister AsSystemService
     */
    public void unregisterAsSystemService() {
        EasyLog.a(TAG, "mHasRegisterAsSystemService: " + mHasRegisterAsSystemService);
        // Acts only after a register call. The receiver is unregistered and the static intent map
        // is cleared even if the reflective unregister fails, in which case the flag stays true.
        if (mHasRegisterAsSystemService) {
            try {
                EasyLog.a(TAG, "unregisterAsSystemService: ");
                Class<?> nlsCl = Class.forName("android.service.notification.NotificationListenerService");
                nlsCl.getMethod("unregisterAsSystemService").invoke(mNotificationListenerService);
                mHasRegisterAsSystemService = false;
            } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                EasyLog.d(TAG, "failed to call unregisterAsSystemService");
            }
            mContext.unregisterReceiver(mSystemUiBroadcastReceiver);
            mPendingIntents.clear();
        }
    }

    /**
     * Singleton
     */
    private static final class Instance {
        /**
         * Created when the holder is first touched by getInstance.
         */
        private static final NotificationListenerServiceManager notificationListenerServiceManager
                = new NotificationListenerServiceManager();
    }
}
