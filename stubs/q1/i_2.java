package q1;

import android.app.ActivityManager;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Stand-in for the image library's memory size calculator (minified, not served): c() is the memory
 * cache size (two screens of ARGB pixels), a() the bitmap pool size (four screens), both within a
 * third of the app's memory class.
 */
public final class i_2 {
    private final int memoryCacheSize;
    private final int bitmapPoolSize;

    public i_2(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screen = dm.widthPixels * dm.heightPixels * 4;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int limit = (am == null ? 64 : am.getMemoryClass()) * 1024 * 1024 / 3;
        memoryCacheSize = Math.min(screen * 2, limit / 3);
        bitmapPoolSize = Math.min(screen * 4, limit - memoryCacheSize);
    }

    public int c() {
        return memoryCacheSize;
    }

    public int a() {
        return bitmapPoolSize;
    }
}
