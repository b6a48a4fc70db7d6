package com.evrebex.maxhub.screensharesdk.notification;

import android.app.NotificationManager;
import android.content.Context;

/**
 * The screen share's ongoing "mirroring" notification (one id for the whole share).
 */
public class NotificationHelper {
    public static final int NOTIFICATION_ID = 0x4d48;

    private static volatile NotificationHelper instance;

    private final Context context;

    private NotificationHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static NotificationHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (NotificationHelper.class) {
                if (instance == null) {
                    instance = new NotificationHelper(context);
                }
            }
        }
        return instance;
    }

    public void dismissNotification() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(NOTIFICATION_ID);
        }
    }
}
