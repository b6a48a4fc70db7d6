/*
 * Builds the ongoing cast-connection notification from state that callers set through chained
 * setters, each of which returns this. Callers run the setters and then call createNotification.
 * That method registers the object with the pad or phone notification manager and dispatches to
 * createNotificationOS1 or createNotificationOS2. Both builders read the same fields at build
 * time, so a setter call made after a build only shows up on the next build. Every button and tap
 * sends a broadcast to this app's own package, carrying a numeric code under
 * NOTIFICATION_INTENT_CONNECT_ID_TAG, and mConnectType selects which texts and codes appear.
 */
package com.vivo.castmodule.common;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.vivo.castmodule.NotificationManager2;
import com.vivo.castmodule.R;
import com.vivo.castmodule.SourceNotificationManager;
import com.vivo.castmodule.common.utils.CastUtils;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.utils.FtDeviceInfo;
import com.vivo.easy.logger.EasyLog;

public class CastNotification {
    private static final String TAG = "CastNotification";
    /**
     * Handed to the builder by both build paths, so notifications from either path carry the same
     * key.
     */
    public static final String GROUP_KEY_CAST_MODULE = "com.vivo.castmodule.CAST_MODULE";
    private Context mContext;
    /**
     * Filled lazily by getNotificationManager and cached there; read it through that method,
     * because the field stays null until the first channel is created.
     */
    private NotificationManager mNotificationManager;
    // 投屏标题
    private String mTitle;
    private int mSmallIcon;
    /**
     * Passed as the channel importance each time a channel is created; set it through
     * setImportance so that mOnlyAlertOnce follows it.
     */
    public int mImportance = 4;
    private String mDeviceName;
    private String mUserName; // 预留
    /**
     * Selects the variant. 1 shows the device name with disconnect and optional audio buttons; 3
     * and 4 show a connecting or failed text; any other value, 2 included, shows the other
     * disconnect text. Only 2 makes both paths pass false to the builder's r.
     */
    private int mConnectType = 1;
    // 点击通知跳转的 Activity 类名
    private String mPendingActivity;
    public boolean mOnlyAlertOnce = false;
    private int mNotificationIcon;
    /**
     * A value of 2 moves the disconnect codes from 101 to 103 and from 102 to 104; any other value
     * keeps 101 and 102.
     */
    public int mNotificationType= 1;
    /**
     * A value of 1 picks the to-phone audio label; any other value, including the default 0, picks
     * the to-pad label.
     */
    public int mSoundDevice;
    public CastNotification(Context context) {
        mContext = context;
    }

