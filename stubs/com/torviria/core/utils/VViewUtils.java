// Stand-in for com.torviria.core.utils.VViewUtils (vendor UI library, not served): null-safe view helpers.
package com.torviria.core.utils;

import android.view.View;

public class VViewUtils {
    public static Object getTag(View view, int key) {
        return view == null ? null : view.getTag(key);
    }
}
