package animation;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;

import callback.EndListener;
import callback.UpdateListener;
import geometry.Bounds;

/**
 * Drags a floating window with the finger and, on release, slides it on with the finger's speed,
 * decelerating, to a place kept within the edges. Each new place goes to the UpdateListener
 * (x, y, flag); the EndListener hears when a slide ends (true) or is cut short by a new press (false).
 */
public class WaterSlideAnimator {
    private static final long SLIDE_DURATION = 300;

    private final WindowManager windowManager;
    private View windowView;
    private UpdateListener updateListener;
    private EndListener endListener;
    private VelocityTracker velocityTracker;
    private ValueAnimator slide;
    private int flag;
    private int windowWidth;
    private int windowHeight;
    private float edgeLeft = -Float.MAX_VALUE;
    private float edgeTop = -Float.MAX_VALUE;
    private float edgeRight = Float.MAX_VALUE;
    private float edgeBottom = Float.MAX_VALUE;
    /** Release speeds (px per ms) below slideBounds' minX only settle the window within the edges. */
    private Bounds slideBounds = new Bounds().setMinX(0f);
    private float touchOffsetX;
    private float touchOffsetY;
    private float lastRawX;
    private float lastRawY;
    private int x;
    private int y;

    public WaterSlideAnimator(Context context, View windowView, WindowManager windowManager, int width, int height) {
        this.windowView = windowView;
        this.windowManager = windowManager;
        setWindowSize(width, height);
    }

    public void setUpdateListener(UpdateListener listener) {
        updateListener = listener;
    }

    public void setEndListener(EndListener listener) {
        endListener = listener;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void init() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        if (windowView != null && windowView.getLayoutParams() instanceof WindowManager.LayoutParams) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) windowView.getLayoutParams();
            x = params.x;
            y = params.y;
        }
    }

    public void setWindowSize(int width, int height) {
        windowWidth = width;
        windowHeight = height;
    }

    /** The window's left/top may go from left/top to right/bottom less its size. */
    public void setEdges(float left, float top, float right, float bottom) {
        edgeLeft = left;
        edgeTop = top;
        edgeRight = right;
        edgeBottom = bottom;
    }

    public void setSlideBounds(Bounds bounds) {
        slideBounds = bounds;
    }

    public void addMovement(MotionEvent event) {
        if (velocityTracker == null) {
            init();
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            velocityTracker.clear();
        }
        velocityTracker.addMovement(event);
        lastRawX = event.getRawX();
        lastRawY = event.getRawY();
    }

    /** A press at (touchX, touchY) within the window: a running slide stops there. */
    public void onDown(float touchX, float touchY) {
        touchOffsetX = touchX;
        touchOffsetY = touchY;
        // The window stands where the finger is, less the pressed point's offset within it.
        x = (int) (lastRawX - touchX);
        y = (int) (lastRawY - touchY);
        if (slide != null && slide.isRunning()) {
            slide.cancel();
        }
    }

    /** The window follows the finger, keeping the pressed point under it. */
    public void onMove() {
        moveTo((int) (lastRawX - touchOffsetX), (int) (lastRawY - touchOffsetY));
    }

    public void onRelease() {
        velocityTracker.computeCurrentVelocity(1);
        float vx = velocityTracker.getXVelocity();
        float vy = velocityTracker.getYVelocity();
        float minSpeed = slideBounds.getMinX();
        if (Math.abs(vx) < minSpeed && Math.abs(vy) < minSpeed) {
            vx = 0;
            vy = 0;
        }
        // Decelerating over SLIDE_DURATION covers about half of speed * duration.
        final int fromX = x;
        final int fromY = y;
        final int toX = clamp(fromX + vx * SLIDE_DURATION / 2, edgeLeft, edgeRight - windowWidth);
        final int toY = clamp(fromY + vy * SLIDE_DURATION / 2, edgeTop, edgeBottom - windowHeight);
        slide = ValueAnimator.ofFloat(0f, 1f);
        slide.setDuration(SLIDE_DURATION);
        slide.setInterpolator(new DecelerateInterpolator());
        slide.addUpdateListener(animation -> {
            float f = (float) animation.getAnimatedValue();
            moveTo(Math.round(fromX + (toX - fromX) * f), Math.round(fromY + (toY - fromY) * f));
        });
        slide.addListener(new android.animation.AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                if (endListener != null) {
                    endListener.onEnd(!cancelled);
                }
            }
        });
        slide.start();
    }

    public void updateWindow(View view, WindowManager.LayoutParams params) {
        windowView = view;
        if (view != null && view.isAttachedToWindow()) {
            windowManager.updateViewLayout(view, params);
        }
    }

    private void moveTo(int newX, int newY) {
        x = newX;
        y = newY;
        if (updateListener != null) {
            updateListener.onUpdate(x, y, flag);
        }
    }

    private static int clamp(float value, float min, float max) {
        return Math.round(Math.max(min, Math.min(value, Math.max(min, max))));
    }
}
