/*
 * Turns touches on the floating cast window into drags and releases handled by a
 * WaterSlideAnimator, and writes each animated position back into DisplayService's window position
 * and params. The constructor builds the animator from the service's window view, manager and
 * size, then derives drag edges from the display and window sizes; initEdges must be rerun when
 * those change. onUpdate sets animating and onEnd clears it. configurationChanged blocks position
 * updates until the next touch-down or animation end.
 */
package com.vivo.castmodule.sink;

import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;

import callback.EndListener;
import callback.UpdateListener;
import com.vivo.castmodule.common.ReportManager;
import com.vivo.castmodule.common.utils.CastUtils;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.sink.CastSink;
import com.vivo.easy.logger.EasyLog;
import animation.WaterSlideAnimator;
import geometry.Bounds;

public class WaterSlideTouchHelper implements UpdateListener, EndListener, View.OnTouchListener {

    private static final String TAG = "WaterSlideAnimCallbackHelperImpl";

    /**
     * displayService must already have its window view, manager, params and sizes, because
     * initAnimator reads them at once.
     */
    WaterSlideTouchHelper(DisplayService displayService) {
        this.displayService = displayService;
        initAnimator();
    }

    private WaterSlideAnimator animator;
    /**
     * 边界限制
     */
    private float edgeLeft, edgeTop, edgeRight, edgeBottom;
    /**
     * 判断窗口是否正在动画
     */
    private boolean animating = false;
    /**
     * 判断屏幕方向是否改变
     */
    private boolean configurationChanged = false;
    private DisplayService displayService;
    /**
     * Raw screen coordinates of the press, compared on release to tell a click from a drag.
     */
    private float touchDownX, touchDownY;
    /**
     * Set in initEdges to the window's longer side for a landscape source and its shorter side
     * otherwise; adjustWindowPosition uses it as the window width.
     */
    private int screenHeight;
    private int screenWidth;
    private int windowMaxSide;
    private int windowMinSide;

    /**
     * 将窗口横坐标限制在左右边界内
     */
    public void adjustWindowPosition() {
        // Skipped while animating so the animated positions are not overwritten.
        if (animating) {
            return;
        }
        //adjustX
        EasyLog.debug(TAG, "adjustWindowXY before: ", displayService.windowParams.x);
        int x = displayService.windowParams.x;
        boolean changed = false;
        if (x < edgeLeft) {
            x = (int) edgeLeft;
            changed = true;
        }
        // Example with edgeLeft -300, edgeRight 2860 and a width of 600: x = 2500 gives 3100 >
        // 2860, so x becomes 2260.
        if (x + screenHeight > edgeRight) {
            x = (int) edgeRight - screenHeight;
            changed = true;
        }
        if (changed) {
            EasyLog.debug(TAG, "adjustWindowXY after: ", x);
            // Only the two fields change here; nothing in this method pushes them to the window
            // manager.
            displayService.windowPosition.x = x;
            displayService.windowParams.x = x;
        }
    }


    public void initAnimator() {
        this.animator = new WaterSlideAnimator(displayService, displayService.windowView,
                displayService.windowManager, displayService.windowParams.width, displayService.windowParams.height);
        animator.setUpdateListener(this);
        animator.setEndListener(this);
        animator.setFlag(0);
        animator.init();
        // Edges are computed last so they reflect the service's current orientation and sizes.
        initEdges(displayService.orientation);
    }

    public boolean isAnimating() {
        return animating;
    }

