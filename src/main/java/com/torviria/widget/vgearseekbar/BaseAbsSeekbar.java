/*
 * Horizontal gear seekbar base that snaps progress onto a fixed set of tick levels:
 * initTickPositions turns tickCount and the min..max range into one progress value per level, and
 * setProgressSnapped rounds a requested progress to the nearest level before calling setProgress.
 * Key presses and setProgressInternal go through setProgressAndNotify, which moves the thumb
 * horizontally and tells changeListener only when the level changes or isInstant is set. Tick
 * positions are rebuilt lazily: onMeasure and setTickCount mark them dirty, and drawTickMarks
 * first calls applyPendingUpdate, so a level set without user input is applied at the next draw.
 * layoutTrackBounds centres track and thumb vertically, layoutThumb places the thumb from the
 * scale, and drawSeekbarContent draws the track and then the tick marks.
 */
package com.torviria.widget.vgearseekbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.ColorInt;

import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VViewUtils;

import java.lang.reflect.Method;
import java.util.HashMap;

public abstract class BaseAbsSeekbar extends VBaseGearAdjuster {

    protected static final String TAG = "vseekbar_6.0.1.3_" + BaseAbsSeekbar.class.getSimpleName();
    protected float touchStartX;
    protected float touchStartY;
    protected int touchSlop;
    protected boolean touchTracking;
    protected boolean followSystemTalkback = true;
    protected int tickTouchRange = 80;
    /**
     * Progress change for one key press; onKeyDown negates it for minus or left keys and again in
     * RTL layouts.
     */
    protected int keyStep = 1;
    protected boolean pressedTickTracking = false;
    /**
     * Progress value for each tick, indexed by tick level; null until initTickPositions first
     * runs.
     */
    protected int tickPositions[];
    protected float tickOffset = 0;
    /**
     * Set by onMeasure and setTickCount so the positions are rebuilt before the next snap or draw.
     */
    protected boolean tickPositionsDirty = false;
    /**
     * Set by setTickLevel when the level changes; applyPendingUpdate clears it after moving
     * progress to that level.
     */
    protected boolean progressPending = false;
    protected Vibrator vibrator;
    protected boolean hapticEnabled = true;
    /**
     * -1 marks "no colour set"; applyTickMarkColor ignores a colour equal to it.
     */
    protected int tickTintColor = -0x00000001;
    /**
     * 1-based index of the single tick drawn with tintedTickDrawable, or -1 when the tint applies
     * to every tick.
     */
    protected int highlightedTickIndex = -1;
    protected Drawable tintedTickDrawable = null;
    protected boolean tickDrawAllowed = !VSeekbarConfig.newStyleSupported || !(isNewStyle());

