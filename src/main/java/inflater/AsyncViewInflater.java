package inflater;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates a layout off the caller's stack: the view is built on a later turn of the main looper
 * and handed to the callback there.
 */
public class AsyncViewInflater {
    public interface InflateCallback {
        void onInflateFinished(View view, int resId, ViewGroup parent);
    }

    private final LayoutInflater inflater;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AsyncViewInflater(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void inflate(final int resId, final ViewGroup parent, final InflateCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                View view = inflater.inflate(resId, parent, false);
                callback.onInflateFinished(view, resId, parent);
            }
        });
    }
}
