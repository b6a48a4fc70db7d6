/*
 * Drives a pointer shadow that follows hover input, snaps onto hovered targets and animates
 * between them, using an overlay view and a MultiScene-backed scene context. Hover enter sets up
 * the shadow view and may place it on a target under the cursor. Each hover move then runs a
 * three-state machine (TARGET, REGION, NONE) that lays the shadow onto a target, lets it follow
 * the cursor, morphs it to another target or lays it out. Target enter and exit notifications are
 * collected in mOutTarget and mInTarget and sent at the end of each move, exit first. Hover exit
 * tears the view down, so moves are only meaningful between an enter and an exit.
 */
package com.vivo.widget.hover.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;

import com.vivo.widget.hover.R;
import com.vivo.widget.hover.base.AbsHoverView;
import com.vivo.widget.hover.base.HoverEventHelper;
import com.vivo.widget.hover.base.Scene;
import com.vivo.widget.hover.scene.MultiScene;
import com.vivo.widget.hover.utils.CoordinateUtils;
import com.vivo.widget.hover.utils.LogUtils;
import com.vivo.widget.hover.utils.ObjectUtils;
import com.vivo.widget.hover.utils.ReflectionUtils;
import com.vivo.widget.hover.view.MultiShadowView;
import com.vivo.widget.hover.view.TargetView;

import java.util.List;
import java.util.Map;

/**
 * Keeps cursor position, current target, state and shadow geometry together, because all hover,
 * press and position-check callbacks read and change the same fields.
 */
public class MultiShadowHelper extends HoverEventHelper {

	/**
	 * Screen-space bounds of the shadow view. It is rebuilt on hover enter and when snapping to a
	 * target, and offset on free moves and on every frame of the move animation.
	 */
	private final Rect mHoverRegion = new Rect();
    /**
     * Selects the hover-move branch. TARGET means the cursor is inside the current target's
     * hotspot. REGION means it left the hotspot but is still inside the scene region. NONE means
     * no target is shown.
     */
    private Status mCurrentStatus = Status.NONE;
    /**
     * Cubic-bezier easing used only by the target-to-target move animation.
     */
    private final PathInterpolator mInterpolator = new PathInterpolator(0.26f, 0.11f, 0.26f, 1f);

    /**
     * Created lazily on the first target-to-target move and reused afterwards; setValues replaces
     * its property holders before each start.
     */
    private ValueAnimator mMoveAnimator;
    /**
     * Start width for the next move animation: the size of the target being left, stored before
     * the animation is built.
     */
    private int mLastWidth;
    private int mLastHeight;

    /**
     * Answers region membership, move duration, move coefficients and follow offsets for the
     * current scene.
     */
    private final SceneContext mSceneContext = new SceneContext(new MultiScene());

    /**
     * Target dropped by checkPosition; while non-null, the NONE state does not lay the shadow onto
     * a target again. It is cleared when the shadow's exit animation ends.
     */
    private TargetView mCheckoutTarget;
    /**
     * True from move-animator start until end or cancel; while true, the TARGET branch does not
     * apply follow offsets, which would fight the animated region.
     */
    private boolean inAnimation;

    public MultiShadowHelper(Context context) {
        super(context, new MultiShadowView(context));
    }

    @Override
    protected void updateHoverEffectRegion() {
        // A target with an empty hotspot can never contain the cursor, so the shadow is laid out
        // and the target exited before the scene region is refreshed.
        if (mCurrentTarget != null && mCurrentTarget.getHotSpot().isEmpty()) {
            LogUtils.d("update hover region, layout out target");

            layoutHoverViewOut(mCurrentX, mCurrentY, true);
        }

        // Recomputes the scene region from the current target information so later
        // isCursorInRegion checks use the new layout.
        mSceneContext.setEffectSceneAndRegion(mTargetInformation);
    }

    /**
     * Null when there is no current target; the scene context receives that null as is.
     */
    private Scene getCurrentScene() {
        if (mCurrentTarget != null) {
            return mCurrentTarget.getScene();
        } else {
            return null;
        }
    }

