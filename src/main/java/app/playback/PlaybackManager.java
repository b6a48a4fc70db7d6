package app.playback;

import app.device.MediaEntry;

/**
 * Holds the entry being pushed to the renderer, so the HTTP file server serves its file to the
 * current device.
 */
public final class PlaybackManager {
    private static final PlaybackManager INSTANCE = new PlaybackManager();
    private volatile MediaEntry currentEntry;

    private PlaybackManager() {
    }

    public static PlaybackManager getInstance() {
        return INSTANCE;
    }

    public MediaEntry getCurrentEntry() {
        return currentEntry;
    }

    public void setCurrentEntry(MediaEntry entry) {
        currentEntry = entry;
    }
}
