package com.vivo.upnpserver.utils;

/**
 * {@link PushStatusMarkUtils} under the name that the idle cast managers use.
 */
public final class PlaybackState extends PushStatusMarkUtils {
    private PlaybackState() {
    }
}
