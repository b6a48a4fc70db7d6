// Stand-in for the LeLink cast SDK (com.hpplay, vendor, not served): the SDK's key-value store, in shared preferences.
package com.hpplay.sdk.source.common.store;

import android.content.Context;
import android.content.SharedPreferences;

public class Preference {
    private final SharedPreferences prefs;

    private Preference(Context context) {
        prefs = context.getSharedPreferences("hpplay_sdk", Context.MODE_PRIVATE);
    }

    public static Preference initPreference(Context context) {
        return new Preference(context);
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
