// Stand-in for the vendor seek bar's geared base com.torviria.widget.vgearseekbar.VBaseGearAdjuster (vendor UI
// library, not served): a seek bar in steps (ticks). It keeps the tick count and level and the change listener,
// lays the track and thumb out when the size changes and draws them in two layers (track with ticks, then thumb);
// the subclass places and snaps.
package com.torviria.widget.vgearseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.List;

public abstract class VBaseGearAdjuster extends VBaseSeekbar {
    protected int tickCount;
    protected int currentTickLevel;
    protected boolean keyAdjusting;
    protected SeekBarChangeListener changeListener;
    /** 0: the thumb's own size */
    protected int thumbHeight;
    protected int thumbX;
    protected int backgroundOffset;
    protected int reservedHeight;
    protected int baseMinHeight;
    /** tell the listener of every progress, not only of a new tick */
    protected boolean notifyEveryProgress;
    /** what a screen reader says for each tick */
    protected List<String> tickContentDes;

    public VBaseGearAdjuster(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    protected boolean isNewStyle() {
        return VSeekbarConfig.newStyleSupported;
    }

    public void setOnSeekBarChangeListener(SeekBarChangeListener listener) {
        super.setOnSeekBarChangeListener(listener);
        changeListener = listener;
    }

    public boolean setProgressInternal(int progress, boolean fromUser, boolean animate) {
        setProgress(progress, animate);
        if (changeListener != null) {
            changeListener.onProgressChanged(this, getProgress(), fromUser);
        }
        return true;
    }

    public int getCurrentTickLevel() {
        return currentTickLevel;
    }

    public void setCurrentTickLevel(int level) {
        currentTickLevel = level;
        invalidate();
    }

    public void setTickCount(int count) {
        tickCount = count;
        updateTicks();
    }

    public void setTickMarkColor(int color) {
        setTickMarkColors(color, color);
    }

    public void setFollowSystemTalkback(boolean follow) {
    }

    public void setProgressChangeImmediately(boolean change) {
        notifyEveryProgress = change;
    }

    /** the bar here always snaps to its nearest tick */
    public void setEnableStick(boolean enable) {
    }

    public void setTickContentDes(List<String> descriptions) {
        tickContentDes = descriptions;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        if (tickContentDes != null && currentTickLevel >= 0 && currentTickLevel < tickContentDes.size()) {
            info.setStateDescription(tickContentDes.get(currentTickLevel));
        }
    }

    void startTrackingTouch() {
        if (changeListener != null) {
            changeListener.onStartTrackingTouch(this);
        }
    }

    void stopTrackingTouch() {
        if (changeListener != null) {
            changeListener.onStopTrackingTouch(this);
        }
    }

    /** the ticks changed: lay out and draw again */
    protected void updateTicks() {
        requestLayout();
        invalidate();
    }

    protected void invalidateSeekbar() {
        invalidate();
    }

    /** a key moved the progress */
    protected void onKeyProgressChanged() {
        if (changeListener != null) {
            changeListener.onProgressChanged(this, getProgress(), true);
        }
    }

    /** the track's background and progress colours (-1 keeps one) */
    protected void setTrackColor(int progressColor, int backgroundColor) {
        setProgressColors(backgroundColor == -1 ? progressBackgroundColor : backgroundColor,
                progressColor == -1 ? progressTint : progressColor);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutTrackBounds(w, h);
    }

    /** sizes the track and thumb for this view size */
    protected void layoutTrackBounds(int width, int height) {
    }

    /** told after the subclass placed the thumb */
    protected void layoutThumb(int width, Drawable thumb, float scale, int top) {
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        drawSeekbarContentLayer(canvas);
        drawForegroundLayer(canvas);
    }

    protected void drawSeekbarContentLayer(Canvas canvas) {
        drawTrack(canvas);
    }

    protected void drawForegroundLayer(Canvas canvas) {
        drawForeground(canvas);
    }

    /** the track, inside the padding */
    protected void drawTrack(Canvas canvas) {
        Drawable track = getCurrentDrawableCompat();
        if (track != null) {
            int save = canvas.save();
            canvas.translate(getPaddingStart(), getPaddingTop());
            track.draw(canvas);
            canvas.restoreToCount(save);
        }
    }

    /** the thumb, inside the padding */
    protected void drawForeground(Canvas canvas) {
        if (thumb != null) {
            int save = canvas.save();
            canvas.translate(getPaddingStart() - backgroundOffset, getPaddingTop());
            thumb.draw(canvas);
            canvas.restoreToCount(save);
        }
    }
}
