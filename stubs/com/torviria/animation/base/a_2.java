// Stand-in for the vendor widget kit's animation base (com.torviria.animation.base, minified, not served): animates
// properties of a target, one animcore.Animator each, on the platform's ValueAnimator.
package com.torviria.animation.base;

import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.util.Property;

import java.util.LinkedHashMap;
import java.util.Map;

import animcore.Animator;

public abstract class a_2<T> {
    private static final long DURATION_MS = 300;

    /** The target. */
    protected final T a;
    /** The animated properties and their animators. */
    protected final Map<Property, Animator> b = new LinkedHashMap<>();
    /** How the run stands. */
    protected final State n = new State();
    private ValueAnimator runner;

    public a_2(T target) {
        this.a = target;
    }

    /** Hears each frame of a run, and its end (n.e() is then true). */
    protected void d() {
    }

    /** A new animation of the same kind on the same target. */
    protected abstract a_2<T> i();

    /** A copy: a new animation from i() with a copy of each animator. */
    protected a_2<T> f() {
        a_2<T> copy = i();
        for (Map.Entry<Property, Animator> entry : b.entrySet()) {
            copy.b.put(entry.getKey(), entry.getValue().copy());
        }
        return copy;
    }

    /** Runs the animation from its animators' values now. */
    @SuppressWarnings("unchecked")
    public void j() {
        if (runner != null) {
            runner.cancel();
        }
        n.ended = false;
        for (Animator animator : b.values()) {
            animator.begin();
        }
        runner = ValueAnimator.ofFloat(0f, 1f).setDuration(DURATION_MS);
        runner.addUpdateListener(animation -> {
            float fraction = animation.getAnimatedFraction();
            for (Map.Entry<Property, Animator> entry : b.entrySet()) {
                entry.getKey().set(a, entry.getValue().update(fraction));
            }
            d();
        });
        runner.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                n.ended = true;
                d();
            }
        });
        runner.start();
    }

    /** Starts the animation: each animator back at its start value, then runs. */
    public void k() {
        for (Animator animator : b.values()) {
            animator.reset();
        }
        j();
    }

    /** How a run stands. */
    public static class State {
        boolean ended;

        /** Whether the last run has ended. */
        public boolean e() {
            return ended;
        }
    }
}
