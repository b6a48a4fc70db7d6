/*
 * Holds animation specs that advance on one shared elapsed-time clock. Each update takes a frame
 * time in ns and adds the whole milliseconds since the previous call. For each running spec it
 * derives a raw fraction from the start delay and duration, applies repeat handling and the
 * interpolator, and delivers the result to the spec's listener. A spec stops once it counts as
 * finished. copy shares the same spec instances, so the running flags set by start live on the
 * specs, not on the group.
 */
package light.animation;

import java.util.ArrayList;
import java.util.Iterator;

public class AnimationGroup {
    private ArrayList<AnimationSpec> animators;
    /**
     * Frame deltas are truncated to whole ms before being added, so sub-millisecond remainders are
     * lost on every frame.
     */
    private long elapsedMs;
    /**
     * 0 means no frame has been seen yet; the first update records the time and adds nothing.
     */
    private long lastTime;
    /**
     * The template this group was copied from, or null; dispatcher removal matches on it.
     */
    private AnimationGroup parent;
    private AnimationManager owner;

    public AnimationGroup(AnimationManager animationManager) {
        this.animators = new ArrayList<>();
        this.lastTime = 0;
        this.elapsedMs = 0;
        this.parent = null;
        this.owner = animationManager;
    }

    /**
     * A raw fraction below 1 is never finished. repeatCount 3 ends at 3, 0 or any negative other
     * than -1 ends at 1, and -1 never ends.
     */
    private boolean isFinished(AnimationSpec animationSpec, float f) {
        if (f < 1.0f) {
            return false;
        }
        int i = animationSpec.repeatCount;
        if (i > 0) {
            return f >= ((float) i);
        }
        return i != -1;
    }

    /**
     * Example with repeatCount -1: mode 1 maps 2.25 to 0.25; another mode also gives 0.25 because
     * floor 2 is even, while 3.25 has odd floor 3 and gives 0.75. With repeatCount 0, anything
     * above 1 clamps to 1.
     */
    private float applyRepeat(AnimationSpec animationSpec, float f) {
        if (f <= 1.0f) {
            return f;
        }
        int i = animationSpec.repeatCount;
        if (i <= 0 && i != -1) {
            return 1.0f;
        }
        if (animationSpec.repeatMode == 1) {
            return f - ((float) Math.floor((double) f));
        }
        // odd cycles run backwards
        boolean odd = ((int) Math.floor((double) f)) % 2 != 0;
        double d = (double) f;
        if (odd) {
            return 1.0f - (f - ((float) Math.floor(d)));
        }
        return f - ((float) Math.floor(d));
    }

    public void addAnimator(AnimationSpec animationSpec) {
        if (animationSpec != null && !this.animators.contains(animationSpec)) {
            this.animators.add(animationSpec);
        }
    }

    public void removeAnimator(AnimationSpec animationSpec) {
        if (animationSpec != null) {
            this.animators.remove(animationSpec);
        }
    }

    /**
     * The clock fields are not reset here; a fresh copy begins with both at 0.
     */
    public void start() {
        Iterator<AnimationSpec> it = this.animators.iterator();
        while (it.hasNext()) {
            AnimationSpec next = it.next();
            next.running = true;
            next.fraction = 0.0f;
            AnimationSpec.StartListener startListener = next.startListener;
            if (startListener != null) {
                startListener.onStart();
            }
        }
    }

    public boolean update(long frameTimeNanos) {
        int i;
        long previousTime = this.lastTime;
        if (previousTime != 0) {
            // Example: frames at 1,000,000,000 and 1,016,700,000 ns add 16 ms, because integer
            // division drops the 0.7 ms.
            i = (int) ((frameTimeNanos - previousTime) / 1000000);
            this.elapsedMs += (long) i;
        } else {
            i = 0;
        }
        this.lastTime = frameTimeNanos;
        // Stays true only if every running spec finishes this frame; specs that already stopped do
        // not count.
        boolean z = true;
        Iterator<AnimationSpec> it = this.animators.iterator();
        while (it.hasNext()) {
            AnimationSpec next = it.next();
            if (next.running) {
                long elapsed = this.elapsedMs;
                int startDelay = next.startDelay;
                // Example: elapsed 150, delay 50 and duration 200 give 0.5; until the delay passes
                // the fraction stays 0, so listeners keep getting the interpolated value of 0.
                float f = elapsed < ((long) startDelay) ? 0.0f : ((elapsed - startDelay) * 1.0f) / ((float) next.duration);

                // UpdateListener wins when both are set; the indexed form also receives this
                // frame's millisecond delta.
                AnimationSpec.UpdateListener updateListener = next.updateListener;
                if (updateListener != null) {
                    updateListener.onUpdate(next.interpolator.getInterpolation(applyRepeat(next, f)));
                } else {
                    AnimationSpec.IndexedUpdateListener indexedUpdateListener = next.indexedUpdateListener;
                    if (indexedUpdateListener != null) {
                        indexedUpdateListener.onUpdate(next.interpolator.getInterpolation(applyRepeat(next, f)), i);
                    }
                }

                // Finishing is judged on the raw fraction, so the last value delivered follows
                // applyRepeat, for example 1.0 when repeatCount is 0.
                if (isFinished(next, f)) {
                    next.running = false;
                    AnimationSpec.EndListener endListener = next.endListener;
                    if (endListener != null) {
                        endListener.onEnd();
                    }
                } else {
                    z = false;
                }
            }
        }
        return z;
    }

    /**
     * The copy has its own list but the same spec objects and owner, starts with a zeroed clock,
     * and links back to this template for removal.
     */
    public AnimationGroup copy() {
        AnimationGroup animationGroup = new AnimationGroup(this.owner);
        animationGroup.animators.addAll(this.animators);
        animationGroup.parent = this;
        return animationGroup;
    }

    public AnimationManager getOwner() {
        return this.owner;
    }

    public AnimationGroup getParent() {
        return this.parent;
    }
}
