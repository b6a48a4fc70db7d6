/*
 * Relays an Animator's start and end events to the owner held by the AnimatorStarter: the end
 * event calls onEnd and the start event calls onCancel, each with the starter's params.
 */
package com.vivo.castmodule;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class AnimatorStateListener extends AnimatorListenerAdapter {
    final AnimatorStarter starter;

    AnimatorStateListener(AnimatorStarter starter) {
        this.starter = starter;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        this.starter.owner.onEnd(this.starter.params);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        this.starter.owner.onCancel(this.starter.params);
    }
}
