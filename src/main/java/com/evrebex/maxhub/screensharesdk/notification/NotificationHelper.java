/*
 * Builds and posts the single ongoing notification for the screen share, either as a service's
 * foreground notification or as a plain post. It always uses one fixed id, so each call replaces
 * the last. Its button sends an in-app broadcast to start or stop mirroring, depending on the
 * current state.
 */
package com.evrebex.maxhub.screensharesdk.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;

import com.vivo.upnpserver.R;

/**
 * The screen share's ongoing "mirroring" notification (one id for the whole share).
 */
public class NotificationHelper {
    public static final int NOTIFICATION_ID = 0x4d48;

    private static volatile NotificationHelper instance;

    private final Context context;

    private NotificationHelper(Context context) {
        // Holds the application context so that a passed Activity or Service is not kept alive by
        // the singleton.
        this.context = context.getApplicationContext();
    }

    /**
     * Double-checked lazy creation on the volatile field; the context passed to any later call is
     * ignored.
     */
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

    private static final String CHANNEL_ID = "maxhub_mirror";

    /** The notification says whether the screen is mirrored, with the button that turns it the other way. */
    private Notification build(boolean mirroring) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists changes nothing but its name, so doing it on
        // every build is harmless.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.maxhub_mirror_channel), NotificationManager.IMPORTANCE_LOW));
        // setPackage limits delivery to receivers in this app.
        Intent action = new Intent(mirroring ? "action_stop_mirror" : "action_start_mirror").setPackage(context.getPackageName());
        // The two actions yield two separate PendingIntents. FLAG_UPDATE_CURRENT refreshes one
        // already held, and FLAG_IMMUTABLE is required for apps targeting Android 12 and later.
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, action,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_menu_share)
                .setContentTitle(context.getString(mirroring ? R.string.maxhub_mirror_on : R.string.maxhub_mirror_off))
                .setOngoing(true)
                .addAction(new Notification.Action.Builder(null,
                        context.getString(mirroring ? R.string.maxhub_mirror_stop : R.string.maxhub_mirror_start), pending).build())
                .build();
    }

    /** As the mirror service's foreground notification (the projection needs one from Android 10). */
    public void showMirroringNotification(Service service, boolean mirroring) {
        // This three-argument form needs Android 10, and the type must match the foreground type
        // the service declares.
        service.startForeground(NOTIFICATION_ID, build(mirroring), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
    }

    public void showMirroringNotification(boolean mirroring) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under the same id updates the shown notification in place.
        manager.notify(NOTIFICATION_ID, build(mirroring));
    }

    public void dismissNotification() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(NOTIFICATION_ID);
        }
    }
}
