// Stand-in for the vendor seek bar's material check com.torviria.widget.vgearseekbar.MaterialSupportUtils (vendor
// UI library, not served): the system's material (vibrancy) renderer, which this machine has not.
package com.torviria.widget.vgearseekbar;

import android.content.Context;

public class MaterialSupportUtils {
    public static boolean isEffectSupported(Context context) {
        return false;
    }
}
