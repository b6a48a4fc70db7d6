/*
 * Reads and sets the media (STREAM_MUSIC) volume through the context's AudioManager, so a caller
 * can save the current level, lower it, and put it back later.
 */
package com.evrebex.maxhub.screensharesdk.common.utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * The phone's media volume, muted while the mirror sends its sound to the board.
 */
public final class AudioUtil {
    private AudioUtil() {
    }

    public static int getMediaVolume(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Without an AudioManager service the level reads as 0.
        return am == null ? 0 : am.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public static void setMediaVolume(Context context, int volume) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            // Flags 0 changes the level without showing the system volume UI or playing a sound.
            am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        }
    }
}
