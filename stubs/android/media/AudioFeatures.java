package android.media;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the vendor framework's android.media.AudioFeatures (the audio HAL's feature channel,
 * not in android-all). This device has no vendor audio features: a query answers with no "return"
 * field, so callers read every feature as absent, and no registered callback is ever called.
 */
public class AudioFeatures {
    public static final String VALUE_OK = "OK";

    public AudioFeatures(Context context, String tag, Object extra) {
    }

    public String getAudioFeature(String keys, Object extra) {
        return "";
    }

    public void registerAudioFeatureCallback(AudioFeatureCallback callback, String tag, Object extra) {
    }

    public void unregisterAudioFeatureCallback(AudioFeatureCallback callback, String tag, Object extra) {
    }

    /** Receives the feature channel's messages. */
    public static class AudioFeatureCallback {
        public AudioFeatureCallback(Context context, String tag, Object extra) {
        }

        public String onCallback(String info, Object extra) {
            return null;
        }
    }

    /** "tag;key=value;key=value" parameters. */
    public static class TagParameters {
        private final String tag;
        private final Map<String, String> values = new LinkedHashMap<>();

        public TagParameters(String text) {
            String[] parts = text == null ? new String[0] : text.split(";");
            String first = null;
            for (String part : parts) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    values.put(part.substring(0, eq), part.substring(eq + 1));
                } else if (first == null) {
                    first = part;
                }
            }
            tag = first == null ? "" : first;
        }

        public void put(String key, Object value) {
            values.put(key, String.valueOf(value));
        }

        public String get(String key) {
            return values.get(key);
        }

        public boolean getBoolean(String key, boolean def) {
            String value = values.get(key);
            return value == null ? def : Boolean.parseBoolean(value);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(tag);
            for (Map.Entry<String, String> e : values.entrySet()) {
                sb.append(';').append(e.getKey()).append('=').append(e.getValue());
            }
            return sb.toString();
        }
    }
}
