/*
 * Drives a hover shadow that follows a pointer over a set of target views inside a parent, using
 * three states: on a target, in the scene's effect region but off every target, and outside. Hover
 * enter adds the hover view to the parent's overlay and snaps it onto any target under the
 * pointer. Hover move runs the state machine, queuing a target to leave and a target to enter,
 * then notifying exits before entries. Moves between targets use one lazily built animator whose
 * running flag stops cursor following. Hover exit removes the view and restores the default
 * pointer icon, and a release in the region state clicks the last target.
 */
package com.vivo.widget.hover.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.view.PointerIcon;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;

import com.vivo.widget.hover.R;
import com.vivo.widget.hover.base.AbsHoverView;
import com.vivo.widget.hover.base.HoverEventHelper;
import com.vivo.widget.hover.base.Scene;
import com.vivo.widget.hover.utils.LogUtils;
import com.vivo.widget.hover.utils.ReflectionUtils;
import com.vivo.widget.hover.view.ShadowView;
import com.vivo.widget.hover.view.TargetView;

import java.util.List;

public class ShadowHelper extends HoverEventHelper {

    /**
     * TARGET means the pointer is in a target's hot spot. REGION means it left the hot spot but is
     * still inside the scene's effect region, with mCurrentTarget still naming the last target.
     * NONE means no target is being followed.
     */
    enum Status {
        TARGET,
        REGION,
        NONE
    }

    /**
     * True from the move animator's start until it ends or is cancelled; while set, moves in
     * TARGET do not make the shadow follow the cursor.
     */
    private boolean inAnimation;
    /**
     * Size of the shadow when it left its last target, used as the start size of the next move
     * animation unless one is already running.
     */
    private int mLastWidth;
    private int mLastHeight;
    /**
     * The target that was current just before the latest hit in isCursorInAnyTarget; REGION exits
     * it when the cursor lands on a target again.
     */
    private TargetView mLastTarget;
    /**
     * Created on the first move and reused afterwards, so its listeners are added only once.
     */
    private ValueAnimator mMoveAnimator;
    /**
     * Bounds of the hover view in parent coordinates; the move animator and the scene context
     * shift it, and the view is laid out from it.
     */
    private final Rect mHoverRegion = new Rect();
    private final SceneContext mSceneContext;
    private Status mCurrentStatus = Status.NONE;
    private final PathInterpolator mInterpolator = new PathInterpolator(0.26f, 0.11f, 0.26f, 1.0f);

    public ShadowHelper(Context context, ViewGroup parent, Scene scene) {
        this(context, parent, scene, new ShadowView(context, parent));
    }

    public ShadowHelper(Context context, ViewGroup parent, Scene scene, List<View> targets) {
        this(context, parent, scene, targets, new ShadowView(context, parent));
    }

    public ShadowHelper(Context context, ViewGroup parent, Scene scene, AbsHoverView hoverView) {
        super(context, parent, hoverView);
        mSceneContext = new SceneContext(scene);
    }

    public ShadowHelper(Context context, ViewGroup parent, Scene scene, List<View> targets,
                        AbsHoverView hoverView) {
        super(context, parent, hoverView, targets);
        mSceneContext = new SceneContext(scene);
    }

    /**
     * Starts from the current target's outer size and walks every target, replacing width and
     * height together whenever a target is wider or taller than the running pair. The result is
     * one target's size, not a per-axis maximum: from 100x40, a target of 80x60 gives 80x60
     * because it is taller, then 90x50 gives 90x50 because it is wider.
     */
    private int[] getMaxWidthAndHeight(TargetView currentTarget) {
        int width = currentTarget.getOuterRect().width();
        int height = currentTarget.getOuterRect().height();

        for (TargetView target : mTargets) {
            Rect rect = target.getOuterRect();
            if (rect.width() > width || rect.height() > height) {
                width = rect.width();
                height = rect.height();
            }
        }
        return new int[]{width, height};
    }

    /**
     * Centres a square with sides of twice the pointer radius on the entry point, initializes the
     * hover view with it and adds the view to the overlay while it is still invisible.
     */
    private void initHoverView(int x, int y) {
        final int radius = mContext.getResources()
                .getDimensionPixelSize(R.dimen.vigour_pointer_radius);
        mHoverRegion.set(x - radius, y - radius, x + radius, y + radius);
        mHoverView.init(mHoverRegion, radius, null);
        mHoverView.setVisibility(View.INVISIBLE);
        mOverlay.add(mHoverView);
    }

