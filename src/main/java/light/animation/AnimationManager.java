/*
 * Keeps template animation groups keyed by integer id, with id 0 as the default group, and plays
 * them through a dispatcher. Starting a group posts a copy of the template, so one template can be
 * started many times. Later changes to a template's spec list do not reach a running copy, though
 * the specs themselves are shared. startGroup first cancels every group this manager owns, while
 * restartGroup and cancelGroup touch only copies of one template.
 */
package light.animation;

import java.util.HashMap;

public class AnimationManager {
    /**
     * Each manager has its own dispatcher unless setDispatcher shares one; cancelOwner still
     * removes only this manager's groups.
     */
    private AnimationDispatcher dispatcher = new AnimationDispatcher();
    private final HashMap<Integer, AnimationGroup> groups = new HashMap<>();

    public interface FrameListener {
        void onFrame(long time);
    }

    /**
     * Writes into the current dispatcher, so call it after setDispatcher; replacing the dispatcher
     * later leaves the listener behind.
     */
    public void setFrameListener(FrameListener frameListener) {
        this.dispatcher.callback = frameListener;
    }

    public void setDispatcher(AnimationDispatcher animationDispatcher) {
        this.dispatcher = animationDispatcher;
    }

    public AnimationDispatcher getDispatcher() {
        return this.dispatcher;
    }

    public void setFrameRate(int i) {
        this.dispatcher.setFrameRate(i);
    }

    public void addDefaultAnimator(AnimationSpec animationSpec) {
        addAnimator(0, animationSpec);
    }

    public void removeDefaultAnimator(AnimationSpec animationSpec) {
        removeAnimator(0, animationSpec);
    }

    /**
     * Creates the group on first use; a null spec, or one already in the group, is ignored.
     */
    public void addAnimator(int i, AnimationSpec animationSpec) {
        if (animationSpec != null) {
            AnimationGroup animationGroup = this.groups.get(Integer.valueOf(i));
            if (animationGroup == null) {
                animationGroup = new AnimationGroup(this);
                this.groups.put(Integer.valueOf(i), animationGroup);
            }
            animationGroup.addAnimator(animationSpec);
        }
    }

    public void removeAnimator(int i, AnimationSpec animationSpec) {
        if (animationSpec != null) {
            AnimationGroup animationGroup = this.groups.get(Integer.valueOf(i));
            if (animationGroup != null) {
                animationGroup.removeAnimator(animationSpec);
            }
        }
    }

    public void startDefault() {
        startGroup(0);
    }

    /**
     * An unknown id does nothing. Both steps post to the same main-thread handler in order, so the
     * cancel runs before the copy is added and cannot remove it.
     */
    public void startGroup(int i) {
        AnimationGroup animationGroup = this.groups.get(Integer.valueOf(i));
        if (animationGroup != null) {
            this.dispatcher.cancelOwner(this);
            this.dispatcher.addGroup(animationGroup.copy());
        }
    }

    /**
     * Unlike startGroup, this manager's other groups keep running.
     */
    public void restartGroup(int i) {
        AnimationGroup animationGroup = this.groups.get(Integer.valueOf(i));
        if (animationGroup != null) {
            this.dispatcher.removeGroup(animationGroup);
            this.dispatcher.addGroup(animationGroup.copy());
        }
    }

    public void cancelAll() {
        this.dispatcher.cancelOwner(this);
    }

    public void cancelGroup(int i) {
        AnimationGroup animationGroup = this.groups.get(Integer.valueOf(i));
        if (animationGroup != null) {
            this.dispatcher.removeGroup(animationGroup);
        }
    }
}
