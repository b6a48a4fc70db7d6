// Stand-in for com.torviria.core.utils.TorviRiaDebugUtils (vendor UI library, not served): marks a view with the
// version of the widget library that drew it, for the vendor's layout inspector, which this machine has not.
package com.torviria.core.utils;

import android.view.View;

public class TorviRiaDebugUtils {
    public static void setTorviRiaDebugUtils(View view, String version) {
    }
}
