/*
 * Relays phone notifications as JSON text over SinkChannels, and later opens a relayed
 * notification's content intent on request. A NotificationListenerService instance is bound by
 * reflection through the hidden registerAsSystemService call, and a broadcast receiver listens for
 * the heads-up action; init must run before register, because both use the stored context. A
 * posted notification that passes the filters becomes lastNotification. For three fixed packages
 * it is handed to sendNotification at once, which starts a 60-second window during which clock
 * notifications and heads-up relays are ignored. Other notifications are resent only when a
 * heads-up broadcast names their id. Building the payload stores each content intent in a static
 * SparseArray under the same key that is sent as pendingIntentId, and jumpToTargetActivity looks
 * that key up later.
 */
package com.vivo.castmodule;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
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
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.gson.NotificationContent;
import com.vivo.castsdk.sdk.common.settings.CastSettingManager;
import com.vivo.castsdk.sdk.common.utils.ImageUtils;
import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.easy.logger.EasyLog;

import java.lang.reflect.InvocationTargetException;

public class NotificationListenerManager {
    private static final String TAG = "NotificationListenerManager";
    /**
     * Content provider read by isAppLocked; each row with locked = 1 names a package in its
     * packagename column.
     */
    public static final Uri softwareLockUri = Uri.parse("content://com.vivo.settings.secretprovider/software_lock_app_list");
    /**
     * Maps a notification key (the id, or the uid on API 29 and later) to its contentIntent.
     * buildNotificationContent fills it, each removal deletes one entry by sbn.getId(), unregister
     * empties it, and jumpToTargetActivity reads it.
     */
    private static final SparseArray pendingIntents = new SparseArray();
    private static final Gson gson = new Gson();
    /**
     * The latest posted notification that got past every filter; relayNotificationById matches
     * heads-up broadcasts against it and resendLastNotification sends it again.
     */
    private static StatusBarNotification lastNotification = null;
    private static volatile Icon lastIcon = null;
    private final String alarmPackage = "com.android.BBKClock";
    private final String wechatPackage = "com.tencent.mm";
    private final String qqPackage = "com.tencent.mobileqq";
    private final String bbkLogPackage = "com.android.bbklog";
    private final String headsUpAction = "vivo.intent.action.headsup_notification";
    /**
     * Its callbacks arrive only after register has bound this instance through the hidden
     * system-service call.
     */
    private final NotificationListenerService listener = new NotificationListenerService() {
        public void onNotificationPosted(StatusBarNotification sbn) {
            super.onNotificationPosted(sbn);
            Notification notification = sbn.getNotification();
            String packageName = sbn.getPackageName();
            EasyLog.debug(TAG, "notification posted, package name : " + packageName);
            EasyLog.debug(TAG, "mShowAlarm : " + NotificationListenerManager.this.showAlarm);
            // While showAlarm is false, clock notifications are dropped here; notifications from
            // every other package go on to the filters.
            if (NotificationListenerManager.this.showAlarm || !"com.android.BBKClock".equals(packageName)) {
                if (NotificationListenerManager.this.shouldSkipNotification(sbn)) {
                    return;
                }
                // For any package other than the clock, content is non-null at this point because
                // shouldSkipNotification returned false, and isDuplicateExtractionCode relies on
                // that.
                String content = notification.extras.getString(Notification.EXTRA_TEXT);
                // For the bbklog package, a notification whose trailing code equals the previous
                // one is dropped completely and does not replace lastNotification.
                if (!"com.android.bbklog".equals(packageName) || !NotificationListenerManager.this.isDuplicateExtractionCode(content)) {
                    NotificationListenerManager.lastNotification = sbn;
                    // Only these three packages are sent immediately; every other package is only
                    // stored in lastNotification until a matching heads-up broadcast arrives.
                    if ("com.android.BBKClock".equals(sbn.getPackageName()) || "com.tencent.mm".equals(sbn.getPackageName()) || "com.tencent.mobileqq".equals(sbn.getPackageName())) {
                        EasyLog.debug(TAG, "onReceive : alarm sendNotificationToPc");
                        ThreadPoolUtils.postOnBackgroundThread(() -> {
                            notifyReceived(sbn);
                        });
                        NotificationListenerManager.this.showAlarm = false;
                        // Starts a 60000 ms window. During it, clock posts are ignored by the
                        // check above and HeadsUpReceiver relays nothing, until
                        // resetShowAlarmRunnable sets showAlarm back to true on the main thread.
                        NotificationListenerManager.this.handler.postDelayed(NotificationListenerManager.this.resetShowAlarmRunnable, 60000L);
                    }
                    // Runs for every notification that passed the duplicate check, whether or not
                    // it was sent.
                    CastSettingManager.getInstance().setIsLinkOpen(false);
                }
            }
        }

        public void onNotificationRemoved(StatusBarNotification sbn) {
            super.onNotificationRemoved(sbn);
            // Uses the same filter as posting, so a removal is reported only for a notification
            // that would have qualified when posted.
            if (NotificationListenerManager.this.shouldSkipNotification(sbn)) {
                return;
            }
            int id = sbn.getId();
            ThreadPoolUtils.postOnBackgroundThread(() -> {
                notifyRemoved(sbn);
            });
            if (sbn.getNotification().contentIntent == null || NotificationListenerManager.pendingIntents == null) {
                return;
            }
            NotificationListenerManager.pendingIntents.remove(id);
            EasyLog.debug(TAG, "notificationId: " + id + ", mPendingIntents.length: " + NotificationListenerManager.pendingIntents.size());
        }

        private void notifyReceived(StatusBarNotification sbn) {
            NotificationListenerManager.this.sendNotification("NOTIFY_RECEIVED_NOTIFICATION:", sbn);
        }

        private void notifyRemoved(StatusBarNotification sbn) {
            NotificationListenerManager.this.sendNotification("NOTIFY_REMOVE_NOTIFICATION", sbn);
        }
    };
    private PackageManager packageManager;
    private Context context;
    private boolean registeredAsSystemService = false;
    private String extractionCode = "";
    private boolean showAlarm = true;
    private HeadsUpReceiver headsUpReceiver;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Posted through the main-looper handler; it only re-enables showAlarm and does not cancel
     * other pending posts.
     */
    private final Runnable resetShowAlarmRunnable = new Runnable() {
        @Override
        public void run() {
            showAlarm = true;
        }
    };