    @Override
    public void onEnd(boolean b) {
        EasyLog.debug(TAG, "onEnd: " + b);
        // Clearing configurationChanged here lets updates from the next animation through.
        animating = false;
        configurationChanged = false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // In full screen, touches pass through untouched unless the bubble is pressed.
        if (DisplayService.getInstance().fullScreen && !DisplayService.getInstance().bubbleController.pressed) {
            EasyLog.debug(TAG, "onTouch drop");
            return false;
        }
        animator.addMovement(motionEvent);
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                configurationChanged = false;
                touchDownX = motionEvent.getRawX();
                touchDownY = motionEvent.getRawY();
                CastSink.getInstance().sendPowerSavingEvent();
                CastSink.getInstance().hideSoftInput();
                // Offset of the finger from the window's top-left corner, handed to the animator
                // on press.
                float touchX = Math.abs(motionEvent.getRawX() - displayService.windowParams.x);
                float touchY = Math.abs(motionEvent.getRawY() - displayService.windowParams.y);
                animator.onDown(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                animator.onMove();
                break;
            case MotionEvent.ACTION_UP:
                float touchUpX = motionEvent.getRawX();
                float touchUpY = motionEvent.getRawY();
                // A release within 3 px of the press on both axes counts as a click. For example,
                // down at (100,200) and up at (102,203) is a click, while (100,200) to (104,200)
                // is a drag.
                boolean isClick =
                        Math.abs((int) touchDownX - touchUpX) <= 3.0F &&
                                Math.abs((int) touchDownY - touchUpY) <= 3.0F;
                // A click toggles the bubble only when it was pressed and the menu is closed;
                // anything else releases both the bubble and the animator.
                if (DisplayService.getInstance().bubbleController.pressed && isClick
                        && !DisplayService.getInstance().menuController.isShowing()) {
                    DisplayService.getInstance().bubbleController.onClick();
                } else {
                    DisplayService.getInstance().bubbleController.onRelease();
                    animator.onRelease();
                    if (!DisplayService.getInstance().fullScreen) {
                        ReportManager.getInstance().putScreenWindowBtnClick("4");
                    }
                }
                // pressed is reset on every release, so the next full-screen touch is dropped
                // until the bubble is pressed again.
                DisplayService.getInstance().bubbleController.pressed = false;
                DisplayService.getInstance().onWindowTouchEnd();
            default:
                break;
        }
        return true;
    }


    @Override
    public void onUpdate(int x, int y, int animatedFlag) {
        EasyLog.debug(TAG, "onUpdate xy:", x, "-", y);
        if (configurationChanged) {
            EasyLog.debug(TAG, "configurationChanged has been change");
            return;
        }
        if (!displayService.fullScreen && displayService.windowAdded) {
            animating = true;
            displayService.windowMoved = true;
            displayService.windowPosition.x = x;
            displayService.windowPosition.y = y;
            displayService.windowParams.x = x;
            displayService.windowParams.y = y;

            animator.updateWindow(displayService.windowView, displayService.windowParams);
        }
    }

    public void setConfigurationChanged(boolean changed) {
        EasyLog.debug(TAG, "setConfigurationChanged: " + changed);
        this.configurationChanged = changed;
    }

    /**
     * Lets the window extend half of screenHeight past the left and right screen edges. The bottom
     * edge is windowMinSide plus a third of windowMaxSide. Example: a landscape 2560x1600 display
     * with a landscape source and a 600x340 window gives edges left -300, right 2860 and bottom
     * 1600 + 113 = 1713.
     */
    public void initEdges(int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidth = Math.max(displayService.displayWidth, displayService.displayHeight);
            windowMinSide = Math.min(displayService.displayWidth, displayService.displayHeight);
        } else {
            screenWidth = Math.min(displayService.displayWidth, displayService.displayHeight);
            windowMinSide = Math.max(displayService.displayWidth, displayService.displayHeight);
        }
        if (displayService.sourceWidth > displayService.sourceHeight) {
            screenHeight = Math.max(displayService.windowWidth, displayService.windowHeight);
            windowMaxSide = Math.min(displayService.windowWidth, displayService.windowHeight);
        } else {
            screenHeight = Math.min(displayService.windowWidth, displayService.windowHeight);
            windowMaxSide = Math.max(displayService.windowWidth, displayService.windowHeight);
        }

        int statusBarHeight = CastUtils.getStatusBarHeight(
                CastContextProvider.getInstance().getContext());

        // Integer division happens before negation, so an odd 601 gives -300.
        edgeLeft = -(screenHeight / 2);
        // Moves the top edge up by the scaled base offset, less the status bar height.
        edgeTop = -(displayService.scale * DisplayService.baseTopOffset - statusBarHeight);

        edgeRight = screenWidth + screenHeight / 2;

        edgeBottom = windowMinSide + (windowMaxSide / 3);

        EasyLog.info(TAG, "Screen size: edgeLeft: ", edgeLeft,
                " edgeTop: " + edgeTop, " edgeRight: ", edgeRight, " edgeBottom: "
                , edgeBottom, "  width-height:", displayService.windowParams.width, "-",
                displayService.windowParams.height);

        animator.setWindowSize(displayService.windowParams.width, displayService.windowParams.height);

        animator.setEdges(edgeLeft, edgeTop, edgeRight, edgeBottom);
        Bounds slideBounds = new Bounds();
        slideBounds.setMinX(2.5f);
        animator.setSlideBounds(slideBounds);
    }
}
