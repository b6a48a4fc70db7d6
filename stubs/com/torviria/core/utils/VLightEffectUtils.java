// Stand-in for com.torviria.core.utils.VLightEffectUtils (vendor UI library, not served): the system's light
// effects, which this machine has not, and where a border light's colours sit along a bar's outline.
package com.torviria.core.utils;

import android.content.Context;

public class VLightEffectUtils {
    public static boolean isSupportNewAmbientLight() {
        return false;
    }

    public static boolean getGlobalLightEffectEnabled(Context context) {
        return false;
    }

    /** nine stops along the outline of a width x height bar, from its top-left corner round and back */
    public static float[] calculatePositions(int width, int height) {
        float p = 2f * (width + height);
        if (p <= 0) {
            return new float[9];
        }
        float w = width;
        float h = height;
        return new float[]{0f, w / 2 / p, w / p, (w + h / 2) / p, (w + h) / p, (1.5f * w + h) / p, (2 * w + h) / p,
                (2 * w + 1.5f * h) / p, 1f};
    }
}
