// Stand-in for com.vivo.widget.hover.HoverEffect (the vendor hover-pointer library's entry class, not served): binds a
// HoverEventHelper to a window's root view and feeds it that view's hover and touch events, in the root's coordinates.
package com.vivo.widget.hover;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.widget.hover.base.HoverEventHelper;
import com.vivo.widget.hover.base.Scene;

import java.util.List;

public class HoverEffect {
    private final ViewGroup mParent;
    private HoverEventHelper mHelper;
    private float mLastX;
    private float mLastY;

    public HoverEffect(ViewGroup parent) {
        mParent = parent;
    }

    /** The helper draws over the root view (its decor). */
    public void setHoverEventHelper(HoverEventHelper helper) {
        mHelper = helper;
        if (helper != null) {
            helper.setDecor(mParent);
        }
    }

    /** One group of targets under key parent: their widths and heights (dp) one a view, and the corner radius (dp). */
    public void addHoverTargets(List<View> targets, View parent, Scene scene, List<Integer> widths,
                                List<Integer> heights, int radius) {
        if (mHelper != null) {
            mHelper.addTargetsByList(targets, parent, scene, widths, heights, radius);
            mHelper.updateTargetsPosition(parent);
        }
    }

    public void dispatchHoverEvent(MotionEvent event) {
        if (mHelper == null) {
            return;
        }
        float[] at = toParent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_HOVER_ENTER:
                mHelper.handleHoverEnter(at[0], at[1]);
                break;
            case MotionEvent.ACTION_HOVER_MOVE:
                mHelper.handleHoverMove(at[0], at[1], at[0] - mLastX, at[1] - mLastY);
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                mHelper.handleHoverExit(at[0], at[1]);
                break;
            default:
                break;
        }
        mLastX = at[0];
        mLastY = at[1];
    }

    public void dispatchTouchEvent(MotionEvent event) {
        if (mHelper == null) {
            return;
        }
        float[] at = toParent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mHelper.handleActionDown(at[0], at[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                mHelper.handleActionMove(at[0], at[1], at[0] - mLastX, at[1] - mLastY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mHelper.handleActionUp(at[0], at[1]);
                break;
            default:
                break;
        }
        mLastX = at[0];
        mLastY = at[1];
    }

    public void resetPointer(boolean forceReset) {
        if (mHelper != null) {
            mHelper.resetPointer(forceReset);
        }
    }

    public void updateAllTargetsPosition() {
        if (mHelper != null) {
            mHelper.updateAllTargetsPosition();
        }
    }

    public void updateTargetsPosition(View parent) {
        if (mHelper != null) {
            mHelper.updateTargetsPosition(parent);
        }
    }

    private float[] toParent(MotionEvent event) {
        int[] at = new int[2];
        mParent.getLocationOnScreen(at);
        return new float[]{event.getRawX() - at[0], event.getRawY() - at[1]};
    }
}
