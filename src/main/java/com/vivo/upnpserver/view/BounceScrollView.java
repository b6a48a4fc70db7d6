/*
 * A NestedScrollView that drags its first child with the finger once it is scrolled to the top or
 * bottom, then springs the child back. onInterceptTouchEvent takes over vertical moves larger than
 * the touch slop. onTouchEvent passes each event to handleTouch while content exists and bounce is
 * enabled. handleTouch moves the child at two thirds of the finger movement and saves its resting
 * bounds in originalRect, which stays empty when the child is not displaced. Pulling down until
 * the child's top passes a quarter of the view height sets pullReady, and onDraw then shows the
 * release hint. While pullReady holds, lifting the finger leaves the child displaced until
 * onRelease springs it back.
 */
package com.vivo.upnpserver.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.TranslateAnimation;

import androidx.core.widget.NestedScrollView;

import com.vivo.upnpserver.R;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.LogUtils;

public class BounceScrollView extends NestedScrollView {

    private int downY, lastY;
    //手指按下时与最近一次移动时的Y坐标
    private int downRawX, downRawY;
    //提示文字的画笔与文字
    private TextPaint textPaint;
    private Rect textBounds;
    private String releaseHint, pullHint;
    /**
     * pullReady is set by checkThreshold and cleared by a reset or an upward move; pullingDown
     * records whether the last edge move went downward, for the pull hint.
     */
    private boolean pullReady, pullingDown;
    //bounce状态
    View content;
    //第一个子视图，回弹时移动的就是它
    Rect originalRect = new Rect();//矩形（四个点确定位置）
    private int touchSlop;
    //判定手指滑动距离是否足够远
    private boolean firstMove = true;
    //第一次移动要跳过
    boolean bounceEnabled = true;

    public BounceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textBounds = new Rect();
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(CommonUtils.dpToPx(13.0F));
        releaseHint = context.getResources().getString(R.string.release_exit_order);
        pullHint = context.getResources().getString(R.string.pull_exit_order);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        //touchSlop是系统所能识别的最小滑动距离；
    }

    /**
     * Bottom is reached when scrollY equals childHeight minus view height. For example, a 1500 px
     * child in a 1000 px view reaches bottom at scrollY 500. When the child is shorter than the
     * view, that value is negative, so only scrollY 0 counts. content must be non-null.
     */
    public boolean isAtEdge() {
        final int childHeight = content.getMeasuredHeight();//获取到子视图测量后的高度
        final int myHeight = getHeight();//获取到控件高度
//        measureHeight - getHeight,如果是负数,说明控件能装下所有内容,无需滚动
//        scrollY == 0时到达顶部（measureHeight - getHeight）到达底部
        int scrollY = getScrollY();
        return scrollY == 0 || scrollY == childHeight - myHeight;

    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Raw (screen) coordinates are used so the test is not affected by the child moving under
        // the finger. With a slop of 8, a 9 px vertical move intercepts. Horizontal movement is
        // never checked.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = (int) ev.getRawX();
                downRawY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaY = Math.abs((int) ev.getRawY() - downRawY);
                if (deltaY > touchSlop) {
                    return true;
                }
                break;
        }

