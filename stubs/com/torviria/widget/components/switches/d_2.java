// Stand-in for a com.torviria switch helper under its minified name d_2 (vendor UI library, not served): c() tells
// whether an accessibility service (a screen reader) is on, when a row click rather than the switch toggles.
package com.torviria.widget.components.switches;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

public class d_2 {
    public static boolean c(Context context) {
        if (context == null) {
            return false;
        }
        String services = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0) == 1
                && !TextUtils.isEmpty(services);
    }
}
