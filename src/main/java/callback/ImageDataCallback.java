package callback;

import java.util.List;

/**
 * Receives the media rows a loader read, on the main thread.
 */
public interface ImageDataCallback<T> {
    void onDataLoaded(List<T> data);
}