//        当没问题时，直接交给父类处理。
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if ((content != null) && bounceEnabled) {
            handleTouch(event);
        }
        // The parent still receives every event, so normal scrolling keeps working alongside the
        // bounce.
        return super.onTouchEvent(event);
    }


    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (!hasWindowFocus) {
            // Losing focus mid-pull, for example when a dialog appears, would otherwise leave the
            // child stuck at the release threshold.
            onRelease();
        }

    }


    private void handleTouch(MotionEvent event) {
//        实现bounce效果
        int action = event.getAction();
        int y = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_UP:
                // firstHop covers a tap: less than 10 px of travel that lands above the displaced
                // child's top. The test below groups as (displaced and not pullReady) or firstHop.
                int upDelta = y - downY;
                boolean firstHop = false;
                if (Math.abs(upDelta) < 10 && y < content.getTop()) {
                    firstHop = true;
                }
                if (!originalRect.isEmpty() && !pullReady || firstHop) {//已记录初始位置且未到达阈值，或只是轻点，就回弹
                    resetPosition2();
                    invalidate();
                    pullReady = false;
                } else {//重置首次移动标记
                    firstMove = true;
                }

                break;
            case MotionEvent.ACTION_DOWN:
                downY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // lastY still holds the end of the previous gesture, so the first move's delta is
                // forced to 0 to avoid a jump.
                int deltaY = y - lastY;
                if (firstMove) {
                    firstMove = false;
                    deltaY = 0;
                }

                lastY = y;
                if (isAtEdge()) {
                    if (originalRect.isEmpty()) {
                        originalRect.set(content.getLeft(), content.getTop(), content.getRight(), content.getBottom());
                        //初始化容器的坐标矩形
                        LogUtils.log("BounceScrollView" , ("init mRect :" + originalRect.toString()));
                    }
                    //未到达阈值时让内容跟随手指移动
                    if (!checkThreshold(deltaY))
                        content.layout(content.getLeft(), content.getTop() + (deltaY * 2 / 3),
                                content.getRight(), content.getBottom() + (deltaY * 2 / 3));//下滑累计
                    //这里可以设置灵敏度。

                    if (deltaY < 0) {
                        pullReady = false;
                        pullingDown = false;
                        //需要清零，因为滑动方向变了。
//                        只让手指往下拉的时候触发remind
                    } else {
                        pullingDown = true;
                    }
                }
                break;
            default:
                break;
        }
    }

    private boolean checkThreshold(int deltaY) {
        // For example, in an 800 px tall view this needs a downward move while the child's top is
        // above 200.
        if ((deltaY > 0) && (content.getTop() > getHeight() / 4)) {
            pullReady = true;
            invalidate();
            return true;
        } else {
            return false;
        }

    }

    public void onRelease() {
        if (pullReady && bounceEnabled) {
            resetPosition2();
            invalidate();
            pullReady = false;
        }
    }

    /**
     * The child is laid out back at originalRect at once, and the animation only draws the slide
     * from an offset equal to the old top to originalRect.top. Setting firstMove makes the next
     * drag skip its stale first delta.
     */
    void resetPosition2() {
        LogUtils.log("BounceScrollView" , "resetPosition()");
        final TranslateAnimation anim = new TranslateAnimation(0, 0,
                (int) content.getTop(), originalRect.top);
        anim.setDuration(500);
        anim.setFillAfter(true);
        content.startAnimation(anim);
//        就算立刻修改原始位置也不影响动画效果的
        content.layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);
        originalRect.setEmpty();
        firstMove = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {//画canvas
        super.onDraw(canvas);
        // The release hint wins when past the threshold; otherwise the pull hint appears once the
        // child's top passes 200 px during a downward drag.
        if ((pullReady && (content.getTop() > getHeight() / 4))) {
            drawHint(canvas, releaseHint);
        } else if (content.getTop() > 200 && pullingDown) {
            drawHint(canvas, pullHint);
        }

    }

    @Override
    protected void onFinishInflate() {
//        这个方法在XML填充结束时被调用
        LogUtils.log("BounceScrollView" , "onFinishInflate() : ");
        int count = getChildCount();//获取子视图数量
        // With no child, content stays null and handleTouch is never called.
        if (count > 0) content = getChildAt(0);
        super.onFinishInflate();
    }

    /**
     * Draws the text centered in the canvas width less 40 px, starting 20 px from the left and 180
     * px from the top.
     */
    private void drawHint(Canvas canvas, String text) {
        canvas.save();
        canvas.translate(20, 180);
        StaticLayout staticLayout = new StaticLayout(text, textPaint,
                canvas.getWidth() - 40, Layout.Alignment.ALIGN_CENTER, 1.f, 0.f, false);
        staticLayout.draw(canvas);
        canvas.restore();
    }

    public void disableBounce() {
        bounceEnabled = false;
    }

    public void disableBounceDelayed() {
        bounceEnabled = false;
        // The Handler binds to the calling thread's Looper, so this must run on a thread that has
        // one.
        Handler h = new Handler();
        h.postDelayed(new ResetPositionRunnable(this), 500);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

}
