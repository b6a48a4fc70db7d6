package com.vivo.castmodule;

import android.Manifest;
import android.content.Context;
import android.content.Intent;

import com.vivo.castmodule.source.MediaProjectionActivity;

/**
 * The phone's (source's) steps of a cast session: the permissions it asks first, the screen
 * capture consent once the link's socket is up, and the notification once it is connected.
 */
public final class CastStateHandler {
    /** Asked before the screen capture consent: the phone's sound is cast too. */
    public static final String[] REQUIRED_PERMISSIONS = {Manifest.permission.RECORD_AUDIO};
    public static final String[] STORAGE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private CastStateHandler() {
    }

    /** Opens the permission and screen capture consent screen. */
    public static void startMediaProjection(Context context) {
        Intent intent = new Intent(context, MediaProjectionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The link to the sink is up: the cast notification shows the connected device. */
    public static void onSourceConnected(Context context) {
        handleConnected(context);
    }

    /** A connect that finds the session already up counts as connected. */
    public static void handleConnected(Context context) {
        CastSourceUtils.updateNotification();
    }
}