    /**
     * Size used for the shadow when it enters a target: starts from the target's outer rect and
     * adopts a sibling's size only when both its width and height are at least the current ones.
     * Example: start 100x40; sibling 120x50 is taken; a later sibling 200x30 is skipped because
     * its height is smaller. The result is therefore not the per-axis maximum.
     */
    private int[] getMaxWidthAndHeight(TargetView targetView) {
        int width = targetView.getOuterRect().width();
        int height = targetView.getOuterRect().height();
        View targetParent = targetView.getParent();
        if (targetParent != null) {
            List<TargetView> targetViewList = mTargetInformation.get(targetParent);
            if (targetViewList != null) {
                for (TargetView view : targetViewList) {
                    Rect curTargetRegion = view.getOuterRect();
                    if (curTargetRegion.width() >= width && curTargetRegion.height() >= height) {
                        width = curTargetRegion.width();
                        height = curTargetRegion.height();
                    }
                }
            }
        }
        return new int[] { width, height };
    }

    private void initHoverView(int x, int y) {
        // Builds a square of side 2*radius centred on the cursor; with radius 12 at (100, 50) the
        // region is (88, 38, 112, 62).
        int radius = mContext.getResources().getDimensionPixelSize(R.dimen.vigour_pointer_radius);
        mHoverRegion.set(x - radius, y - radius, x + radius, y + radius);

        mHoverView.init(mHoverRegion, radius, null);
        // Added to the overlay while invisible; it is shown by the move animator or by the hover
        // view's own enter logic.
        mHoverView.setVisibility(View.INVISIBLE);
        mDecorOverlay.add(mHoverView);
        mHoverView.setAnimatorListener(new AbsHoverView.AnimatorListener() {

	                @Override
	                public void onEnterAnimatorStart() {

	                }

	                @Override
	                public void onEnterAnimatorEnd() {

	                }

	                @Override
	                public void onExitAnimatorStart() {

	                }

	                @Override
	                public void onExitAnimatorEnd() {
	                    // Ends the checkout from checkPosition, so the NONE state can lay the
	                    // shadow onto a target again.
	                    mCheckoutTarget = null;
	                }
	            });
    }

    /**
     * Side effect: on the first hit it sets mCurrentTarget and sets mCurrentStatus to TARGET. On a
     * miss both are left unchanged. With overlapping hotspots, the map's iteration order decides
     * which target wins.
     */
    private boolean isCursorInAnyTarget(final int x, final int y) {
        boolean isCursorInAnyTarget = false;
        for (Map.Entry<View, List<TargetView>> entries : mTargetInformation.entrySet()) {
            View container = entries.getKey();
            // only the first hover child of a ViewGroup parent is considered
	            if (container != null && container.getParent() != null && container.getParent() instanceof ViewGroup) {
	                // A container whose ViewGroup parent reports a different first hover child is
	                // skipped. Containers without a ViewGroup parent are always checked.
	                View hoverChild = ReflectionUtils.getFirstHoverChild((ViewGroup) container.getParent());
	                if (hoverChild == null || hoverChild != container) {
	                    continue;
	                }
	            }
            List<TargetView> targetViewList = entries.getValue();
            if (targetViewList != null) {
                for (final TargetView targetView : targetViewList) {
                    // A hit needs the cursor inside the hotspot and the target view not covered,
                    // so a hidden target under the cursor is ignored.
                    if (targetView.getHotSpot().contains(x, y) && !CoordinateUtils.isViewCovered(targetView.getTargetView())) {
                        mCurrentTarget = targetView;
                        mCurrentStatus = Status.TARGET;
                        isCursorInAnyTarget = true;
                        break;
                    }
                }
                // Stops the outer loop too, so only the first matching target is kept.
                if (isCursorInAnyTarget) {
                    break;
                }
            }
        }
        return isCursorInAnyTarget;
    }

    /**
     * Tests the hotspot only, not the scene region; null gives false.
     */
    private boolean isCursorInTarget(TargetView target, final int x, final int y) {
        if (target == null) {
            return false;
        }
        return target.getHotSpot().contains(x, y);
    }

