// Stand-in for the vendor animation library's spring animation under its minified name
// com.torviria.animation.google.c_2 (vendor UI library, not served): moves a value holder to its final position on
// a damped spring, frame by frame. t() starts, m() is running, s() ends it at once (told as cancelled).
package com.torviria.animation.google;

import android.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;


/**
 * Moves the holder's value toward finalPosition by evaluating the closed-form damped-spring offset
 * on each frame of a 2-second ValueAnimator (an oscillating form when dampingRatio is below 1, a
 * non-oscillating one otherwise), writing it with holder.b and telling the update listeners. It
 * settles once the offset is under the minimum visible change and the velocity is under ten times
 * that. s() instead snaps to the final position and reports a cancelled end.
 */
public class c_2 extends b_2 {
    private final p3.c_2 holder;
    private float finalPosition;
    private float dampingRatio = 0.5f;
    private float stiffness = 1500f;
    private float startVelocity;
    private float minVisibleChange = 0.01f;
    private final List<d_2> updates = new ArrayList<>();
    private final List<b_2.c_2> ends = new ArrayList<>();
    private ValueAnimator frames;

    public c_2(p3.c_2 holder) {
        this.holder = holder;
    }

    public void setFinalPosition(float finalPosition) {
        this.finalPosition = finalPosition;
    }

    public void setSpring(float stiffness, float dampingRatio, float startVelocity) {
        this.stiffness = stiffness;
        this.dampingRatio = dampingRatio;
        this.startVelocity = startVelocity;
    }

    public void setMinimumVisibleChange(float change) {
        minVisibleChange = change;
    }

    public void addUpdateListener(d_2 listener) {
        updates.add(listener);
    }

    public void addEndListener(b_2.c_2 listener) {
        ends.add(listener);
    }

    /** start */
    public void t() {
        if (m()) {
            return;
        }
        final float start = holder.a();
        final float x0 = start - finalPosition;
        final double w0 = Math.sqrt(stiffness);
        frames = ValueAnimator.ofFloat(0f, 1f);
        frames.setDuration(2000);
        frames.addUpdateListener(a -> {
            double t = a.getCurrentPlayTime() / 1000.0;
            double x;
            double v;
            if (dampingRatio < 1) {
                double wd = w0 * Math.sqrt(1 - dampingRatio * dampingRatio);
                double b = (startVelocity + dampingRatio * w0 * x0) / wd;
                double e = Math.exp(-dampingRatio * w0 * t);
                x = e * (x0 * Math.cos(wd * t) + b * Math.sin(wd * t));
                v = -dampingRatio * w0 * x + e * (-x0 * wd * Math.sin(wd * t) + b * wd * Math.cos(wd * t));
            } else {
                double e = Math.exp(-w0 * t);
                x = (x0 + (startVelocity + w0 * x0) * t) * e;
                v = (startVelocity + w0 * x0) * e - w0 * x;
            }
            boolean settled = Math.abs(x) < minVisibleChange && Math.abs(v) < minVisibleChange * 10;
            float value = settled ? finalPosition : (float) (finalPosition + x);
            holder.b(value);
            for (d_2 l : new ArrayList<>(updates)) {
                l.a(this, value, (float) v);
            }
            if (settled) {
                finish(false);
            }
        });
        frames.start();
    }

    /** running */
    public boolean m() {
        return frames != null;
    }

    /** ends at once */
    public void s() {
        if (m()) {
            holder.b(finalPosition);
            finish(true);
        }
    }

    private void finish(boolean canceled) {
        ValueAnimator f = frames;
        frames = null;
        if (f != null) {
            f.removeAllUpdateListeners();
            f.cancel();
        }
        for (b_2.c_2 l : new ArrayList<>(ends)) {
            l.a(this, canceled, holder.a(), 0f);
        }
    }
}
