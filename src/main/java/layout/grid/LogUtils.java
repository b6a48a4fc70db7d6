package layout.grid;

import android.util.Log;

/** Debug log of the grid layout. */
public final class LogUtils {
    private LogUtils() {
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
