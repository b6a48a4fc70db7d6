/*
 * Lets the user drag the minimized floating window, working in raw screen coordinates. On touch
 * down it records the start point, stops auto-hide and the pending minimize; each move adds up the
 * finger's movement and, once the finger is more than 10 pixels from the start, starts a DRAG
 * animation and shifts the window through WindowManager. Up or cancel schedules the minimize again
 * and, after a real drag, restarts auto-hide, works out which side the ball ends on, flips the
 * icon container's layout to that side and plays a DROP animation. The dragging flag links these
 * steps and is cleared only when the drop animation ends.
 */
package com.vivo.castmodule;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Point;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.vivo.castmodule.sink.DisplayService;
import com.vivo.easy.logger.EasyLog;

import java.util.Optional;

public class MinimizeOnTouchListener implements View.OnTouchListener {

    private static final String TAG = "MinimizeOnTouchListener";

    private final WindowManager windowManager;
    private final WindowManager.LayoutParams layoutParams;
    private MinimizeViewImpl controller;
    /**
     * Id of the pointer that drives the window; a move reported for any other id re-anchors on
     * that pointer instead of moving the window.
     */
    private int activePointerId;
    /**
     * Raw position at touch down, or at the last pointer switch, against which the 10-pixel drag
     * threshold is measured.
     */
    private float downRawX;
    private float downRawY;
    /**
     * Stays true until the drop animation ends, so a new gesture during that animation moves the
     * window at once without another DRAG animation.
     */
    private boolean dragging;
    /**
     * Raw position at the previous event, used to work out how far the finger moved in each step.
     */
    private float rawX;
    private float rawY;
    /**
     * Movement not yet applied to the window; it is cleared each time the window is moved so no
     * step is applied twice.
     */
    private float deltaY;
    private float deltaX;

    public MinimizeOnTouchListener(MinimizeViewImpl controller,
                                   WindowManager windowManager,
                                   WindowManager.LayoutParams layoutParams) {
        this.controller = controller;
        this.windowManager = windowManager;
        this.layoutParams = layoutParams;
    }

