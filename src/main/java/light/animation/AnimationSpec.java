/*
 * Describes one animation: start delay and duration in milliseconds, an interpolator, a repeat
 * setting, and optional start, update and end callbacks. AnimationGroup writes the public fields
 * directly. It sets running and fraction on start and clears running on finish, so a spec shared
 * by several groups shares that state. Constructors chain down to two base forms, one for a plain
 * update listener and one for an indexed listener. The shorter forms default to a new
 * LinearInterpolator and omit the start and end listeners.
 */
package light.animation;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class AnimationSpec {
    /**
     * AnimationGroup.update skips any spec whose flag is false.
     */
    public boolean running;
    public int duration;
    public EndListener endListener;
    /**
     * Reset to 0 by AnimationGroup.start.
     */
    public float fraction = 0.0f;
    public UpdateListener updateListener;
    public IndexedUpdateListener indexedUpdateListener;
    /**
     * Must be non-null whenever an update listener is set, because every frame calls
     * getInterpolation on it.
     */
    public Interpolator interpolator;
    /**
     * 0 plays once, a positive n ends when the raw fraction reaches n, and -1 repeats without end.
     */
    public int repeatCount = 0;
    /**
     * 1 restarts each cycle from 0; any other value runs odd-numbered cycles backwards.
     */
    public int repeatMode = 1;
    public StartListener startListener;
    /**
     * Group elapsed time, in ms, before the fraction starts rising from 0.
     */
    public int startDelay;

    public interface AnimationTag {
    }

    public interface EndListener {
        void onEnd();
    }

    /**
     * The second argument is the frame's elapsed delta in whole ms, and 0 on a group's first
     * frame.
     */
    public interface IndexedUpdateListener {
        void onUpdate(float f, int i);
    }

    public interface StartListener {
        void onStart();
    }

    public interface UpdateListener {
        void onUpdate(float f);
    }

    public AnimationSpec(int startDelay, int duration, Interpolator interpolator, UpdateListener updateListener) {
        this(startDelay, duration, interpolator, updateListener, (EndListener) null);
    }

    public AnimationSpec(int startDelay, int duration, Interpolator interpolator, UpdateListener updateListener, EndListener endListener) {
        this(startDelay, duration, interpolator, (StartListener) null, updateListener, endListener);
    }

    public AnimationSpec(int startDelay, int duration, Interpolator interpolator, IndexedUpdateListener indexedUpdateListener, EndListener endListener) {
        this(startDelay, duration, interpolator, (StartListener) null, indexedUpdateListener, endListener);
    }

    public AnimationSpec(int startDelay, int duration, Interpolator interpolator, IndexedUpdateListener indexedUpdateListener) {
        this(startDelay, duration, interpolator, indexedUpdateListener, (EndListener) null);
    }

    public AnimationSpec(int startDelay, int duration, Interpolator interpolator, StartListener startListener, UpdateListener updateListener, EndListener endListener) {
        this(startDelay, duration, interpolator, startListener, updateListener, endListener, (AnimationTag) null);
    }

    public AnimationSpec(int startDelay, int duration, Interpolator interpolator, StartListener startListener, UpdateListener updateListener, EndListener endListener, AnimationTag tag) {
        this.startDelay = startDelay;
        this.duration = duration;
        this.interpolator = interpolator;
        this.startListener = startListener;
        this.updateListener = updateListener;
        this.endListener = endListener;
    }

    public AnimationSpec(int startDelay, int duration, Interpolator interpolator, StartListener startListener, IndexedUpdateListener indexedUpdateListener, EndListener endListener) {
        this.startDelay = startDelay;
        this.duration = duration;
        this.interpolator = interpolator;
        this.startListener = startListener;
        this.indexedUpdateListener = indexedUpdateListener;
        this.endListener = endListener;
    }

    public AnimationSpec(int startDelay, int duration, UpdateListener updateListener) {
        this(startDelay, duration, new LinearInterpolator(), updateListener, (EndListener) null);
    }

    public AnimationSpec(int startDelay, int duration, IndexedUpdateListener indexedUpdateListener) {
        this(startDelay, duration, new LinearInterpolator(), indexedUpdateListener, (EndListener) null);
    }

    public AnimationSpec(int startDelay, int duration, UpdateListener updateListener, EndListener endListener) {
        this(startDelay, duration, new LinearInterpolator(), updateListener, endListener);
    }

    public AnimationSpec(int startDelay, int duration, IndexedUpdateListener indexedUpdateListener, EndListener endListener) {
        this(startDelay, duration, new LinearInterpolator(), indexedUpdateListener, endListener);
    }

    public AnimationSpec(int startDelay, int duration, StartListener startListener, IndexedUpdateListener indexedUpdateListener, EndListener endListener) {
        this(startDelay, duration, new LinearInterpolator(), startListener, indexedUpdateListener, endListener);
    }

    /**
     * Example: setRepeat(2, 3) plays forward, then backward, then forward, and ends when the raw
     * fraction reaches 3.
     */
    public void setRepeat(int repeatMode, int repeatCount) {
        this.repeatMode = repeatMode;
        this.repeatCount = repeatCount;
    }

    /**
     * Takes effect on the next frame even while running, since update reads duration every frame,
     * so the delivered fraction jumps to match.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public int getDuration() {
        return this.duration;
    }
}
