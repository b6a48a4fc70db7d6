package com.vivo.upnpserver.view.callout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * A LinearLayout shown as its own window that the finger can drag: once the subclass starts a
 * slide, each move places the window so the finger keeps its offset within it.
 */
public class WaterSlideAnimLinearLayout extends LinearLayout {
    protected WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
    protected final SlideAnimator slideAnimator = new SlideAnimator();

    public WaterSlideAnimLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaterSlideAnimLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof WindowManager.LayoutParams) {
            windowParams = (WindowManager.LayoutParams) params;
        }
    }

    /** A press while the options panel is open: a slide left over from before ends. */
    protected void onExpandedTouchDown() {
        slideAnimator.stopSlide();
    }

    /** A press on the collapsed tools: a slide left over from before ends. */
    protected void onCollapsedTouchDown() {
        slideAnimator.stopSlide();
    }

    /** Moves the window with the finger while a slide is on. */
    protected class SlideAnimator {
        private boolean sliding;
        private float touchOffsetX;
        private float touchOffsetY;

        public void setTouchOffset(float x, float y) {
            touchOffsetX = x;
            touchOffsetY = y;
        }

        public void startSlide() {
            sliding = true;
        }

        public void stopSlide() {
            sliding = false;
        }

        public void addMovement(MotionEvent event) {
            if (!sliding || event.getActionMasked() != MotionEvent.ACTION_MOVE || !isAttachedToWindow()) {
                return;
            }
            windowParams.x = (int) (event.getRawX() - touchOffsetX);
            windowParams.y = (int) (event.getRawY() - touchOffsetY);
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            windowManager.updateViewLayout(WaterSlideAnimLinearLayout.this, windowParams);
        }
    }
}