    /**
     * Starts a builder on the given channel and registers that channel with the system, under the
     * display-service title and the current mImportance, before returning. It reads
     * mNotificationIcon, mSmallIcon, mTitle, mConnectType and mOnlyAlertOnce at call time, so
     * every setter must run before createNotificationOS2 reaches this.
     */
    private NotificationCompat.Builder getNotificationBuilder(String channelId) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext, channelId);
        notificationBuilder.f(true);
        String channelName = mContext.getResources().getString(R.string.display_service_title_text);
        notificationBuilder.h(channelId);
        NotificationChannel channel = new NotificationChannel(channelId, channelName, mImportance);
        getNotificationManager().createNotificationChannel(channel);
        //摘要图标
        Bundle bundle = new Bundle();
        // If setNotificationIcon was never called, 0 goes into this extra.
        bundle.putInt("vivo.summaryIconRes", mNotificationIcon);
        notificationBuilder.o(bundle);
        notificationBuilder.w(mSmallIcon);
        notificationBuilder.k(mTitle);
        // The time is taken on each build, so a rebuilt notification gets a fresh timestamp.
        notificationBuilder.y(System.currentTimeMillis());
        notificationBuilder.n(-1);
        // Connect type 2 is the only value that passes false; 1, 3, 4 and every other value pass
        // true.
        if (mConnectType == 2) {
            notificationBuilder.r(false);
        } else {
            notificationBuilder.r(true);
        }
        notificationBuilder.s(mOnlyAlertOnce);
        return notificationBuilder;
    }

    /**
     * Looks up the system service on first use and keeps it, so later builds reuse one instance.
     */
    private NotificationManager getNotificationManager() {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mNotificationManager;
    }

    /**
     * The OS6 check runs first, so OS6 and above always use the OS1 builder. Below OS6, OS2 and
     * above or any pad use the OS2 builder, and everything else falls back to OS1. For example, a
     * pad below OS6 gets createNotificationOS2, while a phone on OS6 gets createNotificationOS1.
     */
    public Notification createNotification() {
        if (FtDeviceInfo.isPad()) {
            NotificationManager2.getInstance().setNotification(this);
        } else {
            SourceNotificationManager.getInstance().setNotification(this);
        }
        if (CastUtils.isOs6Above()) {
            return createNotificationOS1();
        }
        if (CastUtils.isOs2Above() || FtDeviceInfo.isPad()) {
            return createNotificationOS2();
        }
        return createNotificationOS1();
    }

    /**
     * Uses standard action buttons instead of a custom view, and creates its own builder and
     * channel rather than calling getNotificationBuilder. Each broadcast uses the same code as its
     * request code and as its extra. PendingIntent matching ignores extras, so distinct request
     * codes keep actions with different codes from collapsing into one PendingIntent.
     */
    public Notification createNotificationOS1(){
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext, "cast_notification_channel_001");
        String channelName = mContext.getResources().getString(R.string.display_service_title_text);
        notificationBuilder.h("cast_notification_channel_001");
        NotificationChannel channel = new NotificationChannel("cast_notification_channel_001", channelName, mImportance);
        getNotificationManager().createNotificationChannel(channel);
        //摘要图标
        Bundle bundle = new Bundle();
        bundle.putInt("vivo.summaryIconRes", mNotificationIcon);
        notificationBuilder.o(bundle);
        notificationBuilder.w(mSmallIcon);
        // Types 3 and 4 only set a status title and attach no action and no tap target.
        if (mConnectType == 3) {
            notificationBuilder.k(mContext.getResources().getString(R.string.connecting));
        } else if (mConnectType == 4) {
            notificationBuilder.k(mContext.getResources().getString(R.string.connection_failed));
        } else if (mConnectType == 1) {
            String notification_title_content = mContext.getResources()
                    .getString(R.string.notification_nfc_content, mDeviceName);
            notificationBuilder.k(notification_title_content);
            // Code 107 is also sent by the body tap in the OS2 layout, so both paths give the
            // receiver the same code.
            int requestCode = 107;
            Intent intent = new Intent("com.vivo.castmodule.common.NotificationBroadcastReceiver.action");
            intent.setPackage(mContext.getPackageName());
            intent.putExtra("NOTIFICATION_INTENT_CONNECT_ID_TAG",requestCode);
            // Only FLAG_IMMUTABLE is set, so an existing PendingIntent with this request code is
            // returned as it is. Each code here is always paired with the same extra, so nothing
            // stale is carried over.
            PendingIntent notificationPreIntent = PendingIntent.getBroadcast(mContext,
                    requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
            notificationBuilder.i(notificationPreIntent);
            int killIntentCode = 101;
            // With notification type 2, the disconnect action sends 103 instead of 101.
            if(mNotificationType == 2){
                killIntentCode = 103;
            }
            Intent killIntent = new Intent("com.vivo.castmodule.common.NotificationBroadcastReceiver.action");
            killIntent.putExtra("NOTIFICATION_INTENT_CONNECT_ID_TAG",killIntentCode);
            killIntent.setPackage(mContext.getPackageName());
            PendingIntent killapPendingIntent = PendingIntent.getBroadcast(mContext,killIntentCode,killIntent,
                    PendingIntent.FLAG_IMMUTABLE);
            String kill_text = mContext.getResources().getString(R.string.dialog_bt_kill_connect);
            NotificationCompat.Action killAp = new NotificationCompat.Action.Builder(mSmallIcon,kill_text,killapPendingIntent)
                    .build();
            notificationBuilder.b(killAp);
            //add 声音播放单元按钮
            if(CastContextProvider.getInstance().isAddSwitchAudio()){
                int soundTextId = R.string.notification_audio_to_phone_btn;
                if(mSoundDevice == 1){
                    soundTextId = R.string.notification_audio_to_phone_btn;
                }else{
                    soundTextId = R.string.notification_audio_to_pad_btn;
                }
                int toggleAudioKillIntentCode = 108;
                Intent toggleAudioKillIntent = new Intent("com.vivo.castmodule.common.NotificationBroadcastReceiver.action");
                toggleAudioKillIntent.putExtra("NOTIFICATION_INTENT_CONNECT_ID_TAG",toggleAudioKillIntentCode);
                toggleAudioKillIntent.setPackage(mContext.getPackageName());
                PendingIntent toggleAudiopendingIntent = PendingIntent.getBroadcast(mContext,toggleAudioKillIntentCode,toggleAudioKillIntent,
                        PendingIntent.FLAG_IMMUTABLE);
                String toggleAudioText = mContext.getResources().getString(soundTextId);
                NotificationCompat.Action toggleAudio = new NotificationCompat.Action.Builder(mSmallIcon,toggleAudioText,toggleAudiopendingIntent)
                        .build();
                notificationBuilder.b(toggleAudio);
            }
        } else {
            // Covers type 2 and every value not matched above. The single action sends 102, or 104
            // for notification type 2, and no body tap is attached.
            int requestCode = 102;
            if(mNotificationType == 2){
                requestCode = 104;
            }
            String notification_title_content = mContext.getResources()
                    .getString(R.string.notification_nfc_kill_content, mDeviceName);
            notificationBuilder.k(notification_title_content);
            Intent pIntent = new Intent("com.vivo.castmodule.common.NotificationBroadcastReceiver.action");
            pIntent.putExtra("NOTIFICATION_INTENT_CONNECT_ID_TAG",requestCode);
            pIntent.setPackage(mContext.getPackageName());
            PendingIntent notificationPreIntent = PendingIntent.getBroadcast(
                    mContext,
                    requestCode,
                    pIntent,
                    PendingIntent.FLAG_IMMUTABLE
            );
            NotificationCompat.Action preTrackAction = new NotificationCompat.Action.Builder(
                    mSmallIcon,
                    mContext.getResources().getString(R.string.display_service_line_killed_bt_connect), notificationPreIntent
            ).build();
            notificationBuilder.b(preTrackAction);
        }
        // Same tail as getNotificationBuilder: the timestamp is taken again, and r gets false only
        // for connect type 2.
        notificationBuilder.q(GROUP_KEY_CAST_MODULE);
        notificationBuilder.w(mSmallIcon);
        notificationBuilder.y(System.currentTimeMillis());
        notificationBuilder.n(-1);
        if (mConnectType == 2) {
            notificationBuilder.r(false);
        } else {
            notificationBuilder.r(true);
        }
        notificationBuilder.s(mOnlyAlertOnce);
        return notificationBuilder.c();
    }

    /**
     * Builds the notification around a custom RemoteViews layout, starting from
     * getNotificationBuilder so that the channel, icons, title and flags are already in place.
     * Every PendingIntent here adds FLAG_UPDATE_CURRENT, so a rebuild refreshes the extras of any
     * earlier PendingIntent with the same request code. The activity tap uses request code 1, so a
     * changed mPendingActivity replaces the earlier target.
     */
    @SuppressLint("StringFormatInvalid")
    public Notification createNotificationOS2() {
        NotificationCompat.Builder notificationBuilder = getNotificationBuilder("cast_notification_channel_001");
        // A null or empty name attaches no activity tap; the layout's ll_notification click still
        // sends 107.
        if (!TextUtils.isEmpty(mPendingActivity)) {
            Intent intent = new Intent();
            intent.setClassName(mContext, mPendingActivity);
            PendingIntent builder = PendingIntent.getActivity(mContext, 1, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.i(builder);
        }
        int layout;
        if (Build.VERSION.SDK_INT > 30)// Android 12 及以上
        {
            layout = R.layout.notification_connect;
        }
        else
        {
            layout = R.layout.notification_connect_android11;
        }
        // This one RemoteViews instance goes to both m and l at the end, so every change below
        // reaches both.
        RemoteViews mRemoteViews = new RemoteViews(mContext.getPackageName(), layout);
        // 修改通知的配色，根据配色的改变而改变
        boolean isdark = CastUtils.isSystemColorModeEnable();
        EasyLog.info(TAG,"isSystemColorModeEnable : " + isdark);
        // Only when CastUtils.isSystemColorModeEnable returns true are tv_connect and
        // tv_toggle_sound recoloured; otherwise they keep the layout's colours.
        if (isdark)
        {
            int text_color = mContext.getColor(R.color.vivo_color_primary);
            mRemoteViews.setTextColor(R.id.tv_connect, text_color);
            mRemoteViews.setTextColor(R.id.tv_toggle_sound, text_color);
        }

        // Stays -1 for types 3 and 4. tv_connect is hidden in those cases, yet a broadcast with -1
        // is still built and attached to it below.
        int disconnectViewId = -1;
        if (mConnectType == 3) {
                mRemoteViews.setViewVisibility(R.id.tv_connect, View.GONE);
            mRemoteViews.setTextViewText(R.id.tv_content, mContext.getResources().getString(R.string.connecting));
            mRemoteViews.setViewVisibility(R.id.tv_toggle_sound, View.GONE);
        } else if (mConnectType == 4) {
                mRemoteViews.setViewVisibility(R.id.tv_connect, View.GONE);
            mRemoteViews.setTextViewText(R.id.tv_content, mContext.getResources().getString(R.string.connection_failed));
            mRemoteViews.setViewVisibility(R.id.tv_toggle_sound, View.GONE);
        } else if (mConnectType == 1) {
            // Type 1 uses code 101, or 103 for notification type 2. The device-name text goes both
            // to the builder's j and to tv_content.
            disconnectViewId = 101;
                if(mNotificationType == 2){
                    disconnectViewId = 103;
                }
            String notification_title_content = mContext.getResources()
                    .getString(R.string.notification_nfc_content, mDeviceName);
            notificationBuilder.j(notification_title_content);
                mRemoteViews.setViewVisibility(R.id.tv_connect, View.VISIBLE);
            mRemoteViews.setTextViewText(R.id.tv_content, notification_title_content);
            mRemoteViews.setTextViewText(R.id.tv_connect, mContext.getResources().getString(R.string.dialog_bt_kill_connect));
            //声音播放单元按钮
            mRemoteViews.setViewVisibility(R.id.tv_toggle_sound, View.VISIBLE);
            int audioNotiId = R.string.notification_audio_to_phone_btn;
            if(mSoundDevice == 1){
                audioNotiId = R.string.notification_audio_to_phone_btn;
            }else{
                audioNotiId = R.string.notification_audio_to_pad_btn;
            }
            mRemoteViews.setTextViewText(R.id.tv_toggle_sound,mContext.getResources().getString(audioNotiId));
            // Settles the final visibility of tv_toggle_sound, replacing the VISIBLE set a few
            // lines above.
            if(CastContextProvider.getInstance().isAddSwitchAudio()){
                mRemoteViews.setViewVisibility(R.id.tv_toggle_sound, View.VISIBLE);
            }else{
                mRemoteViews.setViewVisibility(R.id.tv_toggle_sound, View.GONE);
            }
        } else {
            // Other types, 2 included, use code 102 or 104, show the other disconnect text and
            // hide the audio button.
            disconnectViewId = 102;
            if(mNotificationType == 2){
                disconnectViewId = 104;
            }
            String notification_title_content = mContext.getResources()
                    .getString(R.string.notification_nfc_kill_content, mDeviceName);
            mRemoteViews.setViewVisibility(R.id.tv_connect, View.VISIBLE);
            mRemoteViews.setTextViewText(R.id.tv_content, notification_title_content);
            mRemoteViews.setTextViewText(R.id.tv_connect, mContext.getResources().getString(R.string.display_service_line_killed_bt_connect));
            //声音播放单元按钮
            mRemoteViews.setViewVisibility(R.id.tv_toggle_sound, View.GONE);
        }

        // The body tap sends 107 for every connect type.
        Intent pIntent = new Intent("com.vivo.castmodule.common.NotificationBroadcastReceiver.action");
        pIntent.setPackage(mContext.getPackageName());
        pIntent.putExtra("NOTIFICATION_INTENT_CONNECT_ID_TAG",107);
        PendingIntent notificationPreIntent = PendingIntent.getBroadcast(mContext, 107, pIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mRemoteViews.setOnClickPendingIntent(R.id.ll_notification, notificationPreIntent);

        Intent killIntent = new Intent("com.vivo.castmodule.common.NotificationBroadcastReceiver.action");
        killIntent.putExtra("NOTIFICATION_INTENT_CONNECT_ID_TAG",disconnectViewId);
        killIntent.setPackage(mContext.getPackageName());
        PendingIntent disConnectIntent = PendingIntent.getBroadcast(mContext, disconnectViewId, killIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mRemoteViews.setOnClickPendingIntent(R.id.tv_connect, disConnectIntent);

        //声音播放单元按钮
        Intent toggleAudioKillIntent = new Intent("com.vivo.castmodule.common.NotificationBroadcastReceiver.action");
        // The audio target is attached with code 108 in every case, even when its view is hidden.
        int toggleAudioKillIntentCode = 108;
        toggleAudioKillIntent.putExtra("NOTIFICATION_INTENT_CONNECT_ID_TAG",toggleAudioKillIntentCode);
        toggleAudioKillIntent.setPackage(mContext.getPackageName());
        PendingIntent toggleAudiopendingIntent = PendingIntent.getBroadcast(mContext,toggleAudioKillIntentCode,toggleAudioKillIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mRemoteViews.setOnClickPendingIntent(R.id.tv_toggle_sound, toggleAudiopendingIntent);

        notificationBuilder.m(mRemoteViews);
        notificationBuilder.l(mRemoteViews);
        notificationBuilder.q(GROUP_KEY_CAST_MODULE);
        return notificationBuilder.c();
    }

    public int getmConnectType() {
        return mConnectType;
    }

    /**
     * Setters only store values; nothing is rebuilt until createNotification runs again.
     */
    public CastNotification setNotificationType(int notificationType) {
        this.mNotificationType = notificationType;
        return this;
    }

    public CastNotification setSmallIcon(int smallIcon) {
        this.mSmallIcon = smallIcon;
        return this;
    }
    public CastNotification setSoundDevice(int soundDevice) {
        this.mSoundDevice = soundDevice;
        return this;
    }
    public CastNotification setNotificationIcon(int icon) {
        this.mNotificationIcon = icon;
        return this;
    }

    public CastNotification setConnectType(int connectType) {
        this.mConnectType = connectType;
        return this;
    }

    public CastNotification setDeviceName(String deviceName) {
        this.mDeviceName = deviceName;
        return this;
    }

    public CastNotification setUserName(String userName) {
        this.mUserName = userName;
        return this;
    }

    public CastNotification setTitle(String title) {
        this.mTitle = title;
        return this;
    }

    /**
     * Turns mOnlyAlertOnce on only for IMPORTANCE_MIN and off for every other value. A custom
     * value therefore survives only if setOnlyAlertOnce is called after this method.
     */
    public CastNotification setImportance(int importance) {
        this.mImportance = importance;
        if (NotificationManager.IMPORTANCE_MIN == importance) {
            mOnlyAlertOnce = true;
        } else {
            mOnlyAlertOnce = false;
        }
        return this;
    }

    /**
     * The name is resolved against this context's package only when the OS2 path builds the tap.
     */
    public CastNotification setPendingActivity(String pendingActivity) {
        this.mPendingActivity = pendingActivity;
        return this;
    }

    public CastNotification setOnlyAlertOnce(boolean onlyAlertOnce) {
        this.mOnlyAlertOnce = onlyAlertOnce;
        return this;
    }
}