    /**
     * Stops at the first target in mTargets whose hot spot holds the point. On a hit it moves the
     * old current target to mLastTarget, makes the hit current and sets TARGET; the hit may be the
     * same target as before. On a miss nothing changes.
     */
    private boolean isCursorInAnyTarget(int x, int y) {
        for (TargetView target : mTargets) {
            if (target.getHotSpot().contains(x, y)) {
                mLastTarget = mCurrentTarget;
                mCurrentTarget = target;
                mCurrentStatus = Status.TARGET;
                return true;
            }
        }
        return false;
    }

    private boolean isCursorInTarget(TargetView currentTarget, int x, int y) {
        return currentTarget != null && currentTarget.getHotSpot().contains(x, y);
    }

    /**
     * Layout the hover view to target.
     */
    private void layoutHoverViewToTarget(int x, int y) {
        // The region is centred on the pointer and sized by getMaxWidthAndHeight, not by the
        // target alone. A 120x60 result at (200, 100) gives left 140, top 70, right 260, bottom
        // 130; halving drops odd pixels, so 121 wide makes a region 120 wide.
        int[] maxWidthAndHeight = getMaxWidthAndHeight(mCurrentTarget);
        int halfWidth = maxWidthAndHeight[0] / 2;
        int halfHeight = maxWidthAndHeight[1] / 2;
        mHoverRegion.set(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight);
        mHoverView.enter(x, y, radius, mHoverRegion, mCurrentTarget.getOuterRect());
        LogUtils.d("target = " + mCurrentTarget.getOuterRect() + ", x = " + x + ", y = " + y);
    }