    /**
     * The nested holder class is initialized on the first getInstance call, so the JVM builds the
     * single instance lazily and only once.
     */
    private abstract static class SingletonHolder {
        private static final NotificationListenerManager INSTANCE = new NotificationListenerManager();
    }

    public static NotificationListenerManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Keeps the application context, which register, isAppLocked and the locked-app string lookup
     * all use later.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        this.packageManager = context.getPackageManager();
    }

    /**
     * Calls the hidden registerAsSystemService(Context, ComponentName, int) by reflection, passing
     * -1 as the int. A reflection failure is only logged and the heads-up receiver is still
     * registered. A second call returns early once the flag is set.
     */
    public void register() {
        if (this.registeredAsSystemService) {
            return;
        }
        try {
            this.registeredAsSystemService = true;
            EasyLog.debug(TAG, "registerAsSystemService: ");
            Class.forName("android.service.notification.NotificationListenerService").getMethod("registerAsSystemService", Context.class, ComponentName.class, Integer.TYPE).invoke(this.listener, this.context, new ComponentName(this.context, NotificationListenerManager.class), -1);
            EasyLog.debug(TAG, "mHasRegisterAsSystemService : " + this.registeredAsSystemService + android.os.Process.myPid());
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            EasyLog.error(TAG, "failed to call registerAsSystemService", e);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(this.headsUpAction);
        this.headsUpReceiver = new HeadsUpReceiver();
        // On API 34 and later the receiver is registered through the overload that takes a flags
        // argument, here 4.
        if (Build.VERSION.SDK_INT >= 34) {
            this.context.registerReceiver(this.headsUpReceiver, intentFilter, 4);
        } else {
            this.context.registerReceiver(this.headsUpReceiver, intentFilter);
        }
    }

    /**
     * Does nothing unless register set the flag. The flag is cleared only when the reflective
     * unregister succeeds, but the receiver is unregistered and pendingIntents is cleared either
     * way.
     */
    public void unregister() {
        EasyLog.debug(TAG, "mHasRegisterAsSystemService: " + this.registeredAsSystemService);
        if (!this.registeredAsSystemService) {
            return;
        }
        try {
            EasyLog.debug(TAG, "unregisterAsSystemService: ");
            Class.forName("android.service.notification.NotificationListenerService").getMethod("unregisterAsSystemService", new Class[0]).invoke(this.listener, new Object[0]);
            this.registeredAsSystemService = false;
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            EasyLog.warn(TAG, "failed to call unregisterAsSystemService");
        }
        this.context.unregisterReceiver(this.headsUpReceiver);
        pendingIntents.clear();
    }

    /**
     * Sends lastNotification again as a "received" message; it runs on a background thread from
     * relayNotificationById.
     */
    private void resendLastNotification() {
        sendNotification("NOTIFY_RECEIVED_NOTIFICATION:", lastNotification);
    }

    /**
     * Builds the JSON payload and, as side effects, records the content intent and lastIcon. The
     * key stored in pendingIntents and sent as pendingIntentId is the same value, so a later
     * jumpToTargetActivity with that number finds the intent.
     */
    private NotificationContent buildNotificationContent(StatusBarNotification sbn) {
        String title;
        Notification notification = sbn.getNotification();
        String packageName = sbn.getPackageName();
        String content = notification.extras.getString(Notification.EXTRA_TEXT);
        int id = sbn.getId();
        // On API 29 and later the key becomes the posting app's uid instead of the notification
        // id.
        if (Build.VERSION.SDK_INT >= 29) {
            id = sbn.getUid();
        }
        if (notification.contentIntent != null && pendingIntents != null) {
            EasyLog.debug(TAG, "sbn.getId : " + id);
            pendingIntents.put(id, notification.contentIntent);
            EasyLog.debug(TAG, "hashcode" + notification.contentIntent.hashCode() + ", mPendingIntents.length: " + pendingIntents.size());
        }
        PackageInfo packageInfo = null;
        try {
            packageInfo = this.packageManager.getPackageInfo(packageName, 1);
        } catch (PackageManager.NameNotFoundException e) {
            EasyLog.warn(TAG, "buildNotificationContent: e " + e);
        }
        String appName = "";
        // If the package cannot be found, appName stays empty and the title fallback below also
        // yields an empty string.
        if (packageInfo != null) {
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            appName = applicationInfo.loadLabel(this.packageManager).toString();
            EasyLog.debug(TAG, appName);
        }
        NotificationContent notificationContent = new NotificationContent();
        notificationContent.setPackageName(packageName);
        notificationContent.setAppIcon(ImageUtils.getAppIconByteArray(CastContextProvider.getInstance().getContext(), packageName));
        notificationContent.setAppName(appName);
        notificationContent.setContent(content);
        String title2 = notification.extras.getString(Notification.EXTRA_TITLE);
        // A null or empty title falls back to the app label.
        if (title2 == null || "".equals(title2)) {
            notificationContent.setTitle(appName);
        } else {
            notificationContent.setTitle(title2);
        }
        // For a package listed in the software-lock provider, the title becomes the app name and
        // the text is replaced by the localized new_notification string, so the real text is not
        // sent.
        if (isAppLocked(this.context, packageName)) {
            EasyLog.debug(TAG, packageName + " has been locked!");
            notificationContent.setTitle(appName);
            notificationContent.setContent(this.context.getString(R.string.new_notification));
            lastIcon = notification.getSmallIcon();
        }
        notificationContent.setPendingIntentId(id);
        // Prefers the large icon and uses the small icon only when the large icon is null.
        lastIcon = notification.getLargeIcon();
        if (lastIcon == null) {
            lastIcon = notification.getSmallIcon();
        }
        return notificationContent;
    }

    /**
     * Scans every locked row for an exact packagename match. An empty name, a null cursor, no
     * match or any exception during the query all give false. try-with-resources closes the cursor
     * on every path.
     */
    public static boolean isAppLocked(Context context, String packageName) {
        EasyLog.debug(TAG, "check is in app software lock: " + packageName);
        if (TextUtils.isEmpty(packageName)) {
            EasyLog.warn(TAG, "packageName is null");
            return false;
        }
        try (Cursor cursor = context.getContentResolver().query(softwareLockUri, null, "locked = ?", new String[]{"1"}, null)) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String string = cursor.getString(cursor.getColumnIndex("packagename"));
                    EasyLog.debug(TAG, packageName);
                    if (packageName.equals(string)) {
                        EasyLog.debug(TAG, "isInAppSoftwareLock");
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            EasyLog.warn(TAG, "isInAppSoftwareLock: e " + e);
            return false;
        }
    }

    /**
     * Takes the text after the last ':' and compares it with the code kept from the previous call,
     * then keeps the new one. For example, "code:4821" followed by "retry:4821" reports a
     * duplicate the second time. Text without ':' gives lastIndexOf -1, so substring(0) compares
     * the whole string.
     */
    private boolean isDuplicateExtractionCode(String content) {
        EasyLog.debug(TAG, "mBbkLogExtractionCode : " + this.extractionCode);
        int indexOfSymbol = content.lastIndexOf(":");
        String str = content.substring(indexOfSymbol + 1);
        EasyLog.debug(TAG, "bbklog extractionCode : " + str);
        if (this.extractionCode.equals(str)) {
            return true;
        }
        this.extractionCode = str;
        return false;
    }

    /**
     * Fires the content intent stored under the key sent with the notification; a missing entry or
     * a cancelled intent is only logged.
     */
    public static void jumpToTargetActivity(int notificationId) {
        EasyLog.debug(TAG, "jumpToTargetActivity, id: " + notificationId);
        SparseArray sparseArray = pendingIntents;
        if (sparseArray != null) {
            PendingIntent pendingIntent = (PendingIntent) sparseArray.get(notificationId);
            if (pendingIntent != null) {
                EasyLog.debug(TAG, "jumpToTargetActivity, pending intent: " + pendingIntent.toString());
                try {
                    if (Build.VERSION.SDK_INT >= 34) {
                        Bundle options = new Bundle();
                        // On API 34 and later the intent is sent with an options Bundle carrying
                        // this flag set to true, using the cast context as the sending context.
                        options.putBoolean("android.pendingIntent.backgroundActivityAllowedByPermission", true);
                        pendingIntent.send(CastContextProvider.getInstance().getContext(), 0, null, null, null, null, options);
                        return;
                    }
                    pendingIntent.send();
                    return;
                } catch (PendingIntent.CanceledException e) {
                    EasyLog.warn(TAG, "Fail to start activity through pending intent");
                    return;
                }
            }
            EasyLog.debug(TAG, "pending intent is null");
            return;
        }
        EasyLog.debug(TAG, "jumpToTargetActivity mPendingIntents is null");
    }

    /**
     * Rebuilds the payload for the actual send. Nothing is sent when
     * UserHandleUtils.getUidForPackage returns the same uid the notification carries.
     */
    private void sendNotification(String method, StatusBarNotification sbn) {
        // This first call's result is discarded; it has already updated pendingIntents and
        // lastIcon before the uid check.
        buildNotificationContent(sbn);
        int originUidForPackage = UserHandleUtils.getUidForPackage(this.context, sbn.getPackageName(), false);
        int uid = sbn.getUid();
        if (originUidForPackage == uid) {
            return;
        }
        // When getDoubleAppUserId returns -10000, every qualifying notification is sent. Otherwise
        // a notification is sent only while NotificationBadgeManager reports unregistered, and the
        // send is followed by registering its receivers.
        if (UserHandleUtils.getDoubleAppUserId(CastContextProvider.getInstance().getContext()) == -10000) {
            SinkChannels.sendText(method + gson.toJson(buildNotificationContent(sbn)));
        } else if (!NotificationBadgeManager.isRegistered()) {
            SinkChannels.sendText(method + gson.toJson(buildNotificationContent(sbn)));
            NotificationBadgeManager.getInstance().registerReceivers(CastContextProvider.getInstance().getContext());
        }
    }

    /**
     * The clock package is never skipped. Any other notification is skipped when it is ongoing, or
     * when its title or text is missing. Bundle.getString also returns null when the extra is a
     * CharSequence that is not a String, so such notifications are skipped too.
     */
    private boolean shouldSkipNotification(StatusBarNotification sbn) {
        String str;
        EasyLog.debug(TAG, "isOngoing: " + sbn.isOngoing());
        if ("com.android.BBKClock".equals(sbn.getPackageName())) {
            return false;
        }
        if (sbn.isOngoing()) {
            str = "isOngoing notification";
        } else {
            Notification notification = sbn.getNotification();
            String title = notification.extras.getString(Notification.EXTRA_TITLE);
            if (title == null) {
                str = "title == null";
            } else {
                String content = notification.extras.getString(Notification.EXTRA_TEXT);
                if (content != null) {
                    EasyLog.debug(TAG, "title : " + title + ", content : " + content);
                    return false;
                }
                str = "content == null";
            }
        }
        EasyLog.debug(TAG, str);
        return true;
    }

    /**
     * Resends only when the broadcast's id equals lastNotification's id and the setting callback
     * reports relay enabled for the broadcast's package name.
     */
    private void relayNotificationById(String packageName, int notificationId) {
        if (lastNotification == null || lastNotification.getId() != notificationId) {
            EasyLog.debug(TAG, lastNotification == null ? "onReceive : mStatusBarNotification is null" : "onReceive : mStatusBarNotificationId: " + lastNotification.getId());
        } else {
            EasyLog.debug(TAG, "onReceive : sendNotificationToPc");
            if (CastSettingManager.getInstance().mSettingCallback.isMessageRelayOpen(packageName)) {
                ThreadPoolUtils.postOnBackgroundThread(() -> {
                    resendLastNotification();
                });
            } else {
                EasyLog.debug(TAG, "onReceive : sendNotificationToPc");
            }
        }
    }

    /**
     * Reads the package and notification id from a heads-up broadcast and passes them on only
     * while showAlarm is true. A missing id defaults to 0, and any exception is only logged.
     */
    private final class HeadsUpReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            try {
                String packageName = intent.getStringExtra("package");
                int notificationId = intent.getIntExtra("notification_id", 0);
                EasyLog.debug(TAG, "onReceive : packageName: " + packageName + ", notificationId: " + notificationId);
                if (NotificationListenerManager.this.showAlarm) {
                    NotificationListenerManager.this.relayNotificationById(packageName, notificationId);
                }
            } catch (Exception e) {
                EasyLog.debug(TAG, "onReceive: e " + e);
            }
        }
    }

}