    public BaseAbsSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseAbsSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public BaseAbsSeekbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // A positive minHeight from the superclass wins; otherwise the default dimension is used,
        // and the result becomes both baseMinHeight and minHeight.
        baseMinHeight = minHeight > 0 ? minHeight : this.context.getResources().getDimensionPixelSize(R.dimen.vigour_seekbar_minHeight);
        minHeight = baseMinHeight;
        setMinHeight(baseMinHeight);
    }

    /**
     * Needs tickCount of at least 2 past the early return, because average divides by tickSpacing.
     */
    protected void initTickPositions() {
        int i;
        if (tickCount <= 0) {
            return;
        }
        i = 0;
        int tickSpacing = tickCount - 1;
        float tickSpacingWidth = (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / (tickSpacing);
        int progressWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int tickRange = getMax() - getMinCompat();
        tickPositions = new int[tickCount];
        tickPositions[0] = getMinCompat();
        int average = tickRange / tickSpacing;
        // Each tick ends up on a multiple of the per-tick progress step
        for (; i < tickCount; i++) {
            // Whatever the width-based value is, the check below replaces it whenever it differs,
            // so each entry always ends as i * average; e.g. range 0..100 with 5 ticks gives 0,
            // 25, 50, 75, 100, while 4 ticks give average 33 and 0, 33, 66, 99.
            int position = tickPositions[i] = (int) (i * tickSpacingWidth * ((float) tickRange / progressWidth));
            int averagePosition = i * average;
            if (position != averagePosition) {
                tickPositions[i] = averagePosition;
            }
        }
        tickPositionsDirty = false;
    }

    protected void applyPendingUpdate() {
        if (progressPending || tickPositionsDirty) {
            if (tickPositions == null || tickPositionsDirty) {
                initTickPositions();
            }
            // Cleared first so setProgressSnapped uses the snapped tick position rather than the
            // raw progress.
            keyAdjusting = false;
            // Moves progress to the stored level without animation and reports it as not from the
            // user.
            setProgressInternal(tickPositions[currentTickLevel], false, false);
            progressPending = false;
        }
    }

    public void setTickLevel(int level, boolean fromUser) {
        // With one tick or none there is no level to move between, so nothing happens.
        if (tickCount > 1) {
            if (level >= tickCount - 1) {
                level = tickCount - 1;
            } else if (level < 0) {
                level = 0;
            }
            if (currentTickLevel != level) {
                // Only a user change moves progress now; otherwise progressPending lets
                // drawTickMarks apply the level on the next draw.
                if (fromUser) {
                    if (tickPositions == null) {
                        initTickPositions();
                    }
                    setProgress(tickPositions[level], false);
                }
                currentTickLevel = level;
                progressPending = true;
                invalidate();
            }
            if (fromUser && changeListener != null) {
                // Reports fromUser as false to the listener even when the change came from the
                // user.
                changeListener.onProgressChanged(this, getProgress(), false);
            }
        }
    }

    public boolean setProgressAndNotify(int srcProgress, boolean fromUser, boolean animate, boolean isInstant) {
        int oldLevel = currentTickLevel;
        setProgressSnapped(srcProgress, fromUser, animate);
        // Integer.MIN_VALUE makes layoutThumb keep the thumb's current top and bottom and move it
        // horizontally only.
        layoutThumb(getWidth(), getThumb(), getScale(), Integer.MIN_VALUE);
        invalidate();
        // The listener gets the raw srcProgress, not the snapped value, and only when the level
        // changed or isInstant is set; the method always returns true.
        if (oldLevel != currentTickLevel || isInstant) {
            if (changeListener != null) {
                changeListener.onProgressChanged(this, srcProgress, fromUser);
            }
        }
        return true;
    }

    protected void setProgressSnapped(int srcProgress, boolean fromUser, boolean animate) {
        if (tickPositions == null || tickPositionsDirty) {
            initTickPositions();
        }
        // Example: min 0, max 100, 5 ticks gives 25 per level; 37 → 37/25 + 0.5 = 1.98 → level 1
        // (progress 25), while 38 → 2.02 → level 2 (progress 50).
        float perTickRange = (getMax() - getMinCompat()) / (tickCount - 1.0f);
        int level = (int) (srcProgress / perTickRange + 0.5f);
        if (level >= tickCount - 1) {
            level = tickCount - 1;
        } else if (level < 0) {
            level = 0;
        }
        int newProgress;
        // While a key adjustment runs in new style, the level is left unchanged and no vibration
        // fires.
        if (level != currentTickLevel && !(keyAdjusting && VSeekbarConfig.newStyleSupported)) {
            performTickVibration();
            currentTickLevel = level;
        }
        newProgress = tickPositions[level];
        // In that same key-adjusting new-style case the raw progress is kept; otherwise progress
        // jumps to the tick position.
        setProgress(keyAdjusting && VSeekbarConfig.newStyleSupported ? srcProgress : newProgress, animate);
    }

    public void applyTickMarkColor(int color, int tickNumber) {
        if (color == -0x00000001) {
            return;
        }
        tickTintColor = color;
        highlightedTickIndex = tickNumber;
        if (tickMark != null) {
            // Tints a mutated copy so the tint stays off the original tickMark drawable.
            tintedTickDrawable = VViewUtils.tintDrawableColor(tickMark.getConstantState().newDrawable().mutate(), ColorStateList.valueOf(tickTintColor), PorterDuff.Mode.SRC_IN);
        }
        if (highlightedTickIndex == -1 && tickTintColor != -0x00000001) {
            // With no highlighted index the tinted copy replaces tickMark, so every tick is drawn
            // tinted.
            tickMark = tintedTickDrawable;
        }
    }

    /**
     * The parent is asked not to intercept only after tracking has started and the first event is
     * handled, so a scrolling container does not take over the drag.
     */
    protected void onTouchStart(MotionEvent event) {
        setPressed(true);
        if (thumb != null) {
            invalidate(thumb.getBounds());
        }
        startTrackingTouch();
        handleTouchEvent(event);
        requestParentNoIntercept();
    }

    protected void handleTouchEvent(MotionEvent event) {
        onSeekTouch(event, false);
    }

    /**
     * Empty hook; subclasses supply the touch-to-progress mapping.
     */
    protected void onSeekTouch(MotionEvent event, boolean isTouch) {
    }

    @Override
    protected void layoutTrackBounds(int width, int height) {
        if (thumb == null) {
            return;
        }
        super.layoutTrackBounds(width,height);
        int progressAreaHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        Drawable track = getCurrentDrawableCompat();
        Drawable thumb = this.thumb;
        final int trackHeight = Math.min(getMaxHeightCompat(), progressAreaHeight);
        int thumbHeight = this.thumbHeight == 0 ? (thumb == null ? 0 : thumb.getIntrinsicHeight()) : this.thumbHeight;
        int trackTop, thumbTop;
        // The taller of thumb and track is centred in the padded area and the shorter one centred
        // inside it; e.g. area 60, thumb 40, track 10 gives thumbTop 10 and trackTop 15 + 10 = 25.
        if (thumbHeight > trackHeight) {
            thumbTop = (progressAreaHeight - thumbHeight) / 2;
            trackTop = (thumbHeight - trackHeight) / 2 + thumbTop;
        } else {
            trackTop = (progressAreaHeight - trackHeight) / 2;
            thumbTop = (trackHeight - thumbHeight) / 2 + trackTop;
        }
        if (track != null) {
            // Bounds start at 0 and span the width minus both paddings, so the track is placed in
            // padded content coordinates.
            int trackRight = width - getPaddingEnd() - getPaddingStart();
            track.setBounds(0, trackTop, trackRight, trackTop + trackHeight);
        }
        if (thumb != null) {
            layoutThumb(width, thumb, getScale(), thumbTop);
        }
    }

    @Override
    protected void drawSeekbarContentLayer(Canvas canvas) {
        drawSeekbarContent(canvas);
    }

    @Override
    protected void drawForegroundLayer(Canvas canvas) {
        drawForeground(canvas);
    }

    protected void drawTickMarksLayer(Canvas canvas) {
        drawTickMarks(canvas);
    }

    @Override
    public boolean setProgressInternal(int progress, boolean fromUser, boolean animate) {
        return setProgressAndNotify(progress, fromUser, animate, notifyEveryProgress);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        VReflectionUtils.setCanvasNightMode(canvas, 0);
        super.dispatchDraw(canvas);
    }

    protected void drawTickMarks(Canvas canvas) {
        if (tickCount <= 0) {
            return;
        }
        // Applies a pending level or rebuilt positions before any tick is drawn.
        applyPendingUpdate();
        if (tickDrawAllowed && tickMark != null) {
            VReflectionUtils.setCanvasNightMode(canvas, 0);
            int tickSpacing = tickCount - 1;
            // With two ticks or fewer no marks are drawn.
            if (tickSpacing <= 1) {
                return;
            }
            int tickMarkWidth = tickMark.getIntrinsicWidth();
            int tickMarkHeight = tickMark.getIntrinsicHeight();
            // A drawable with no intrinsic size (-1) falls back to a half size of 1.
            int tickMarkHalfWidth = tickMarkWidth >= 0 ? tickMarkWidth / 2 : 1;
            int tickMarkHalfHeight = tickMarkHeight >= 0 ? tickMarkHeight / 2 : 1;
            tickMark.setBounds(-tickMarkHalfWidth, -tickMarkHalfHeight, tickMarkHalfWidth, tickMarkHalfHeight);
            // The tick width is taken out so the first and last marks fit inside the padding; e.g.
            // width 300, padding 10 each side, tick width 6, 5 ticks gives (300 - 20 - 6) / 4 =
            // 68.5 px between centres.
            float spacing = (float) (getWidth() - getPaddingLeft() - getPaddingRight() - tickMarkWidth) / (tickSpacing);
            final int count = canvas.save();
            // Moves the origin to the first tick's centre at the vertical middle; each drawn tick
            // is then followed by a shift of one spacing, and restoreToCount undoes all shifts.
            canvas.translate(tickMarkHalfWidth + getPaddingLeft(),
                    getHeight() / 2.0f);
            int n = tickCount;
            for (int i = 0; i < n; i++) {
                // i + 1 makes highlightedTickIndex 1-based.
                if (highlightedTickIndex != -1 && i + 1 == highlightedTickIndex && tintedTickDrawable != null) {
                    tintedTickDrawable.setBounds(tickMark.getBounds());
                    tintedTickDrawable.draw(canvas);
                    if (i != tickCount - 1) {
                        canvas.translate(spacing, 0);
                    }
                } else if (i == n - 1) {
                    tickMark.draw(canvas);
                } else {
                    tickMark.draw(canvas);
                    canvas.translate(spacing, 0);
                }
            }
            canvas.restoreToCount(count);
        }
    }

    @Override
    protected void layoutThumb(int width, Drawable child, float scale, int top) {
        // Always lays out this.thumb; the child argument is not used here.
        Drawable thumb = this.thumb;
        if (thumb == null) {
            return;
        }
        int thumbWidth = this.thumbWidth == 0 ? thumb.getIntrinsicWidth() : this.thumbWidth;
        int thumbHeight = this.thumbHeight == 0 ? thumb.getIntrinsicHeight() : this.thumbHeight;
        int thumbLeft, thumbRight;
        int thumbTop, thumbBottom;
        int availableWidth = width - getPaddingStart() - getPaddingEnd();
        // Rounds to the nearest pixel, e.g. available width 200 and scale 0.3333 gives 66.66 + 0.5
        // → 67.
        this.thumbX = (int) ((availableWidth * scale) + 0.5f);
        if (top == Integer.MIN_VALUE) {
            Rect oldBounds = thumb.getBounds();
            thumbTop = oldBounds.top;
            thumbBottom = oldBounds.bottom;
        } else {
            thumbTop = top;
            thumbBottom = top + thumbHeight;
        }
        thumbLeft = this.thumbX;
        thumbRight = thumbLeft + thumbWidth;
        final Drawable background = this.getBackground();
        if (background != null) {
            // The hotspot is moved from content into view coordinates, less backgroundOffset, so
            // the background hotspot follows the thumb.
            final int offsetX = this.getPaddingLeft() - this.backgroundOffset;
            final int offsetY = this.getPaddingTop();
            background.setHotspotBounds(thumbLeft + offsetX, thumbTop + offsetY, thumbRight + offsetX, thumbBottom + offsetY);
        }
        thumb.setBounds(thumbLeft, thumbTop, thumbRight, thumbBottom);
        invalidate(thumb.getBounds());
        invalidateSeekbar();
        super.layoutThumb(width, thumb, scale, top);
    }

    @Override
    public int getCurrentTickLevel() {
        return currentTickLevel;
    }

    @Override
    public boolean isInScrollingContainer() {
        ViewParent p = getParent();
        // True as soon as any ancestor ViewGroup delays its children's pressed state; a
        // non-ViewGroup parent ends the walk.
        while (p != null && p instanceof ViewGroup) {
            if (((ViewGroup) p).shouldDelayChildPressedState()) {
                return true;
            }
            p = p.getParent();
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isEnabled()) {
            int increment = keyStep;
            switch (keyCode) {
                case KeyEvent.KEYCODE_MINUS:
                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    increment = -keyStep;
                    break;
                }
                case KeyEvent.KEYCODE_PLUS:
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    increment = keyStep;
                    break;
                }
                // Equals keeps the default positive keyStep.
                case KeyEvent.KEYCODE_EQUALS: {
                    break;
                }
                default:
                    return super.onKeyDown(keyCode, event);
            }
            increment *= isLayoutRtl() ? -1 : 1;
            // Set before the change so setProgressSnapped can tell that a key, not a touch, moves
            // the progress.
            keyAdjusting = true;
            // With this class's setProgressInternal the call always returns true, so a handled key
            // always reaches onKeyProgressChanged.
            if (setProgressInternal(getProgress() + increment, true, true)) {
                onKeyProgressChanged();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final Drawable track = getCurrentDrawableCompat();
        final Drawable thumb = this.thumb;
        int dw = 0;
        // Height is the thumb's intrinsic height plus an extra dimension, raised to at least
        // reservedHeight plus getMinReservedHeight().
        int dh = thumb == null ? 0 : (thumb.getIntrinsicHeight() + VResUtils.getDimensionPixelSize(context, R.dimen.torviria_seekbar_incremental));
        dh = dh < reservedHeight + getMinReservedHeight() ? reservedHeight + getMinReservedHeight() : dh;
        if (track != null) {
            dw = Math.max(getMinWidthCompat(), Math.min(getMaxWidthCompat(), track.getIntrinsicWidth()));
            dh = Math.max(dh, Math.max(getMinHeightCompat(),
                    Math.min(getMaxHeightCompat(), track.getIntrinsicHeight())));
        } else {
            // Without a track drawable the content size is zero, leaving only padding.
            dh = 0;
        }
        dw += getPaddingLeft() + getPaddingRight();
        dh += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(View.resolveSizeAndState(dw, widthMeasureSpec, 0),
                View.resolveSizeAndState(dh, heightMeasureSpec, 0));
        // A new measure can change the width, so tick positions are rebuilt before the next snap
        // or draw.
        tickPositionsDirty = true;
    }

    @Override
    void startTrackingTouch() {
        touchTracking = true;
        if (changeListener != null) {
            changeListener.onStartTrackingTouch(this);
        }
    }

    @Override
    public void setCurrentTickLevel(int index) {
        setTickLevel(index, true);
    }

    @Override
    public void setFollowSystemTalkback(boolean followTalkback) {
        followSystemTalkback = followTalkback;
    }

    @Override
    public void setTickCount(int count) {
        VLogUtils.d(TAG, " setTickCount:" + count);
        tickCount = count;
        tickPositionsDirty = true;
        // Rebuilt now rather than lazily, before updateTicks runs.
        initTickPositions();
        updateTicks();
    }

    @Override
    public void setTickMarkColor(int color) {
        applyTickMarkColor(color, -1);
    }

    @Override
    void stopTrackingTouch() {
        touchTracking = false;
        if (changeListener != null) {
            changeListener.onStopTrackingTouch(this);
        }
    }

    protected void requestParentNoIntercept() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    protected void drawSeekbarContent(Canvas canvas) {
        VReflectionUtils.setCanvasNightMode(canvas, 0);
        drawTrack(canvas);
        drawTickMarksLayer(canvas);
    }

    protected Drawable buildProgressDrawable(@ColorInt int progressColor) {
        // Starts from the default level drawable and also resets the track colour.
        Drawable progressDrawable = getResources().getDrawable(R.drawable.torviria_seekbar_level_horizontal_light_rom13_5);
        setTrackColor(-1, VResUtils.getColor(context, R.color.torviria_seekbar_color_seekbar_background_rom13_5));
        //设置进度条颜色
        if (progressColor != -1) {
            HashMap<String, Integer> map = new HashMap<>();
            map.put("GEARSEEKBAR_PROGRESS_ROM13_5", progressColor);
            // A progressColor of -1 keeps the drawable's own colours.
            progressDrawable = VSeekbarConfig.applyColorMap(progressDrawable, map);
        }
        // The drawable is then adjusted using half the gear width dimension.
        return VSeekbarConfig.adjustProgressDrawable(context, progressDrawable, this.getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width) / 2);
    }

    protected void performTickVibration() {
        if (!hapticEnabled) { return; }
        // Reads a system property, defaulting to "0" when it is not set.
        boolean isPsychicHapticSupported = "1".equals(VSeekbarConfig.getSystemProperty("persist.vivo.support.lra", "0"));
        // Vibrates only with a vibrator, the property set to "1" and the system haptic feedback
        // setting non-zero (unset counts as on).
        if ((vibrator != null && isPsychicHapticSupported && Settings.System.getInt(getContext().getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) != 0)) {
            Class vibratorClass = vibrator.getClass();
            try {
                // getDeclaredMethod throws rather than returning null when the method is absent,
                // so that case ends in the catch below and is only logged.
                Method method = vibratorClass.getDeclaredMethod("vibratorPro",new Class[]{ int.class, long.class, int.class});
                if (method != null) {
                    method.invoke(vibrator, 113, -1, -1);
                }
            } catch (Exception e){
                VLogUtils.d(TAG,"get vibrator method error");
            }

        }
    }
}
