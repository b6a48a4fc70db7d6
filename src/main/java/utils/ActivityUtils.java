package utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * Background of the clock guide's mask: the wallpaper bitmap behind the mask while started. The vendor's live blur
 * is a system effect that is not rebuilt here, so the bitmap is shown as it is.
 */
public class ActivityUtils {
    private final View view;
    private final Context context;
    private Bitmap bitmap;
    private boolean started;

    public ActivityUtils(View view, Context context) {
        this.view = view;
        this.context = context;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (started) {
            apply();
        }
    }

    public void start() {
        started = true;
        apply();
    }

    public void release() {
        started = false;
        view.setBackground(null);
        bitmap = null;
    }

    private void apply() {
        if (bitmap != null) {
            view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
        }
    }
}
