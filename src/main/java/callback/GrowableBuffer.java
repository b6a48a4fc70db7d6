package callback;

/** Told when the playing state of the pushed media changes. */
public interface GrowableBuffer {
    void onPlayStateChanged();
}