    /**
     * Returns false without animating when no drag happened, so a tap is not consumed. Otherwise
     * the DROP parameters start with LEFT on both sides, which stays in effect when there is no
     * floating ball view, and the result tells whether the finger was released more than 10 pixels
     * from where it went down.
     */
    private boolean handleActionUp(MotionEvent event) {
        if (!this.dragging) {
            return false;
        }

        Optional.ofNullable(AutoHideTimer.getInstance()).ifPresent(AutoHideTimer::start);
        MinimizeAnimationSet.AnimationParams params =
                new MinimizeAnimationSet.AnimationParams(MinimizeAnimationSet.AnimationStateType.DROP,
                        this.controller.getMinimizeWindowView(),
                        MinimizeAnimationSet.AnimationParams.Side.LEFT,
                        MinimizeAnimationSet.AnimationParams.Side.LEFT,
                        new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Clearing the flag here rather than on release keeps the drag
                                // state until the window has settled.
                                MinimizeOnTouchListener.this.dragging = false;
                            }
                        });
        Optional.ofNullable(FloatingBallManager.getInstance().getFloatingBallView())
                .ifPresent(floatingBall -> {
                    EasyLog.debug(TAG, "onActionUp mRawX: " + rawX + ", mRawY: " + rawY);
                    // fromSide is read before updateBoundPosition and toSide after it, so any
                    // difference between them comes from the new position passed in.
                    params.fromSide =
                            floatingBall.isLeftSide() ? MinimizeAnimationSet.AnimationParams.Side.LEFT : MinimizeAnimationSet.AnimationParams.Side.RIGHT;
                    if (DisplayService.getInstance() != null) {
                        DisplayService.getInstance().setFloatingBallDragged(true);
                        DisplayService.getInstance().setFloatingBallOffsetY(layoutParams.y - floatingBall.getIconBounds().top);
                    }
                    floatingBall.updateBoundPosition(new Point(layoutParams.x, layoutParams.y));
                    params.toSide = floatingBall.isLeftSide() ? MinimizeAnimationSet.AnimationParams.Side.LEFT :
                            MinimizeAnimationSet.AnimationParams.Side.RIGHT;
                });

        // Update the layout direction for the new side
        updateLayoutGravity(params);

        // Dispatched only after updateLayoutGravity has adjusted the container for the side the
        // ball landed on.
        MinimizeAnimationSet.dispatchAnimation(params);
        return isDragThresholdExceeded(event);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Compares getAction rather than the masked action, so secondary-pointer down and up
        // events, which carry a pointer index in their upper bits, match no branch and return
        // false. Up and cancel are handled alike, and only a finished drag can make this return
        // true.
        int action = event.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
                if (action == MotionEvent.ACTION_MOVE) {
                    handleActionMove(event);
                } else if (action == MotionEvent.ACTION_OUTSIDE) {
                    controller.foldAppIconContainer(true);
                }
                return false;
            }
            // Schedules again the minimize that touch down cancelled, whether or not the gesture
            // was a drag.
            FloatingBallManager.getInstance().scheduleMinimizeWindow();
            return handleActionUp(event);
        }
        // The controller is put into state 1 and the pending minimize is held off for the rest of
        // the gesture.
        activePointerId = event.getPointerId(event.getActionIndex());
        controller.setState(1);
        EasyLog.debug(TAG, "ACTION_DOWN mWindowLayoutParams:", layoutParams.x, "-", layoutParams.y);
        FloatingBallManager.getInstance().cancelMinimizeWindow();
        handleActionDown(event);
        return false;

    }

    private void handleActionDown(MotionEvent event) {
        // Prevent this window from being auto-hidden while the user is touching it.
        Optional.ofNullable(AutoHideTimer.getInstance()).ifPresent(AutoHideTimer::cancel);
        // Store the initial touch position.
        int pointerIndex = 0;
        // Raw position of pointer 0, built from its local x plus the event's raw-to-local offset;
        // with a single pointer this equals getRawX().
        float afterX = event.getX(pointerIndex) + event.getRawX() - event.getX();
        float afterY = event.getY(pointerIndex) + event.getRawY() - event.getY();

        EasyLog.debug(TAG, "pointerIndex: " + pointerIndex + ", event.getX(pointerIndex): " + event.getX(pointerIndex) + ", event" + ".getRawX(): "
                + event.getRawX() + ", event.getX(): " + event.getX());
        // Each gesture starts with no pending movement, so leftovers from an earlier gesture are
        // never applied.
        deltaX = deltaY = 0;
        downRawX = rawX = afterX;
        downRawY = rawY = afterY;
    }


    private void handleActionMove(MotionEvent event) {
        // For ACTION_MOVE getActionIndex is 0, so this follows the first pointer; findPointerIndex
        // maps its id back to its current index.
        int pointerIndex = event.getActionIndex();
        int pointerId = event.getPointerId(pointerIndex);
        pointerIndex = event.findPointerIndex(pointerId);

        if (pointerId != activePointerId) {
            // Prevent the window from jumping when a second pointer touches the screen.
            downRawX = rawX = event.getRawX();
            downRawY = rawY = event.getRawY();
            deltaX = deltaY = 0;
            // Later moves of this pointer then drive the window from the new anchor point.
            activePointerId = pointerId;
            return;
        }

        // Same raw-from-local conversion as on touch down.
        final float afterX = event.getX(pointerIndex) + event.getRawX() - event.getX();
        final float afterY = event.getY(pointerIndex) + event.getRawY() - event.getY();

        // Accumulate the delta move since the window was last moved.
        deltaX += afterX - rawX;
        deltaY += afterY - rawY;
        // Must follow the delta update, which measures against the previous rawX and rawY.
        setRawPosition(afterX, afterY);

        // Determine if the user is dragging the window.
        if (isDragThresholdExceeded(event) && !dragging) {
            // Start the drag animation on the side the floating ball is on.
            final MinimizeAnimationSet.AnimationParams.Side[] side =
                    new MinimizeAnimationSet.AnimationParams.Side[]{MinimizeAnimationSet.AnimationParams.Side.LEFT};
            // The one-element array lets the lambda set the side, since captured locals must be
            // effectively final; LEFT stays when there is no floating ball view.
            Optional.ofNullable(FloatingBallManager.getInstance().getFloatingBallView())
                    .ifPresent(floatingBall -> side[0] =
                            floatingBall.isLeftSide() ? MinimizeAnimationSet.AnimationParams.Side.LEFT :
                                    MinimizeAnimationSet.AnimationParams.Side.RIGHT);
            MinimizeAnimationSet.dispatchAnimation(
                    new MinimizeAnimationSet.AnimationParams(MinimizeAnimationSet.AnimationStateType.DRAG,
                            controller.getMinimizeWindowView(), side[0], side[0], null));
            // Set after dispatching, so the DRAG animation starts once per drag.
            dragging = true;
        }

        // Only move the window while dragging and while it is attached.
        if (dragging && controller.getMinimizeWindowView().isAttachedToWindow()) {
            // Reset the delta moves so that the mWindowLayoutParams are not updated multiple times.
            layoutParams.x = (int) (layoutParams.x + deltaX);
            // The casts drop fractions: x 100 with deltaX 3.7 becomes 103, and the 0.7 is lost
            // because the delta is reset next.
            layoutParams.y = (int) (layoutParams.y + deltaY);
            // While the view is detached this block is skipped and the deltas keep adding up, so
            // the whole shift is applied in one step once it is attached again.
            deltaX = deltaY = 0;
            windowManager.updateViewLayout(controller.getMinimizeWindowView(), layoutParams);
        }
    }

    /**
     * For example, a move from (200,300) to (205,312) passes the threshold through y alone, since
     * 12 > 10.
     */
    private boolean isDragThresholdExceeded(MotionEvent event) {
        return Math.abs(event.getRawX() - downRawX) > 10.0f || Math.abs(event.getRawY() - downRawY) > 10.0f;
    }

    private void setRawPosition(float afterX, float afterY) {
        rawX = afterX;
        rawY = afterY;
    }

    /**
     * Does nothing when the ball stays on the same side. Landing on the left gives the container
     * RIGHT gravity, clears its end margin and makes the view right-to-left; landing on the right
     * sets gravity to -1, clears the start margin and makes it left-to-right.
     */
    private void updateLayoutGravity(MinimizeAnimationSet.AnimationParams params) {
        // Check if the gravity needs to be updated
        EasyLog.debug(TAG, "updateWindowLayoutIfNeeded  Gravity.RIGHT ");
        if (params.toSide != params.fromSide) {
            View container = params.view.getAppIconContainerView();
            // Update the layout gravity based on the new side
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) container.getLayoutParams();
            if (params.toSide == MinimizeAnimationSet.AnimationParams.Side.LEFT) {
                EasyLog.debug(TAG, "updateWindowLayoutIfNeeded  Gravity.RIGHT ");
                layoutParams.gravity = Gravity.RIGHT;
                layoutParams.setMarginEnd(0);
                params.view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            } else {
                EasyLog.debug(TAG, "updateWindowLayoutIfNeeded  -1 ");
                layoutParams.gravity = -1;
                layoutParams.setMarginStart(0);
                params.view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
            // Apply the updated layout params to the view
            container.setLayoutParams(layoutParams);
        }
    }
}
