/*
 * Watches launcher badge broadcasts and forwards rises in the unread count for two watched
 * packages to the connected sink. registerReceivers registers one receiver with the context and,
 * when a clone user id is available, a second one as that clone user. Both receivers feed
 * sendBadgeUpdate, which keeps the last count per uid in a static map and sends a notification
 * only when the count rises. Forwarding also requires that the package is not in the foreground
 * and that its message relay is not switched off. The map is cleared on each registration.
 */
package com.vivo.castmodule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.UserHandle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.castsdk.common.utils.PcMirroringUtil;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.gson.NotificationContent;
import com.vivo.castsdk.sdk.common.settings.CastSettingManager;
import com.vivo.castsdk.sdk.common.settings.ISettingCallback;
import com.vivo.castsdk.sdk.common.utils.ImageUtils;
import com.vivo.easy.logger.EasyLog;

import java.util.HashMap;
import java.util.Map;

public class NotificationBadgeManager {
    private static final String TAG = "AppNotificationBadgeManager";
    /**
     * Keyed by the uid as a decimal string and holding the last unread count seen for it; entries
     * are told apart only by uid, not by package name.
     */
    private static Map notificationCounts = new HashMap();
    /**
     * True only while the clone-user receiver is believed registered; the main receiver is not
     * tracked.
     */
    private static volatile boolean registered;
    /**
     * Handles broadcasts delivered through the plain registration: count changes, per-package
     * clears and clear-all. BADGE_COUNT_UPDATE is also in the filter but falls through every
     * branch here.
     */
    private static BroadcastReceiver badgeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                int uid;
                EasyLog.debug(NotificationBadgeManager.TAG, " mReceiver action: " + intent.getAction());
                String action = intent.getAction();
                if ("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM".equals(action)) {
                    String packageName = intent.getStringExtra("packageName");
                    String className = intent.getStringExtra("className");
                    int num = intent.getIntExtra("notificationNum", 0);
                    uid = 0;
                    if (CastSettingManager.QQ_PACKAGE_NAME.equals(packageName) || CastSettingManager.WEIXIN_PACKAGE_NAME.equals(packageName)) {
                        // Count changes here are always looked up as the non-clone instance.
                        uid = UserHandleUtils.getUidForPackage(context, packageName, false);
                        NotificationBadgeManager.sendBadgeUpdate(packageName, uid, num);
                    }
                    EasyLog.debug(NotificationBadgeManager.TAG, "mReceiver  onReceive  packageName = ", packageName, " className = ", className, " num = ", num, " uid = ", uid);
                } else if ("com.bbk.launcher2.action.CLEAR_NOTIFICATION_NUM".equals(action)) {
                    String packageNameClear = intent.getStringExtra("clearNotifyPackageName");
                    boolean isCloneAppClear = intent.getBooleanExtra("isCloneApp", false);
                    if (CastSettingManager.QQ_PACKAGE_NAME.equals(packageNameClear) || CastSettingManager.WEIXIN_PACKAGE_NAME.equals(packageNameClear)) {
                        // Sending 0 stores a zero count for that uid, so the next non-zero count
                        // is forwarded again.
                        NotificationBadgeManager.sendBadgeUpdate(packageNameClear, UserHandleUtils.getUidForPackage(context, packageNameClear, isCloneAppClear), 0);
                    }
                    EasyLog.debug(NotificationBadgeManager.TAG, "mReceiver  onReceive  packageName = ", packageNameClear, " isCloneApp = ", isCloneAppClear);
                } else if ("vivo.action.CLEAR_ALL_NOTIFICATIONS".equals(action)) {
                    // With count 0 this only records 0 under uid key "0"; nothing is sent to the
                    // sink.
                    NotificationBadgeManager.sendBadgeUpdate(CastSettingManager.LINK_PACKAGE_NAME, 0, 0);
                    EasyLog.debug(NotificationBadgeManager.TAG, "mReceiver  onReceive  clear all app notifications ");
                }
            } catch (Exception e) {
                EasyLog.debug(NotificationBadgeManager.TAG, "onReceive: e " + e);
            }
        }
    };
    /**
     * Registered as the clone user, so every count it sees is resolved with the clone flag set. It
     * handles only the two count actions, which carry package, class and count under different
     * extra keys, and ignores the clear actions.
     */
    private static BroadcastReceiver cloneAppReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String packageName;
            String className;
            int num;
            String countKey;
            try {
                int uid;
                boolean IS_CLONE_INTENT = true;
                EasyLog.debug(NotificationBadgeManager.TAG, "mCloneAppReceiver action: " + intent.getAction());
                String action = intent.getAction();
                if ("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM".equals(action) || "android.intent.action.BADGE_COUNT_UPDATE".equals(action)) {
                    packageName = "";
                    className = "";
                    num = 0;
                    countKey = "notificationNum";
                    try {
                        if ("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM".equals(action)) {
                            packageName = intent.getStringExtra("packageName");
                            className = intent.getStringExtra("className");
                            countKey = "notificationNum";
                        } else if ("android.intent.action.BADGE_COUNT_UPDATE".equals(action)) {
                            packageName = intent.getStringExtra("badge_count_package_name");
                            className = intent.getStringExtra("badge_count_class_name");
                            countKey = "badge_count";
                        } else {
                            EasyLog.error(NotificationBadgeManager.TAG, "UNKNOW action: " + action);
                            return;
                        }
                        num = intent.getIntExtra(countKey, 0);
                    } catch (IllegalArgumentException illegalArgumentException) {
                        EasyLog.error(NotificationBadgeManager.TAG, "error", illegalArgumentException);
                    }
                    // Both package and class name must be present; the package name is trimmed and
                    // a negative count is clamped to 0 before the watched-package check.
                    if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className)) {
                        packageName = packageName.trim();
                        if (num < 0) {
                            num = 0;
                        }
                        uid = 0;
                        if (CastSettingManager.QQ_PACKAGE_NAME.equals(packageName) || CastSettingManager.WEIXIN_PACKAGE_NAME.equals(packageName)) {
                            uid = UserHandleUtils.getUidForPackage(context, packageName, IS_CLONE_INTENT);
                            NotificationBadgeManager.sendBadgeUpdate(packageName, uid, num);
                        }
                        EasyLog.debug(NotificationBadgeManager.TAG, " mCloneAppReceiver onReceive: packageName=" + packageName + ", notificationNum=" + num + ", is clone intent:" + IS_CLONE_INTENT + " uid: " + uid);
                    }
                }
            } catch (Exception e) {
                EasyLog.debug(NotificationBadgeManager.TAG, "mCloneAppReceiver: e " + e);
            }
        }
    };

    /**
     * With no setting callback installed, relaying is treated as open.
     */
    private static boolean isRelayOpen(String packageName) {
        ISettingCallback iSettingCallback = CastSettingManager.getInstance().mSettingCallback;
        return iSettingCallback != null ? iSettingCallback.isMessageRelayOpen(packageName) : true;
    }

    public static NotificationBadgeManager getInstance() {
        return NotificationBadgeManagerHolder.INSTANCE;
    }

    public static boolean isRegistered() {
        return registered;
    }

    private static boolean isForeground(String packageName) {
        return TextUtils.equals(PcMirroringUtil.getForegroundPackageName(CastContextProvider.getInstance().getContext()), packageName);
    }

    private static void sendBadgeUpdate(String packageName, int uid, int num) {
        String uidKey = uid + "";
        // A uid with no stored count starts from -1, so its first non-zero count is always an
        // increase.
        int lastNum = -1;
        if (notificationCounts.containsKey(uidKey)) {
            lastNum = ((Integer) notificationCounts.get(uidKey)).intValue();
        }
        // Only a non-zero count that grew since the last report is forwarded
        if (num != 0 && num > lastNum) {
            // The new count is stored before deciding whether to send, so a rise for a foreground
            // or relay-closed package is absorbed and not sent later. For example, with 3 stored,
            // a count of 5 is sent if allowed and stored, then 2 is only stored, and then 4 counts
            // as a rise again.
            notificationCounts.put(uidKey, Integer.valueOf(num));
            NotificationContent notificationContent = new NotificationContent();
            notificationContent.setPackageName(packageName);
            // The app icon bytes are fetched for every rise, even when the checks below then send
            // nothing.
            notificationContent.setAppIcon(ImageUtils.getAppIconByteArray(CastContextProvider.getInstance().getContext(), packageName));
            notificationContent.setUnReadCount(num);
            notificationContent.setPendingIntentId(uid);
            if (CastSettingManager.QQ_PACKAGE_NAME.equals(packageName) && !isForeground(CastSettingManager.QQ_PACKAGE_NAME) && isRelayOpen(CastSettingManager.QQ_PACKAGE_NAME)) {
                // When isNewMsgCmd is set the object is sent directly and the method returns;
                // otherwise it is serialized with Gson behind the NOTIFY_RECEIVED_NOTIFICATION:
                // prefix.
                if (CastContextProvider.getInstance().isNewMsgCmd()) {
                    SinkChannels.sendMessageObject(notificationContent);
                    return;
                }
                SinkChannels.sendText("NOTIFY_RECEIVED_NOTIFICATION:" + new Gson().toJson(notificationContent));
            } else if (CastSettingManager.WEIXIN_PACKAGE_NAME.equals(packageName) && !isForeground(CastSettingManager.WEIXIN_PACKAGE_NAME) && isRelayOpen(CastSettingManager.WEIXIN_PACKAGE_NAME)) {
                if (CastContextProvider.getInstance().isNewMsgCmd()) {
                    SinkChannels.sendMessageObject(notificationContent);
                    return;
                }
                SinkChannels.sendText("NOTIFY_RECEIVED_NOTIFICATION:" + new Gson().toJson(notificationContent));
            }
        } else {
            notificationCounts.put(uidKey, Integer.valueOf(num));
        }
    }

    public static void unregisterReceivers(Context context) {
        // The clone receiver is unregistered only when the flag says it was registered; if
        // unregistering throws, the flag stays true.
        if (registered) {
            try {
                context.unregisterReceiver(cloneAppReceiver);
                registered = false;
            } catch (IllegalArgumentException e) {
                EasyLog.debug(TAG, " unRegisterReceiver ", e);
            }
        }
        // The main receiver is always attempted; Android throws IllegalArgumentException for a
        // receiver that is not registered, and that is logged and ignored.
        try {
            context.unregisterReceiver(badgeReceiver);
        } catch (IllegalArgumentException e2) {
            EasyLog.debug(TAG, " unRegisterReceiver ", e2);
        }
        EasyLog.debug(TAG, " mReceiver  unregisterReceiver:  ");
    }

    public void registerReceivers(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
        filter.addAction("android.intent.action.BADGE_COUNT_UPDATE");
        filter.addAction("com.bbk.launcher2.action.CLEAR_NOTIFICATION_NUM");
        filter.addAction("vivo.action.CLEAR_ALL_NOTIFICATIONS");
        boolean receiverRegistered = false;
        int userId = UserHandleUtils.getDoubleAppUserId(context);
        // Clone-user registration is attempted only when the helper returns an id other than
        // -10000; a failure is logged and leaves only the main receiver active.
        if (userId != -10000) {
            UserHandle cloneUser = UserHandleUtils.getUserHandle(userId);
            try {
                ContextReceiverRegistrar.registerReceiverAsUser(context, cloneAppReceiver, cloneUser, filter, null, null);
                receiverRegistered = true;
                registered = true;
                EasyLog.debug(TAG, "registerReceiverAsUser succeed.", Boolean.valueOf(receiverRegistered));
            } catch (Exception e) {
                EasyLog.error(TAG, "registerReceiverAsUser failed! e", e);
            }
        } else {
            EasyLog.error(TAG, "registerReceiverAsUser failed!", Boolean.TRUE);
        }
        // Overwrites the flag with this call's outcome, so a failed clone registration clears any
        // earlier true value.
        registered = receiverRegistered;
        // Counts restart for each registration, so the first non-zero report per uid afterwards is
        // treated as new.
        notificationCounts.clear();
        // From API 34 the call passes flag 2, Context.RECEIVER_EXPORTED, so broadcasts sent by
        // other apps still arrive.
        if (Build.VERSION.SDK_INT >= 34) {
            context.registerReceiver(badgeReceiver, filter, 2);
        } else {
            context.registerReceiver(badgeReceiver, filter);
        }
    }

    private abstract static class NotificationBadgeManagerHolder {
        private static final NotificationBadgeManager INSTANCE = new NotificationBadgeManager();
    }
}
