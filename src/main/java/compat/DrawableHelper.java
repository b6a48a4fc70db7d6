package compat;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Loads a drawable of the app's theme.
 */
public final class DrawableHelper {
    private DrawableHelper() {
    }

    public static Drawable getDrawable(Context context, int resId) {
        return context.getDrawable(resId);
    }
}
