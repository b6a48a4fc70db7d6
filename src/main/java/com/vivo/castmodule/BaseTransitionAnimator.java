/*
 * Base for transition animators: a subclass builds the Animator for the given params, and start()
 * keeps it as the current animator and runs it through AnimatorStarter, whose listener reports
 * back via onEnd and onCancel. isRunning reads the started state of that kept animator.
 */
package com.vivo.castmodule;

import android.animation.Animator;

import java.util.Optional;
import java.util.function.Function;

public abstract class BaseTransitionAnimator implements AnimationState {
    private Animator currentAnimator;

    protected abstract Animator createAnimator(MinimizeAnimationSet.AnimationParams animationParams);

    /**
     * The same side on both ends gives "left" or "right". A change of side is named by the target,
     * so fromSide RIGHT to toSide LEFT gives "NL_OR". Any other side yields "".
     */
    protected String getDirectionName(MinimizeAnimationSet.AnimationParams params) {
        if (params.toSide == params.fromSide) {
            if (params.toSide == MinimizeAnimationSet.AnimationParams.Side.LEFT) {
                return "left";
            }
            if (params.toSide == MinimizeAnimationSet.AnimationParams.Side.RIGHT) {
                return "right";
            }
            return "";
        } else if (params.toSide == MinimizeAnimationSet.AnimationParams.Side.LEFT) {
            return "NL_OR";
        } else {
            if (params.toSide == MinimizeAnimationSet.AnimationParams.Side.RIGHT) {
                return "NR_OL";
            }
            return "";
        }
    }

    @Override
    public boolean isRunning() {
        return ((Boolean) Optional.ofNullable(this.currentAnimator).map(new Function<Animator, Boolean>() {
            @Override
            public Boolean apply(Animator obj) {
                return Boolean.valueOf(obj.isStarted());
            }
        }).orElse(false)).booleanValue();
    }

    @Override
    public void start(MinimizeAnimationSet.AnimationParams params) {
        // The previous reference is replaced even when createAnimator returns null, and isRunning
        // then reports false.
        this.currentAnimator = createAnimator(params);
        Optional.ofNullable(this.currentAnimator).ifPresent(new AnimatorStarter(this, params));
    }
}