    /**
     * Animates the shadow to mCurrentTarget: its size goes to the target's outer size, its centre
     * goes from the region centre to the hot-spot centre, and its translation goes to 0. Callers
     * must set mCurrentTarget, and usually mLastWidth and mLastHeight, before calling.
     */
    private void moveHoverViewToAnotherTarget() {
        LogUtils.d("moveHoverViewToAnotherTarget");
        if (mMoveAnimator == null) {
            mMoveAnimator = new ObjectAnimator();
            mMoveAnimator.setDuration(mMoveDuration);
            mMoveAnimator.setInterpolator(mInterpolator);
            mMoveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    // The animated centre is absolute, so each frame offsets the region by its
                    // distance from the current centre. A centre of 150 with an animated value of
                    // 170 gives dx 20, and the next frame measures from 170.
                    int dx = (int) animator.getAnimatedValue("positionX")
                            - mHoverRegion.centerX();
                    int dy = (int) animator.getAnimatedValue("positionY")
                            - mHoverRegion.centerY();
                    float translationX = (float) animator.getAnimatedValue("translationX");
                    float translationY = (float) animator.getAnimatedValue("translationY");
                    int width = (int) animator.getAnimatedValue("width");
                    int height = (int) animator.getAnimatedValue("height");

                    if (mHoverView != null) {
                        mHoverView.setTranslationX(translationX);
                        mHoverView.setTranslationY(translationY);
                        mHoverView.updateShape(width, height);
                        mHoverRegion.offset(dx, dy);
                        mHoverView.layout(mHoverRegion.left, mHoverRegion.top,
                                mHoverRegion.right, mHoverRegion.bottom);
                        mHoverView.invalidate();
                    }
                }
            });
            mMoveAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    inAnimation = false;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    inAnimation = false;
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    // Made visible here as well, because initHoverView leaves the view invisible.
                    if (mHoverView != null) {
                        mHoverView.setVisibility(View.VISIBLE);
                    }
                    inAnimation = true;
                }
            });
        }

        // Ends any animation inside the hover view itself so it does not run alongside this one.
        if (mHoverView != null) {
            mHoverView.setVisibility(View.VISIBLE);
            mHoverView.endAnimator();
        }

        int start_width = mLastWidth;
        int start_height = mLastHeight;
        // A restart in mid-flight starts from the size shown now, not the old target's size.
        // cancel fires onAnimationCancel, which clears inAnimation until onAnimationStart sets it
        // again.
        if (mMoveAnimator.isRunning()) {
            start_width = (int) mMoveAnimator.getAnimatedValue("width");
            start_height = (int) mMoveAnimator.getAnimatedValue("height");
            mMoveAnimator.cancel();
        }

        // When both an exit and an entry are pending, the view is first laid out around its
        // current centre at the size chosen for the entered target. A view spanning 100 to 200 has
        // centre 150, so a chosen width of 80 lays it out from 110 to 190.
        if (mOutTarget != null && mInTarget != null) {
            int[] maxWidthAndHeight = getMaxWidthAndHeight(mInTarget);
            int halfWidth = maxWidthAndHeight[0] / 2;
            int halfHeight = maxWidthAndHeight[1] / 2;
            int x = mHoverView.getLeft()
                    + (mHoverView.getRight() - mHoverView.getLeft()) / 2;
            int y = mHoverView.getTop()
                    + (mHoverView.getBottom() - mHoverView.getTop()) / 2;
            mHoverView.layout(x - halfWidth, y - halfHeight,
                    x + halfWidth, y + halfHeight);
        }

        // The start position is taken from mHoverRegion's centre, not the view's, so the region
        // must stay in step with the view.
        mMoveAnimator.setValues(
                PropertyValuesHolder.ofInt("width",
                        start_width, mCurrentTarget.getOuterRect().width()),
                PropertyValuesHolder.ofInt("height",
                        start_height, mCurrentTarget.getOuterRect().height()),
                PropertyValuesHolder.ofInt("positionX",
                        mHoverRegion.centerX(), mCurrentTarget.getHotSpot().centerX()),
                PropertyValuesHolder.ofInt("positionY",
                        mHoverRegion.centerY(), mCurrentTarget.getHotSpot().centerY()),
                PropertyValuesHolder.ofFloat("translationX",
                        mHoverView.getTranslationX(), 0.0f),
                PropertyValuesHolder.ofFloat("translationY",
                        mHoverView.getTranslationY(), 0.0f));

        mMoveAnimator.start();
    }

    @Override
    public void checkPosition() {
        if ((mCurrentStatus == Status.REGION || mCurrentStatus == Status.TARGET)
                && isCursorInAnyTarget(mCurrentX, mCurrentY)) {
            moveHoverViewToAnotherTarget();
        }
    }

    @Override
    public void handleActionDown(float x, float y) {
        LogUtils.i("actionDown");
        final int actionDownX = Math.round(x);
        final int actionDownY = Math.round(y);
        mCurrentX = actionDownX;
        mCurrentY = actionDownY;

        // Does nothing when no target is followed. A press outside the current target's hot spot
        // moves the shadow off the target and clears the following state.
        if (mCurrentTarget != null) {
            if (isCursorInTarget(mCurrentTarget, actionDownX, actionDownY)) {
                mTargetHelper.actionDown(mCurrentTarget);
                mHoverView.actionDown(actionDownX, actionDownY);
            } else {
                layoutHoverViewOut(actionDownX, actionDownY);
                mCurrentStatus = Status.NONE;
                mCurrentTarget = null;
            }
        }
    }

    @Override
    public void handleActionMove(float currentX, float currentY,
                                 float previousX, float previousY) {
        // Nothing to do.
    }

    @Override
    public void handleActionUp(float x, float y) {
        LogUtils.i("actionUp");
        final int actionUpX = Math.round(x);
        final int actionUpY = Math.round(y);
        mCurrentX = actionUpX;
        mCurrentY = actionUpY;

        // The hover view gets the release whether or not a target is followed.
        if (mCurrentTarget != null) {
            mTargetHelper.actionUp(mCurrentTarget);
        }
        mHoverView.actionUp(actionUpX, actionUpY);

        // In REGION the cursor is off the target's hot spot but mCurrentTarget still names it, so
        // a release there clicks that target.
        if (mCurrentStatus == Status.REGION && mCurrentTarget != null) {
            View targetView = mCurrentTarget.getTargetView();
            if (targetView != null) {
                targetView.performClick();
            }
        }
    }

    @Override
    public void handleHoverEnter(float x, float y) {
        final int enterX = Math.round(x);
        final int enterY = Math.round(y);
        mCurrentX = enterX;
        mCurrentY = enterY;
        LogUtils.i("handleHoverEnter: (" + enterX + ", " + enterY + ")");

        // Initialize hover view and add it to the ViewOverlay to draw on the top.
        initHoverView(enterX, enterY);

        mCurrentStatus = Status.NONE;
        if (isCursorInAnyTarget(enterX, enterY)) {
            // Layout the hover view to the target which cursor current in.
            layoutHoverViewToTarget(enterX, enterY);
            mCurrentStatus = Status.TARGET;

            // Notify target the enter event.
            mTargetHelper.enter(mCurrentTarget);
            LogUtils.d("layout to target: " + mCurrentTarget.getTargetView());
        }
    }

    @Override
    public void handleHoverExit(float x, float y) {
        LogUtils.i("handleHoverExit");
        final int exitX = Math.round(x);
        final int exitY = Math.round(y);
        mCurrentX = exitX;
        mCurrentY = exitY;

        // Chooses actionUpWithExit or exit by comparing the target view's alpha with its origin
        // alpha. All following fields are then cleared so the next enter starts fresh.
        if (mCurrentTarget != null) {
            if (mCurrentTarget.getOriginAlpha()
                    != mCurrentTarget.getTargetView().getAlpha()) {
                mTargetHelper.actionUpWithExit(mCurrentTarget);
            } else {
                mTargetHelper.exit(mCurrentTarget);
            }
            mCurrentTarget = null;
            mInTarget = null;
            mOutTarget = null;
        }

        // The view is removed from the overlay on each exit; initHoverView adds it again on the
        // next enter.
        if (mHoverView != null) {
            if (mHoverView.isInAnimation()) {
                mHoverView.endAnimator();
            }
            mHoverView.setVisibility(View.INVISIBLE);
            mOverlay.remove(mHoverView);
        }

        ReflectionUtils.interceptPointerIcon(mParent, false);
        mParent.setPointerIcon(PointerIcon
                .getSystemIcon(mContext, PointerIcon.TYPE_DEFAULT));
    }

    @Override
    public void handleHoverMove(float currentX, float currentY,
                                float previousX, float previousY) {
        // Both points are rounded; the previous point feeds offsetHoverRegion and the target
        // helper.
        final int newX = Math.round(currentX);
        final int newY = Math.round(currentY);
        mCurrentX = newX;
        mCurrentY = newY;
        final int oldX = Math.round(previousX);
        final int oldY = Math.round(previousY);

        switch (mCurrentStatus) {
            // Leaving the effect region is checked before leaving the target. The shadow exits,
            // the state becomes NONE and the target is queued in mOutTarget, so the code after the
            // switch exits it and clears mCurrentTarget.
            case TARGET:
                // Check if the cursor is in the effective region.
                if (!mSceneContext.isCursorInRegion(newX, newY, null)) {
                    // Lay the hover view out of the region.
                    layoutHoverViewOut(newX, newY);
                    mCurrentStatus = Status.NONE;
                    mOutTarget = mCurrentTarget;
                    LogUtils.d("TARGET: layout out target");
                    break;
                }

                // Has cursor out current target.
                if (!isCursorInTarget(mCurrentTarget, newX, newY)) {
                    // The old target is queued before the search because isCursorInAnyTarget
                    // overwrites mCurrentTarget. The cursor is outside the current hot spot, so
                    // any hit is another target; it is queued in mInTarget, and the start size
                    // comes from the target being left.
                    mOutTarget = mCurrentTarget;

                    // Check if the cursor is in another target.
                    if (isCursorInAnyTarget(newX, newY)) {
                        // Move the hover view to another target.
                        mInTarget = mCurrentTarget;
                        if (mOutTarget != null) {
                            mLastWidth = mOutTarget.getOuterRect().width();
                            mLastHeight = mOutTarget.getOuterRect().height();
                            moveHoverViewToAnotherTarget();
                        }
                        LogUtils.d("TARGET: move to another target");
                    } else {
                        // The cursor left the target but stays in the effective region.
                        mOutTarget = null;
                        // Staying in the region exits nothing, and mCurrentTarget keeps the target
                        // just left, so REGION can animate from its size and a release can click
                        // it.
                        mCurrentStatus = Status.REGION;
                        if (mCurrentTarget != null) {
                            mLastWidth = mCurrentTarget.getOuterRect().width();
                            mLastHeight = mCurrentTarget.getOuterRect().height();
                        }
                        LogUtils.d("TARGET: move to region");
                    }
                    break;
                }

                // Follow the cursor while no animation is running.
                if (!inAnimation && !mHoverView.isInAnimation()) {
                    // The shadow follows only when neither this helper's move animation nor the
                    // hover view's own animation is running; the target helper gets the same step
                    // with zero extra values.
                    mSceneContext.offsetHoverRegion(oldX, oldY, newX, newY, mHoverRegion,
                            mCurrentTarget, mHoverView);
                    mTargetHelper.move(mCurrentTarget, oldX, oldY, newX, newY, 0.0f, 0.0f);
                }
                break;
            // A hit on any target, even the one just left, animates the shadow there. mLastTarget
            // is exited and the hit entered after the switch, so returning to the same target
            // sends an exit and then an enter.
            case REGION:
                // Check if the cursor is in the target.
                if (isCursorInAnyTarget(newX, newY)) {
                    mCurrentStatus = Status.TARGET;
                    mOutTarget = mLastTarget;
                    mInTarget = mCurrentTarget;
                    moveHoverViewToAnotherTarget();
                    LogUtils.d("REGION: move to another target");
                    break;
                }

                // Check if the cursor is in the effective region.
                if (!mSceneContext.isCursorInRegion(newX, newY, null)) {
                    // Lay the hover view out of the region.
                    layoutHoverViewOut(newX, newY);
                    mCurrentStatus = Status.NONE;
                    mOutTarget = mCurrentTarget;
                    LogUtils.d("REGION: layout out target");
                    break;
                }

                // Inside the region but off every target, the shadow keeps following the cursor
                // with no animation check.
                mSceneContext.offsetHoverRegion(oldX, oldY, newX, newY, mHoverRegion,
                        mCurrentTarget, mHoverView);
                mTargetHelper.move(mCurrentTarget, oldX, oldY, newX, newY, 0.0f, 0.0f);
                LogUtils.d("REGION: move hover view");
                break;
            // From NONE a hit snaps the shadow onto the target without animation and queues the
            // target's entry.
            case NONE:
                // Check if the cursor in target.
                if (isCursorInAnyTarget(newX, newY)) {
                    // Layout the hover view to the new position.
                    layoutHoverViewToTarget(newX, newY);
                    mCurrentStatus = Status.TARGET;
                    mInTarget = mCurrentTarget;
                    LogUtils.d("NONE: layout to target");
                    break;
                }

                // Translate the hover view to the new position.
                mHoverRegion.offset(oldX, oldY);
                mHoverView.layout(mHoverRegion.left, mHoverRegion.top,
                        mHoverRegion.right, mHoverRegion.bottom);
                break;
            default:
                break;
        }

        // Exits go out before entries, so a switch reports leaving the old target first.
        // mCurrentTarget is cleared only when the state fell to NONE; on a switch it already names
        // the new target.
        if (mOutTarget != null) {
            mTargetHelper.exit(mOutTarget);
            LogUtils.d("target: " + mOutTarget.getTargetView() + " out");
            mOutTarget = null;
            if (mCurrentStatus == Status.NONE && mCurrentTarget != null) {
                mCurrentTarget = null;
            }
        }

        if (mInTarget != null) {
            mTargetHelper.enter(mInTarget);
            LogUtils.d("target: " + mInTarget.getTargetView() + " in");
            mInTarget = null;
        }

    }

    /**
     * Also used by handleActionDown. A running move is cancelled and translation reset, so exit
     * starts from the laid-out position and not from a half-animated offset.
     */
    protected void layoutHoverViewOut(int x, int y) {
        LogUtils.d("layout hover view out");
        if (mMoveAnimator != null && mMoveAnimator.isRunning()) {
            mMoveAnimator.cancel();
            inAnimation = false;
        }

        mHoverView.setTranslationX(0.0f);
        mHoverView.setTranslationY(0.0f);
        mHoverView.exit(x, y, mHoverRegion);
    }

    @Override
    protected void updateHoverEffectRegion() {
        mSceneContext.setEffectRegion(mTargets);
    }

}
