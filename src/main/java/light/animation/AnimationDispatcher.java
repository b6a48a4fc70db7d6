/*
 * Runs animation groups on the main thread, driven by Choreographer frame callbacks. Public add,
 * remove and cancel calls only post work to a main-looper Handler, so the group list is changed
 * solely on the main thread, after the caller returns. Adding to an idle dispatcher schedules a
 * frame. Each frame updates groups at most once per frameIntervalMs, drops finished groups,
 * notifies the frame listener and reschedules itself until the list is empty.
 */
package light.animation;

import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import com.vivo.upnpserver.utils.Logger2;
import android.os.Trace;

import java.util.ArrayList;

public class AnimationDispatcher {
    private final ArrayList<AnimationGroup> animations = new ArrayList<>();
    /**
     * Set directly by AnimationManager.setFrameListener and called once per processed frame with
     * 0, not the frame time.
     */
    protected AnimationManager.FrameListener callback;
    private final Choreographer.FrameCallback frameCallback;
    /**
     * Minimum gap in ms between processed frames; 0 processes every callback.
     */
    protected float frameIntervalMs;
    private final Handler handler;
    /**
     * Frame time in ns of the last processed frame; it starts at 0, so the first frame always
     * passes the interval check.
     */
    private long lastFrameTime;
    /**
     * True while a callback chain is pending, which keeps a second chain from starting when groups
     * are added during one.
     */
    private boolean frameScheduled;

    public AnimationDispatcher() {
        this.frameIntervalMs = 0.0f;
        this.lastFrameTime = 0;
        this.frameScheduled = false;
        this.callback = null;
        this.handler = new Handler(Looper.getMainLooper());

        this.frameCallback = this::doFrame;
    }

    public void addGroup(AnimationGroup animationGroup) {
        this.handler.post(() -> {
            addGroupNow(animationGroup);
        });
    }

    /**
     * Starts the group, resetting its specs and firing start listeners, before its first frame; a
     * frame is scheduled only when no chain is pending.
     */
    private void addGroupNow(AnimationGroup animationGroup) {
        ArrayList<AnimationGroup> arrayList = this.animations;
        arrayList.add(animationGroup);
        animationGroup.start();
        if (!this.frameScheduled) {
            this.frameScheduled = true;
            scheduleFrame();
        }
    }

    public void removeGroup(AnimationGroup animationGroup) {
        this.handler.post(() -> {
            removeGroupNow(animationGroup);
        });
    }

    /**
     * Matching is by parent identity, so passing a template group removes every copy made from it
     * by copy().
     */
    private void removeGroupNow(final AnimationGroup animationGroup) {
        try {
            ArrayList<AnimationGroup> arrayList = this.animations;
            arrayList.removeIf(group -> hasParent(animationGroup, group));
        } catch (Exception e) {
            Logger2.error("AnimationDispatcher", "removeAnimationGroup exception: " + e);
        }
    }

    public void cancelOwner(AnimationManager animationManager) {
        cancelOwnerThen(animationManager, null);
    }

    /**
     * The runnable runs on the main thread after this owner's groups are removed, and it is
     * skipped if removal throws.
     */
    public void cancelOwnerThen(AnimationManager animationManager, Runnable runnable) {
        this.handler.post(() -> {
            removeOwnerGroupsNow(animationManager, runnable);
        });
    }

    private void removeOwnerGroupsNow(final AnimationManager animationManager, Runnable runnable) {
        try {
            ArrayList<AnimationGroup> arrayList = this.animations;
            arrayList.removeIf(group -> isOwnedBy(animationManager, group));
            if (runnable != null) {
                runnable.run();
            }
        } catch (Exception e) {
            Logger2.error("AnimationDispatcher", "removeAnimationGroups exception: " + e);
        }
    }

    private void scheduleFrame() {
        Trace.beginSection("[LightEffect]AnimationDispatcher#postFrameCallback");
        Choreographer.getInstance().postFrameCallback(this.frameCallback);
        Trace.endSection();
    }

    /**
     * Example: at 30 fps the interval is 33 ms, so a callback 16.7 ms after the last processed
     * frame only reschedules, and the next one, at 33.3 ms, is processed.
     */
    private void doFrame(long frameTimeNanos) {
        if (this.frameScheduled) {
            double f = (frameTimeNanos - this.lastFrameTime) / 1.0E6;
            if (f >= this.frameIntervalMs) {
                this.lastFrameTime = frameTimeNanos;
                ArrayList<AnimationGroup> arrayList = this.animations;
                // A group is removed when update reports that no running spec is left unfinished,
                // including a group with no running specs at all.
                arrayList.removeIf(group -> updateGroup(frameTimeNanos, group));
                AnimationManager.FrameListener frameListener = this.callback;
                if (frameListener != null) {
                    frameListener.onFrame(0);
                }
            }
            // Skipped frames also reschedule; once the list is empty the flag clears, and the next
            // addGroupNow starts a new chain.
            if (!this.animations.isEmpty()) {
                scheduleFrame();
            } else {
                this.frameScheduled = false;
            }
        }
    }

    /**
     * Example: 60 gives floor(1000/60) = 16 ms, so callbacks about 16.7 ms apart all pass; 0 or a
     * negative rate removes throttling.
     */
    public void setFrameRate(int i) {
        if (i > 0) {
            this.frameIntervalMs = (float) Math.floor(1000.0f / ((float) i));
        } else {
            this.frameIntervalMs = 0.0f;
        }
    }

    private static boolean updateGroup(long frameTimeNanos, AnimationGroup animationGroup) {
        return animationGroup.update(frameTimeNanos);
    }

    private static boolean hasParent(AnimationGroup animationGroup, AnimationGroup animationGroup2) {
        return animationGroup2.getParent() == animationGroup;
    }

    private static boolean isOwnedBy(AnimationManager animationManager, AnimationGroup animationGroup) {
        return animationGroup.getOwner() == animationManager;
    }
}
