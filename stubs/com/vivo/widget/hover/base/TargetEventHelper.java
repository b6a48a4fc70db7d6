// Stand-in for com.vivo.widget.hover.base.TargetEventHelper (the vendor hover-pointer library, not served): what a
// target's own view does under the pointer: it leans toward the cursor, shrinks a little while pressed, and goes back
// to its origin when the pointer leaves.
package com.vivo.widget.hover.base;

import android.graphics.Rect;
import android.view.View;

import com.vivo.widget.hover.view.TargetView;

public abstract class TargetEventHelper {
    protected static final long PRESS_DURATION = 150;

    protected OnTargetAnimationEndListener mListener;

    public void setOnAnimationEndListener(OnTargetAnimationEndListener listener) {
        mListener = listener;
    }

    public void enter(TargetView target) {
    }

    public void exit(TargetView target) {
        if (target == null) {
            return;
        }
        target.getTargetView().animate().translationX(target.getOriginTranslationX())
                .translationY(target.getOriginTranslationY()).setDuration(PRESS_DURATION).start();
    }

    /** Leans the view toward the cursor (x, y) by the coefficients, or by the target's own when they are 0. */
    public void move(TargetView target, int dx, int dy, int x, int y, float coefficientX, float coefficientY) {
        if (target == null || target.isForbidAnim()) {
            return;
        }
        Rect rect = target.getHotSpot().isEmpty() ? target.getInnerRect() : target.getHotSpot();
        float cx = coefficientX != 0 ? coefficientX : target.getMoveCoefficientX();
        float cy = coefficientY != 0 ? coefficientY : target.getMoveCoefficientY();
        translate(target.getTargetView(), target.getOriginTranslationX() + (x - rect.centerX()) * cx,
                target.getOriginTranslationY() + (y - rect.centerY()) * cy);
    }

    /** Puts the view at this translation. */
    protected abstract void translate(View view, float translationX, float translationY);

    public void actionDown(TargetView target) {
        if (target == null || target.isForbidAnim()) {
            return;
        }
        float scale = 1f / target.getScaleCoefficient();
        target.getTargetView().animate().scaleX(scale).scaleY(scale).setDuration(PRESS_DURATION)
                .withEndAction(() -> {
                    if (mListener != null) {
                        mListener.onActionDownEnd();
                    }
                }).start();
    }

    public void actionUp(TargetView target) {
        if (target == null) {
            return;
        }
        target.getTargetView().animate().scaleX(1f).scaleY(1f).setDuration(PRESS_DURATION)
                .withEndAction(() -> {
                    if (mListener != null) {
                        mListener.onActionUpEnd();
                    }
                }).start();
    }

    public void actionUpWithExit(TargetView target) {
        if (target == null) {
            return;
        }
        View view = target.getTargetView();
        view.animate().scaleX(1f).scaleY(1f).alpha(target.getOriginAlpha())
                .translationX(target.getOriginTranslationX()).translationY(target.getOriginTranslationY())
                .setDuration(PRESS_DURATION).withEndAction(() -> {
                    if (mListener != null) {
                        mListener.onActionUpEnd();
                    }
                }).start();
    }

    public interface OnTargetAnimationEndListener {
        void onActionUpEnd();

        void onActionDownEnd();
    }
}
