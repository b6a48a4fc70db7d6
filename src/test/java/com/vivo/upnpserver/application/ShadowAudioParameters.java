package com.vivo.upnpserver.application;

import android.media.AudioManager;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowAudioManager;

/**
 * Robolectric's AudioManager with the audio parameters kept as Android's audio system keeps them:
 * one store for every AudioManager of the process, "k=v" pairs taken with or without the closing
 * ';', and "" (not null) for a key never set. Listed in robolectric.properties.
 */
@Implements(AudioManager.class)
public class ShadowAudioParameters extends ShadowAudioManager {
    private static final Map<String, String> PARAMETERS = new HashMap<>();

    @Implementation
    @Override
    protected void setParameters(String keyValuePairs) {
        for (String pair : keyValuePairs.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                PARAMETERS.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
    }

    @Implementation
    @Override
    protected String getParameters(String keys) {
        StringBuilder out = new StringBuilder();
        for (String key : keys.split(";")) {
            String value = PARAMETERS.get(key);
            if (value != null) {
                out.append(out.length() == 0 ? "" : ";").append(key).append('=').append(value);
            }
        }
        return out.toString();
    }

    @Resetter
    public static void reset() {
        ShadowAudioManager.reset();
        PARAMETERS.clear();
    }
}
