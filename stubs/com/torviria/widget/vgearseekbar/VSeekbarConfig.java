// Stand-in for the vendor seek bar's configuration com.torviria.widget.vgearseekbar.VSeekbarConfig (vendor UI
// library, not served): which seek bar style the ROM asks for (none here: the library's own bar in its plain
// style), system properties, and the geared track's colouring and insets.
package com.torviria.widget.vgearseekbar;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.content.Context;

import java.lang.reflect.Method;
import java.util.Map;

public class VSeekbarConfig {
    /** the ROM's newer seek bar style */
    public static final boolean newStyleSupported = false;
    /** always the library's own bar, never the platform's */
    public static final boolean forceCustomSeekbar = false;

    public static boolean shouldUseCustomSeekbar(Context context) {
        return false;
    }

    public static String getSystemProperty(String key, String def) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, def);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return def;
        }
    }

    /** colours the track's progress layer: the map's one entry is the progress colour */
    public static Drawable applyColorMap(Drawable drawable, Map<String, Integer> colors) {
        Integer progress = colors == null ? null : colors.get("GEARSEEKBAR_PROGRESS_ROM13_5");
        if (progress != null && drawable instanceof LayerDrawable) {
            Drawable layer = ((LayerDrawable) drawable).findDrawableByLayerId(android.R.id.progress);
            if (layer != null) {
                layer.mutate().setTint(progress);
            }
        }
        return drawable;
    }

    /** keeps the track inside the end ticks: inset by half a tick on both sides */
    public static Drawable adjustProgressDrawable(Context context, Drawable drawable, int inset) {
        return drawable == null ? null : new InsetDrawable(drawable, inset, 0, inset, 0);
    }
}
