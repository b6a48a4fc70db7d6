/*
 * Runs name searches one at a time on a single worker thread, in the order they were requested.
 * Each result list is posted back through a main-looper handler, so the callback always runs on
 * the main thread.
 */
package search;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vivo.upnpserver.bean.MediaBaseBean;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import callback.ImageDataCallback;
import loader.TabController;

/**
 * Searches the phone's documents by name off the main thread; the matches come back on the main
 * thread.
 */
public final class SearchManager {
    private static final SearchManager INSTANCE = new SearchManager();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());

    private SearchManager() {
    }

    public static SearchManager getInstance() {
        return INSTANCE;
    }

    public void search(final Context context, final String text, final ImageDataCallback<MediaBaseBean> callback) {
        executor.execute(() -> {
            // Leading and trailing spaces are dropped, so "  report " searches for "report". The
            // text must not be null, because trim is called on it on the worker thread.
            final List<MediaBaseBean> result = TabController.queryDocuments(context, text.trim());
            main.post(() -> callback.onDataLoaded(result));
        });
    }
}