    /**
     * Uses the parent's on-screen visible rect, so a cursor over a clipped part of the parent
     * counts as outside.
     */
    private boolean isCursorInTargetParent(final int x, final int y, TargetView targetView) {
        if (targetView != null) {
            Rect currentViewRect = new Rect();
            targetView.getParent().getGlobalVisibleRect(currentViewRect);
            if (currentViewRect.contains(x, y)) {
                return true;
            } else {
                if (LogUtils.debugable()) {
                    LogUtils.d("view : " + targetView.getTargetView() + ",parent : " + targetView.getParent()
                            + ",currentViewRect : " + currentViewRect + ",x : " + x + ",y : " + y);
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Cancels a running move animation first so its update listener cannot lay the region out
     * again after the exit. With callTargetHelperHoverExit false, mCurrentTarget is kept and the
     * caller reports the exit through mOutTarget.
     */
    private void layoutHoverViewOut(int x, int y, boolean callTargetHelperHoverExit) {
        if (LogUtils.debugable()) {
            LogUtils.d("layout hover view out x : " + x + " , y : " + y + " , mHoverRegion : " + mHoverRegion);
        }
        if (mMoveAnimator != null && mMoveAnimator.isRunning()) {
            mMoveAnimator.cancel();
            inAnimation = false;
        }

        // The translation reset undoes any offset left by the move animation or by scene follow
        // offsets before the exit animation runs.
        mCurrentStatus = Status.NONE;
        mHoverView.setTranslationX(0);
        mHoverView.setTranslationY(0);

        if (callTargetHelperHoverExit) {
            mTargetHelper.exit(mCurrentTarget);
            mCurrentTarget = null;
        }

        mHoverView.exit(x, y, mHoverRegion);

    }

    private void layoutHoverViewToTarget(int x, int y) {
        // Sizes the region by the largest qualifying sibling, centred on the cursor. Example:
        // 120x50 at (300, 200) gives (240, 175, 360, 225). Needs mCurrentTarget to be set.
        int[] maxWidthAndHeight = getMaxWidthAndHeight(mCurrentTarget);
        int halfWidth = maxWidthAndHeight[0] / 2;
        int halfHeight = maxWidthAndHeight[1] / 2;
        mHoverRegion.set(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight);
        mHoverView.enter(x, y, mCurrentTarget.getRadius(), mHoverRegion, mCurrentTarget.getOuterRect(),
                mCurrentTarget.getNormalAlphaStart(), mCurrentTarget.getDarkAlphaStart());
        LogUtils.i("target = " + mCurrentTarget.getOuterRect() + ", x = " + x + ", y = " + y + ", mHoverRegion = "
            + mHoverRegion);
    }

    /**
     * Morphs the shadow from its current size and centre to the current target's size and hotspot
     * centre, while easing translation back to zero.
     */
    private void moveHoverViewToAnotherTarget() {

        if (mMoveAnimator == null) {
            mMoveAnimator = new ObjectAnimator();
            mMoveAnimator.setInterpolator(mInterpolator);
            mMoveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // positionX and positionY are absolute centres, so subtracting the current
                        // region centre gives this frame's delta. Example: centre 100, animated
                        // 110, offset 10. The region then tracks the animated centre.
                        int moveCurrentX = (int) animation.getAnimatedValue("positionX") - mHoverRegion.centerX();
                        int moveCurrentY = (int) animation.getAnimatedValue("positionY") - mHoverRegion.centerY();
                        int bornWidth = (int) animation.getAnimatedValue("width");
                        int bornHeight = (int) animation.getAnimatedValue("height");
                        float translationX = (float) animation.getAnimatedValue("translationX");
                        float translationY = (float) animation.getAnimatedValue("translationY");

                        // The values are read before this check, so a null view only skips
                        // applying them.
                        if (mHoverView == null) {
                            return;
                        }

                        mHoverView.setTranslationX(translationX);
                        mHoverView.setTranslationY(translationY);
                        mHoverView.updateShape(bornWidth, bornHeight);
                        mHoverRegion.offset(moveCurrentX, moveCurrentY);
                        mHoverView.updateLayout(mHoverRegion.left, mHoverRegion.top, mHoverRegion.right,
                                mHoverRegion.bottom);
                        mHoverView.invalidate();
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
                        if (mHoverView != null) {
                            mHoverView.setVisibility(View.VISIBLE);
                        }
                        inAnimation = true;
                    }
                });
        }

        // Duration comes from the scene for the target being entered, set before each start.
        mMoveAnimator.setDuration(mSceneContext.getCurrentMoveDuration(mCurrentTarget));

		if (mHoverView != null) {
			mHoverView.setVisibility(View.VISIBLE);
			// Stops the hover view's own running animation so it does not compete with the move
			// animator.
			mHoverView.endAnimator();
		}

        int width = mLastWidth;
        int height = mLastHeight;

        // When a move is interrupted, the new animation starts from the current animated size
        // rather than the old target's size, which avoids a visible jump. The running animation is
        // cancelled only after its values are read.
        if (mMoveAnimator.isRunning()) {
            width = (Integer) mMoveAnimator.getAnimatedValue("width");
            height = (Integer) mMoveAnimator.getAnimatedValue("height");
            mMoveAnimator.cancel();
        }

		// When moving from one target to another, recenter the hover region
		// on the hover view using the size of the entered target and reset
		// its pivot.
        if (mOutTarget != null && mInTarget != null) {
            mSceneContext.getCurrentScene(mOutTarget);
            mSceneContext.getCurrentScene(mInTarget);

            int[] maxWidthAndHeight = getMaxWidthAndHeight(mInTarget);
            int halfWidth = maxWidthAndHeight[0] / 2;
            int halfHeight = maxWidthAndHeight[1] / 2;
            // Centre of the shadow's current layout bounds, so recentring keeps it where it is
            // drawn; integer division rounds down.
            int rectX = mHoverView.getLeft() + (mHoverView.getRight() - mHoverView.getLeft()) / 2;
            int rectY = mHoverView.getTop() + (mHoverView.getBottom() - mHoverView.getTop()) / 2;
            mHoverRegion.set(rectX - halfWidth, rectY - halfHeight, rectX + halfWidth, rectY + halfHeight);

            mHoverView.setPivot(mHoverRegion.width() / 2, mHoverRegion.height() / 2);
            mHoverView.updateLayout(mHoverRegion.left, mHoverRegion.top, mHoverRegion.right, mHoverRegion.bottom);
        }

        // Width and height go from the start size to the new target's size, the centre from the
        // region centre to the hotspot centre, and translation to zero.
        PropertyValuesHolder width_ = PropertyValuesHolder.ofInt("width", width, mCurrentTarget.getWidth());
        PropertyValuesHolder height_ = PropertyValuesHolder.ofInt("height", height, mCurrentTarget.getHeight());
        PropertyValuesHolder position_x = PropertyValuesHolder.ofInt("positionX", mHoverRegion.centerX(),
                mCurrentTarget.getHotSpot().centerX());
        PropertyValuesHolder position_y = PropertyValuesHolder.ofInt("positionY", mHoverRegion.centerY(),
                mCurrentTarget.getHotSpot().centerY());
        PropertyValuesHolder translationX = PropertyValuesHolder.ofFloat("translationX", mHoverView.getTranslationX(),
                0f);
        PropertyValuesHolder translationY = PropertyValuesHolder.ofFloat("translationY", mHoverView.getTranslationY(),
                0f);

        if (LogUtils.debugable()) {
            LogUtils.d("width: (" + width + ", " + mCurrentTarget.getWidth() + ")" + ";height: (" + height + ", "
                + mCurrentTarget.getHeight() + ")" + ";positionX: (" + mHoverRegion.centerX() + ", "
                + mCurrentTarget.getHotSpot().centerX() + ")" + ";positionY: (" + mHoverRegion.centerY() + ", "
                + mCurrentTarget.getHotSpot().centerY() + ")" + ";translationX: (" + mHoverView.getTranslationX()
                + ", translationY: (" + mHoverView.getTranslationY() + ", mHoverRegion: (" + mHoverRegion);
        }

        mMoveAnimator.setValues(width_, height_, position_x, position_y, translationX, translationY);
        mMoveAnimator.start();
    }

    @Override
    public void checkPosition() {
        // With no current target there is nothing to validate.
        if (mCurrentTarget != null) {
            View currentTargetParent = mCurrentTarget.getParent();
            boolean isParentHover = true;
            if (currentTargetParent != null && currentTargetParent.getParent() != null
                    && currentTargetParent.getParent() instanceof ViewGroup) {
                // The first-hover-child check applies only to containers that pass the title-view
                // check; any other parent counts as hovered.
                if (ObjectUtils.isVivoTitleView(currentTargetParent)) {
                    final ViewGroup parent = (ViewGroup) currentTargetParent.getParent();
                    if (parent != null) {
                        final View hoverChild = ReflectionUtils.getFirstHoverChild(parent);
                        if (hoverChild == null || hoverChild != currentTargetParent) {
                            isParentHover = false;
                        } else {
                            isParentHover = true;
                        }
                    }
                }

            }
            boolean isInRegion = mSceneContext.isCursorInRegion(mCurrentX, mCurrentY, getCurrentScene());
            boolean isCursorInTarget = isCursorInTarget(mCurrentTarget, mCurrentX, mCurrentY);
            LogUtils.d("inRegion: " + isInRegion + ", inTarget: " + isCursorInTarget + ", inHover: " + isParentHover);

            // The target stays only when the cursor is in the scene region, in the hotspot and in
            // a hovered parent; failing any one checks it out.
            if (isInRegion && isCursorInTarget && isParentHover) {
				// Snaps the shadow exactly onto the target's outer rect, with translation cleared
				// and pivot at its centre, when the region has drifted from it.
				if (!mHoverRegion.equals(mCurrentTarget.getOuterRect())) {
					int[] location = new int[2];
					mHoverView.getLocationOnScreen(location);
					mHoverRegion.set(mCurrentTarget.getOuterRect());
					mHoverView.setTranslationX(0);
					mHoverView.setTranslationY(0);
					mHoverView.setPivot(mHoverRegion.width() / 2, mHoverRegion
							.height() / 2);
					mHoverView.layout(mHoverRegion.left, mHoverRegion.top, mHoverRegion.right,
							mHoverRegion.bottom);
					mHoverView.invalidate();
                }
            } else {
                LogUtils.d("check out");
                // Remembered so the NONE state does not lay the shadow onto a target again until
                // the exit animation finishes.
                mCheckoutTarget = mCurrentTarget;
                layoutHoverViewOut(mCurrentX, mCurrentY, true);

            }
        }
    }

    @Override
    public void handleActionDown(float rawX, float rawY) {
        // Rounded raw coordinates become the shared cursor position that checkPosition and
        // resetPointer use later.
        int x = Math.round(rawX);
        int y = Math.round(rawY);
        LogUtils.i("action down: (" + x + ", " + y + ")");
        mCurrentX = x;
        mCurrentY = y;
        mHoverView.setCurrentX(x);
        mHoverView.setCurrentY(y);
        // With a target, the press goes to the target helper and the shadow gets the target's
        // scale and alpha ranges; otherwise the shadow gets plain coordinates.
        if (mCurrentTarget != null) {
            mHoverView.setScaleCoefficient(mCurrentTarget.getScaleCoefficient());
            mTargetHelper.actionDown(mCurrentTarget);
            mHoverView.actionDown(x, y, mCurrentTarget.getNormalAlphaStart(), mCurrentTarget.getNormalAlphaEnd(),
                    mCurrentTarget.getDarkAlphaStart(), mCurrentTarget.getDarkAlphaEnd());
        } else {
            mHoverView.actionDown(x, y);
        }
    }

    @Override
    public void handleActionMove(float rawX, float rawY, float rawDx, float rawDy) {
        // Moves during a press only log; position is tracked by hover moves and press events.
        if (LogUtils.debugable()) {
            LogUtils.d("action move: (" + rawX + ", " + rawY + ")");
        }
    }

    @Override
    public void handleActionUp(float rawX, float rawY) {
        int x = Math.round(rawX);
        int y = Math.round(rawY);
        LogUtils.i("action up: (" + x + ", " + y + ")");
        mCurrentX = x;
        mCurrentY = y;
        mHoverView.setCurrentX(x);
        mHoverView.setCurrentY(y);
        // Mirrors handleActionDown so a press started on a target is released with the same alpha
        // ranges.
        if (mCurrentTarget != null) {
            mHoverView.setScaleCoefficient(mCurrentTarget.getScaleCoefficient());
            mTargetHelper.actionUp(mCurrentTarget);
            mHoverView.actionUp(x, y, mCurrentTarget.getNormalAlphaStart(), mCurrentTarget.getNormalAlphaEnd(),
                    mCurrentTarget.getDarkAlphaStart(), mCurrentTarget.getDarkAlphaEnd());
        } else {
            mHoverView.actionUp(x, y);
        }
    }

    @Override
    public void handleHoverEnter(float rawX, float rawY) {
        int x = Math.round(rawX);
        int y = Math.round(rawY);
        LogUtils.i("handleHoverEnter: (" + x + ", " + y + ")");

        mCurrentX = x;
        mCurrentY = y;
        mHoverView.setCurrentX(x);
        mHoverView.setCurrentY(y);
        // Must run before any hover move: it sizes the region on the cursor and adds the view to
        // the overlay that handleHoverExit removes it from.
        initHoverView(x, y);
        mHoverView.setExit(false);
        mCurrentStatus = Status.NONE;
        // isCursorInAnyTarget has already set mCurrentTarget, which layoutHoverViewToTarget and
        // the enter call depend on.
        if (isCursorInAnyTarget(x, y)) {
            layoutHoverViewToTarget(x, y);
            mCurrentStatus = Status.TARGET;
            mTargetHelper.enter(mCurrentTarget);
            LogUtils.d("layout to target: " + mCurrentTarget.getTargetView());
        }

    }

    @Override
    public void handleHoverExit(float rawX, float rawY) {
        LogUtils.i("handleHoverExit");
        if (mCurrentTarget != null) {
            // Compares the target view's current alpha with its recorded origin alpha and uses
            // actionUpWithExit when they differ, plain exit otherwise.
            if (mCurrentTarget.getOriginAlpha() != mCurrentTarget.getTargetView().getAlpha()) {
                mTargetHelper.actionUpWithExit(mCurrentTarget);
                LogUtils.d("actionUpWithExit target = " + mCurrentTarget.getTargetView());
            } else {
                mTargetHelper.exit(mCurrentTarget);
                LogUtils.d("target = " + mCurrentTarget.getTargetView() + " out");
            }
            mCurrentTarget = null;
            mCurrentStatus = Status.NONE;
            // Pending transitions are dropped so a later hover move does not send a stale enter or
            // exit.
            mInTarget = null;
            mOutTarget = null;
        }
        if (mHoverView != null) {
            // Teardown: ends a running shadow animation, hides and removes the view, clears
            // translation and callbacks, and shows the system pointer again.
            mHoverView.setExit(true);
            if (mHoverView.isInAnimation()) {
                mHoverView.endAnimator();
                LogUtils.d("hover view end animator");
            }
            mHoverView.setVisibility(View.INVISIBLE);
            mDecorOverlay.remove(mHoverView);
            mHoverView.setTranslationX(0);
            mHoverView.setTranslationY(0);
            mHoverView.removeCallback();
            mHoverView.showSystemPointer();
        }
    }

    @Override
    public void handleHoverMove(float rawX, float rawY, float rawDx, float rawDy) {
        final int x = Math.round(rawX);
        final int y = Math.round(rawY);
        mCurrentX = x;
        mCurrentY = y;
        mHoverView.setCurrentX(x);
        mHoverView.setCurrentY(y);
        // Deltas are rounded on their own, so they may differ by one from the difference of
        // rounded positions.
        final int dx = Math.round(rawDx);
        final int dy = Math.round(rawDy);



        switch (mCurrentStatus) {
            case TARGET:
                // Leaving the scene region lays the shadow out without notifying; the exit is sent
                // below via mOutTarget and then mCurrentTarget is cleared, since the state is
                // NONE.
                if (!mSceneContext.isCursorInRegion(x, y, getCurrentScene())) {
                    LogUtils.d("TARGET: layout out target");
                    layoutHoverViewOut(x, y, false);
                    mOutTarget = mCurrentTarget;
                } else if (!isCursorInTarget(mCurrentTarget, x, y)) {
                    mOutTarget = mCurrentTarget;
                    // isCursorInAnyTarget replaces mCurrentTarget with the newly hit target, which
                    // is why the old one was stored in mOutTarget just before.
                    if (isCursorInAnyTarget(x, y)) {
                        mInTarget = mCurrentTarget;
                        mLastWidth = mOutTarget.getWidth();
                        mLastHeight = mOutTarget.getHeight();
                        LogUtils.d("TARGET: move to another target");
                        moveHoverViewToAnotherTarget();
                    } else {
                        // REGION keeps mCurrentTarget and sends no exit; the stored size becomes
                        // the start size if a move animation follows.
                        mCurrentStatus = Status.REGION;
                        mLastWidth = mCurrentTarget.getWidth();
                        mLastHeight = mCurrentTarget.getHeight();
                        LogUtils.d("TARGET: move to region");
                    }
                } else {
                    // Follow offsets and move coefficients apply only while neither the move
                    // animator nor the shadow's own animation runs.
                    if (!inAnimation && !mHoverView.isInAnimation()) {
                        mSceneContext.offsetHoverRegion(dx, dy, x, y, mHoverRegion, mCurrentTarget, mHoverView);
                        float[] currentMoveCoefficient = mSceneContext.getCurrentMoveCoefficient(mCurrentTarget);
                        mTargetHelper.move(mCurrentTarget, dx, dy, x, y, currentMoveCoefficient[0],
                                currentMoveCoefficient[1]);
                    }
                }
                break;
            case REGION:
                // Kept because isCursorInAnyTarget overwrites mCurrentTarget. If the same target
                // is hit again, no exit is sent but its enter is, and the move animation runs
                // without recentring.
                TargetView oldCurrentTarget = mCurrentTarget;
                if (isCursorInAnyTarget(x, y)) {
                    mCurrentStatus = Status.TARGET;
                    mInTarget = mCurrentTarget;
                    if (oldCurrentTarget != mCurrentTarget) {
                        LogUtils.d("REGION: mOldCurrentTarget:" + oldCurrentTarget + ",mCurrentTarget:"
                            + mCurrentTarget);
                        mOutTarget = oldCurrentTarget;
                    }
                    LogUtils.d("REGION: move to another target");
                    moveHoverViewToAnotherTarget();
                } else if (!mSceneContext.isCursorInRegion(x, y, getCurrentScene())) {
                    LogUtils.d("REGION: layout out target");
                    layoutHoverViewOut(x, y, false);
                    mOutTarget = mCurrentTarget;
                } else if (isCursorInTargetParent(x, y, mCurrentTarget)
                    && mSceneContext.isCursorInRegion(x, y, getCurrentScene())) {
                    mSceneContext.offsetHoverRegion(dx, dy, x, y, mHoverRegion, mCurrentTarget, mHoverView);
                    float[] currentMoveCoefficient = mSceneContext.getCurrentMoveCoefficient(mCurrentTarget);
                    LogUtils.d("REGION: move hover view");
                    mTargetHelper.move(mCurrentTarget, dx, dy, x, y, currentMoveCoefficient[0],
                            currentMoveCoefficient[1]);
                } else {
                    LogUtils.d("REGION: out parent , layout out target");
                    // The cursor left the parent's visible area, so the shadow is laid out and the
                    // exit is sent below.
                    layoutHoverViewOut(x, y, false);
                    mOutTarget = mCurrentTarget;
                }
                break;
            case NONE:
                if (isCursorInAnyTarget(x, y)) {
                    // A checked-out target blocks a new layout onto any target until the exit
                    // animation clears mCheckoutTarget.
                    if (mCheckoutTarget == null) {
                        LogUtils.d("NONE: layout to target");
                        layoutHoverViewToTarget(x, y);
                        mCurrentStatus = Status.TARGET;
                        mInTarget = mCurrentTarget;
                    }
                } else {
                    // With no target, the shadow region simply follows the cursor by the rounded
                    // deltas.
                    mHoverRegion.offset(dx, dy);
                    mHoverView.updateLayout(mHoverRegion.left, mHoverRegion.top, mHoverRegion.right, mHoverRegion.bottom);
                }
                break;
            default:
                break;
        }
        // Exit is sent before enter, so the target helper sees the old target leave before the new
        // one enters.
        if (mOutTarget != null) {
            mTargetHelper.exit(mOutTarget);
            LogUtils.d("target = " + mOutTarget.getTargetView() + " out");
            mOutTarget = null;
            // A target is cleared only when this move ended in NONE; in REGION or TARGET it is
            // still the one being shown.
            if (mCurrentStatus == Status.NONE && mCurrentTarget != null) {
                mCurrentTarget = null;
            }
        }
        if (mInTarget != null) {
            mTargetHelper.enter(mInTarget);
            LogUtils.d("target = " + mInTarget.getTargetView() + " in");
            mInTarget = null;
        }
    }

    @Override
    public void resetPointer(boolean cancelPressed) {
        // Lays out only when not cancelling a press and a target is shown, using the last stored
        // cursor position.
        if (!cancelPressed && mCurrentTarget != null && mCurrentStatus != Status.NONE) {
            LogUtils.i("resetPointer layout out target = " + mCurrentTarget.getTargetView());
            layoutHoverViewOut(mCurrentX, mCurrentY, true);
        }
    }

    /**
     * States of the hover-move machine; see mCurrentStatus.
     */
    enum Status {
        TARGET, REGION, NONE
    }
}
