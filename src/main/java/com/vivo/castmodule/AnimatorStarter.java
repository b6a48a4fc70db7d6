/*
 * Starts a created Animator and wires its lifecycle back to the owning BaseTransitionAnimator, so
 * the owner's callbacks receive the same params that started it.
 */
package com.vivo.castmodule;

import android.animation.Animator;

import java.util.function.Consumer;

class AnimatorStarter implements Consumer<Animator> {
    final BaseTransitionAnimator owner;
    final MinimizeAnimationSet.AnimationParams params;

    AnimatorStarter(BaseTransitionAnimator owner, MinimizeAnimationSet.AnimationParams params) {
        this.owner = owner;
        this.params = params;
    }

    public void startAnimator(Animator animator) {
        // The listener is attached before start() so that the start callback is not missed.
        animator.addListener(new AnimatorStateListener(this));
        animator.start();
    }

    @Override
    public void accept(Animator animator) {
        startAnimator(animator);
    }
}
