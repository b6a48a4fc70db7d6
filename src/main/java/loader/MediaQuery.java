package loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vivo.upnpserver.utils.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import callback.ImageDataCallback;

/**
 * Runs a media-store read off the main thread and hands the rows to the callback on the main
 * thread (an empty list when the read fails).
 */
final class MediaQuery {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    interface Reader<T> {
        List<T> read(Context context);
    }

    private MediaQuery() {
    }

    static <T> void run(final Context context, final Reader<T> reader, final ImageDataCallback<T> callback) {
        EXECUTOR.execute(() -> {
            List<T> rows;
            try {
                rows = reader.read(context);
            } catch (RuntimeException e) {
                Logger2.e("MediaQuery", "read failed: " + e);
                rows = new ArrayList<>();
            }
            final List<T> result = rows;
            if (callback != null) {
                MAIN.post(() -> callback.onDataLoaded(result));
            }
        });
    }
}
