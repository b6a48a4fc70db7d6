package reflect;

import android.util.Log;
import android.view.View;

/**
 * Logs the render views that report their frame latency.
 */
public final class LatencyReporter {
    private static final String TAG = "LatencyReporter";

    private LatencyReporter() {
    }

    public static void attach(View view) {
        Log.d(TAG, "attach " + view.getClass().getSimpleName());
    }
}
