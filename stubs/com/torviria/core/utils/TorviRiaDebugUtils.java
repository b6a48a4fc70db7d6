// Stand-in for com.torviria.core.utils.TorviRiaDebugUtils (vendor UI library, not served): notes the version of
// the widget library that drew a view (read by the vendor's layout inspector).
package com.torviria.core.utils;

import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

public class TorviRiaDebugUtils {
    private static final Map<View, String> VERSIONS = new WeakHashMap<>();

    public static synchronized void setTorviRiaDebugUtils(View view, String version) {
        if (view != null) {
            VERSIONS.put(view, version);
        }
    }
}
