/*
 * Abstract seekbar base that sizes, draws and colours the track and thumb, places a value toast
 * and runs an edge stretch effect for its subclasses. During a drag, subclass touch code calls
 * handleStretchTouch. It takes the overshoot past a track end, damps it through
 * calculateStretchDistance, stores it with applyStretchOffsets and then lets onStretchMove resize
 * bar and thumb. finishTouch then either plays the stretch release or the height animation back to
 * resting sizes. barHeight, stretchBarHeight, thumbWidth and the two stretch offsets are shared
 * state read by drawProgressPath, drawProgressBitmap, updateThumbPosition and getThumbInnerRadius,
 * so changes to them end in refreshThumb or invalidate. Colours flow from applySystemColor into
 * palette methods that call setProgressColors, applyThumbColors, setToastBackground and
 * setTickMarkColors.
 */
package com.torviria.widget.vgearseekbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.torviria.core.utils.G2CornerUtil;
import com.torviria.core.utils.TorviRiaDebugUtils;
import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VStringUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.VViewUtils;
import com.torviria.resmap.ResMapManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 滑块抽象基类,封装了滑块的核心逻辑,公共属性,拉伸回弹,图形绘制,兼容逻辑,无障碍等功能供子类使用，子类需要负责初始化UI组件和实现渐变和纯色两种模式的绘制逻辑
 */
public abstract class VBaseSeekbar extends IUniqueSeekbar implements LatencyReporter {
    private static final String TAG = "VBaseSeekbar";
    protected Drawable thumb;
    protected Drawable tickMark;
    protected int thumbOffset;
    protected int middleBarHeight;
    protected int stretchBitmapHeight;
    protected int thumbWidth;
    protected int thumbDefaultWidth;
    protected int thumbInset;
    protected int thumbIntrinsicWidth;
    protected int thumbIntrinsicHeight;
    protected String broadcastComponentName;
    protected com.torviria.animation.google.c_2 stretchAnimator;
    /**
     * Screen x of the padded track's right end, set by updateTouchBounds; with no recorded start
     * point, a drag past it at the right-hand boundary starts a stretch.
     */
    protected float rightBound;
    protected float spareFloat;
    protected Drawable progressDrawable;
    /**
     * Screen x of the padded track's left end, set by updateTouchBounds; the left-side counterpart
     * of rightBound.
     */
    protected float leftBound;
    protected Drawable thumbFarDrawable;
    /**
     * Raw screen x recorded by recordStretchStart when progress sat at min or max; 0 means nothing
     * is recorded, and leftBound or rightBound serve as the threshold instead.
     */
    protected float stretchStartX;
    protected Drawable thumbMidDrawable;
    protected float rawTouchX;
    protected Drawable thumbNearDrawable;
    protected boolean updateOnEnabledChange;
    protected SeekBarChangeListener seekBarChangeListener;
    @ColorInt
    protected int primaryColor;
    protected int animStartBarHeight;
    /**
     * Stretch-mode thumb, built by createThumbDrawable and recoloured in place by
     * applyThumbColorDrawable rather than rebuilt.
     */
    protected ObdeToContract customThumbDrawable;
    @ColorInt
    protected int secondaryColor;
    protected int animStartThumbWidth;
    /**
     * Height of the filled progress bar; stretchBarHeight is the track background's height. Both
     * change while stretching and animating.
     */
    protected int barHeight;
    protected int progressPaintColor;
    protected int thumbColorCurrent;
    /**
     * Progress LayerDrawable whose first layer height follows stretchBarHeight; cleared on
     * configuration change so the next setStretchBarHeight picks up the current progress drawable.
     */
    private LayerDrawable layerProgressCache;
    protected Drawable userThumbDrawable;
    private p3.c_2 stretchTarget;
    protected Drawable userProgressDrawable;
    protected PathInterpolator stretchInterpolator;
    protected int spareInt;
    protected int toastColor;
    protected ValueAnimator releaseAnimator;
    protected StateListDrawable stateListThumb;
    protected ValueAnimator progressAnimator;
    protected LayerDrawable layerProgressDrawable;
    protected PathInterpolator progressInterpolator;
    private View startStretchView;
    private View endStretchView;
    protected int maxReservedHeight;
    protected TextView toastTextView;
    protected int spareSize;
    protected Bitmap stretchBitmap;
    /**
     * Rects supplied by the caller; updateExclusionRects adds the thumb rect to them before
     * handing the list to the framework.
     */
    protected List<Rect> gestureExclusionRects = Collections.emptyList();
    /**
     * Rebuilt list that updateExclusionRects passes on: the thumb rect followed by the caller's
     * rects.
     */
    protected final List<Rect> exclusionRects = new ArrayList<>();
    protected final Rect thumbBounds = new Rect();
    protected int baseProgress;
    protected int realMin;
    protected int baseValue;
    /**
     * Amount added to the max when setMin receives a negative minimum; see setMin.
     */
    protected int minOffset;
    protected boolean useDisableAlpha;
    protected boolean allowDispatchTouchEvent;
    protected boolean touchable;
    protected int dragPosition;
    /** x of the last touch down, in view coordinates */
    protected float lastTouchOffset;
    @ColorInt
    protected int progressBackgroundColor;
    @ColorInt
    protected int progressTint;
    @ColorInt
    protected int secondaryTint;
    protected boolean hasThumbColor;
    protected boolean hasUserThumb;
    protected boolean hasProgressColor;
    protected boolean hasUserProgressDrawable;
    protected boolean followSystemColor;
    protected boolean hasToastColor;
    @ColorInt
    protected int tertiaryColor;
    @ColorInt
    protected int customColor;
    protected int maxHeight;
    protected int minHeight;
    protected FrameLayout anchorLayout;
    protected ViewGroup anchorView;
    protected PopupWindow popupWindow;
    protected View toastContainer;
    protected boolean toastEnabled;
    protected boolean bypassCallback;
    protected boolean continuous;
    protected boolean compatible;
    protected boolean forceCallback;
    protected boolean rtlStretchEnabled;
    /**
     * How far the toast may reach past the seekbar's left edge, in pixels; 0 or less means
     * clampToastX applies no such limit on that side.
     */
    protected int toastLeftOverSeekbar;
    /**
     * Right-edge counterpart of toastLeftOverSeekbar, with the same meaning for 0 or less.
     */
    protected int toastRightOverSeekbar;
    protected StringBuilder stringBuilder;
    protected boolean allowStretch;
    protected boolean stretching;
    protected boolean stretchReleasing;
    protected boolean vigourStyle;
    /**
     * Stretch offsets in pixels past the physical left and right ends of the track, already mapped
     * from start and end sides by applyStretchOffsets.
     */
    protected int stretchLeftDistance;
    protected int stretchRightDistance;
    /**
     * True when the active stretch is past the minimum end of the range and false when past the
     * maximum end, in either layout direction, as set by handleStretchTouch.
     */
    protected boolean stretchRtl;
    protected float unusedThreshold;
    protected boolean pendingRelease;
    protected long animDuration;
    /**
     * Raw overshoot in pixels before damping by calculateStretchDistance.
     */
    protected int stretchDistance;
    protected boolean useAllCallbackForAccessibility;
    protected boolean progressInThumbCenter;
    protected boolean roundedCorners;
    /**
     * When set, the next recordStretchStart takes a new start point and clears it;
     * updateTouchBounds sets it when progress is exactly at min or max.
     */
    protected boolean atBoundary;
    /**
     * Bar height and thumb width that stretch and release ratios interpolate from; -1 until first
     * captured, and interpolateSizes skips non-positive values.
     */
    protected int startBarHeight;
    protected int startThumbWidth;
    /**
     * While true, the first move during a running release captures the current sizes as the new
     * baseline.
     */
    protected boolean firstStretchMove;
    protected long lastStretchTime;
    /**
     * Damping rates at zero stretch and at the full attenuation range; calculateStretchDistance
     * blends between them.
     */
    private final float stretchRateStart;
    private final float stretchRateEnd;
    protected float stretchRate;
    protected boolean startStretchEnabled;
    protected boolean endStretchEnabled;
    private final float defaultStretchRate;
    /**
     * While true, updateTouchBounds keeps the old bounds and handleStretchTouch does nothing.
     */
    protected boolean dragLocked;
    protected boolean allowRefreshColorWhenAttach;
    /**
     * Path, radii and rect are reused by drawProgressPath on every draw, so the progress clip
     * allocates nothing per frame.
     */
    private final Path clipPath;
    private final float[] cornerRadii;
    private final RectF clipRect;
    protected Context context;
    protected boolean applyGlobalTheme;
    protected Context themedContext;
    protected boolean needRadius;
    protected boolean enableBackgroundCorner;
    protected int maxBarHeight;
    protected int minBarHeight;
    /**
     * Target for bar height and thumb width in onStretchMove as the stretch nears its cap;
     * onStretchMove uses it for the thumb in both stretch directions.
     */
    protected final int rightStretchHeight;
    /**
     * Target for the track height (stretchBarHeight) when the stretch is past the minimum end.
     */
    protected final int leftStretchHeight;
    /**
     * Stretch cap for a side that has a stretch view; maxStretchDistanceNoIcon is the cap for a
     * side without one.
     */
    protected int maxStretchDistance;
    protected int maxStretchDistanceNoIcon;
    private int toastRightPadding;
    private int toastLeftPadding;
    protected int toastVerticalMargin;
    protected final int maxStretchDiffHeight;
    protected final int minStretchDiffHeight;
    protected int thumbSize;
    protected int seekPaddingLeft;
    protected final int effectMinPadding;
    protected boolean followSystemFillet;
    protected AccessibilityManager accessibilityManager;
    protected Paint progressPaint;
    protected Paint backgroundPaint;
    /**
     * True when the global theme supplied a state-list thumb; it turns stretching off in
     * isStretchEnabled and forces the software-layer test in needsSoftwareLayer.
     */
    protected boolean customDrawableMode;
    /**
     * Height of the track background; it thickens while stretching past the minimum end and
     * returns to minBarHeight on release.
     */
    protected int stretchBarHeight;

    /**
     * Called from the constructor before thumb creation and colouring; a subclass's own field
     * initialisers have not run yet at that point, so it cannot rely on them.
     */
    protected abstract void initViews();

    /**
     * Gradient mode switch: it decides whether drawProgressPath fills progress, which branch
     * getThumbInnerRadius takes, whether updateThumbByProgress swaps thumb images and whether
     * progress drawables receive a progress colour.
     */
    protected abstract boolean usesGradient();

    // Ticks and how a new progress is taken and told: the geared bars (VBaseGearAdjuster) hold them.
    public abstract int getCurrentTickLevel();

    public abstract void setCurrentTickLevel(int level);

    public abstract void setTickCount(int count);

    public abstract void setTickMarkColor(int color);

    public abstract void setTickContentDes(List<String> descriptions);

    public abstract void setFollowSystemTalkback(boolean follow);

    public abstract void setEnableStick(boolean enable);

    public abstract void setProgressChangeImmediately(boolean change);

    public abstract boolean setProgressAndNotify(int progress, boolean fromUser, boolean animate, boolean isInstant);

    void onResetState() {
    }

    public VBaseSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VBaseSeekbar(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public VBaseSeekbar(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        this.baseProgress = 0;
        this.realMin = 0;
        this.baseValue = 0;
        this.minOffset = 0;
        this.useDisableAlpha = true;
        this.allowDispatchTouchEvent = false;
        this.touchable = true;
        this.dragPosition = 0;
        this.progressBackgroundColor = -1;
        this.progressTint = -1;
        this.secondaryTint = -1;
        this.hasThumbColor = false;
        this.hasUserThumb = false;
        this.hasProgressColor = false;
        this.hasUserProgressDrawable = false;
        this.followSystemColor = VThemeIconUtils.getFollowSystemColor();
        this.hasToastColor = false;
        this.tertiaryColor = -1;
        this.customColor = -1;
        this.maxHeight = -1;
        this.minHeight = -1;
        this.anchorLayout = null;
        this.anchorView = null;
        this.popupWindow = null;
        this.toastContainer = null;
        this.toastEnabled = false;
        this.bypassCallback = false;
        this.continuous = false;
        this.compatible = true;
        this.forceCallback = false;
        this.rtlStretchEnabled = true;
        this.toastLeftOverSeekbar = -1;
        this.toastRightOverSeekbar = -1;
        this.stringBuilder = new StringBuilder();
        this.allowStretch = true;
        this.stretching = false;
        this.stretchReleasing = false;
        this.vigourStyle = true;
        this.stretchLeftDistance = 0;
        this.stretchRightDistance = 0;
        this.stretchRtl = false;
        this.unusedThreshold = -10000.0f;
        this.pendingRelease = false;
        this.animDuration = 200L;
        this.stretchDistance = 0;
        this.useAllCallbackForAccessibility = true;
        this.progressInThumbCenter = true;
        this.roundedCorners = true;
        this.atBoundary = false;
        this.startBarHeight = -1;
        this.startThumbWidth = -1;
        this.firstStretchMove = true;
        this.lastStretchTime = 0L;
        // Overseas builds use a lower damping range, 0.07 to 0.02, instead of 0.08 to 0.03.
        boolean overseas = VSeekbarUtil.IS_OVERSEAS;
        this.stretchRateStart = overseas ? 0.07f : 0.08f;
        this.stretchRateEnd = overseas ? 0.02f : 0.03f;
        // stretchRate starts at the start rate and is recomputed on every calculateStretchDistance
        // call.
        this.stretchRate = this.stretchRateStart;
        this.startStretchEnabled = false;
        this.endStretchEnabled = false;
        this.defaultStretchRate = 0.55f;
        this.dragLocked = false;
        this.clipPath = new Path();
        this.cornerRadii = new float[8];
        this.clipRect = new RectF();
        this.context = context;
        boolean isApplyGlobalTheme = VGlobalThemeUtils.isApplyGlobalTheme(context);
        this.applyGlobalTheme = isApplyGlobalTheme;
        // Resource lookups below that use themedContext read from it; with the global theme on, an
        // isolated colour XML is loaded into it.
        if (!isApplyGlobalTheme) {
            this.themedContext = ResMapManager.byRomVer(context);
        } else {
            this.themedContext = ResMapManager.byRomVer(context).loadIsolateResourceXml(R.xml.global_theme_color);
        }
        // Both corner flags start from the same platform check and can be changed separately
        // afterwards.
        this.enableBackgroundCorner = this.needRadius = VSeekbarUtil.isSupportRadius(context);
        this.maxBarHeight = VResUtils.getDimensionPixelSize(context, R.dimen.vigour_seekbar_maxHeight);
        this.minBarHeight = VResUtils.getDimensionPixelSize(context, R.dimen.vigour_seekbar_minHeight);
        this.rightStretchHeight = VResUtils.getDimensionPixelSize(context, R.dimen.seekbar_right_stretching_height);
        this.leftStretchHeight = VResUtils.getDimensionPixelSize(context, R.dimen.seekbar_left_stretching_height);
        this.maxStretchDistance = VResUtils.getDimensionPixelSize(context, R.dimen.seekbar_max_stretch_distance);
        this.maxStretchDistanceNoIcon = VResUtils.getDimensionPixelSize(context, R.dimen.seekbar_max_stretch_distance_no_icon);
        this.toastLeftPadding = this.toastRightPadding = VResUtils.getDimensionPixelSize(context, R.dimen.seekbar_toast_margin_screen);
        this.toastVerticalMargin = VResUtils.getDimensionPixelSize(this.themedContext, R.dimen.v_seekbar_margin_toast);
        this.maxStretchDiffHeight = VResUtils.getDimensionPixelSize(context, R.dimen.seekbar_max_stretch_diff_height);
        this.minStretchDiffHeight = VResUtils.getDimensionPixelSize(context, R.dimen.seekbar_min_stretch_diff_height);
        this.thumbSize = VResUtils.getDimensionPixelSize(context, R.dimen.seekbar_thumb_size);
        this.seekPaddingLeft = VResUtils.getDimensionPixelSize(context, R.dimen.seek_bar_padding_left);
        this.effectMinPadding = VResUtils.getDimensionPixelSize(this.themedContext, R.dimen.seekbar_effect_min_padding);
        this.followSystemFillet = VThemeIconUtils.getFollowSystemFillet();
        if (context != null) {
            this.accessibilityManager = (AccessibilityManager) context.getSystemService("accessibility");
        }
        VReflectionUtils.setNightMode(this, 0);
        // Attributes are read before initViews because compatible, progressInThumbCenter and
        // allowStretch feed isStretchEnabled, needsSoftwareLayer and the colour choices that
        // follow.
        readStyleAttributes(context, attrs, defStyle, defStyleRes);
        // Flag 1 is Paint.ANTI_ALIAS_FLAG, so both bar paints draw smooth edges.
        this.progressPaint = new Paint(1);
        this.backgroundPaint = new Paint(1);
        initViews();
        // Computed after initViews so a stateListThumb set there counts, and before
        // createThumbDrawable because isStretchEnabled reads it.
        this.customDrawableMode = this.applyGlobalTheme && this.stateListThumb != null;
        createThumbDrawable();
        // Builds progress drawables, thumb drawables and toast colours from the current theme, so
        // thumbNearDrawable exists before any height animation runs.
        applySystemColor();
        TorviRiaDebugUtils.setTorviRiaDebugUtils(this, "6.0.1.3");
        // Compatible overseas styles that are not Vos6 start with a track half as thick as
        // minBarHeight; every other case uses minBarHeight.
        if (this.compatible && VSeekbarUtil.IS_OVERSEAS && !VSeekbarUtil.isOverseasVos6(this.themedContext)) {
            this.stretchBarHeight = this.minBarHeight / 2;
        } else {
            this.stretchBarHeight = this.minBarHeight;
        }
        // Posted because the view has no parent while it is being constructed.
        postClipParent();
    }

    @Override
    public boolean handleProgress(int progress, boolean fromUser, boolean animate) {
        // Delegates to the LatencyReporter default, so latency reporting stays in one place.
        return LatencyReporter.super.handleProgress(progress, fromUser, animate);
    }

    /**
     * The bitmap-mask route is taken only when path drawing is off and a software layer is needed,
     * the same test updateLayerType uses to choose the layer type.
     */
    protected void drawProgress(Canvas canvas) {
        if (this.progressPaint == null) {
            return;
        }
        if (!supportsPathDrawing() && needsSoftwareLayer()) {
            drawProgressBitmap(canvas);
        } else {
            drawProgressPath(canvas);
        }
    }

    /**
     * The thumb's bounds are relative to the padded content; shifting left by half the thumb width
     * centres it on the progress point when progressInThumbCenter is set. With thumbWidth 0 it
     * falls back to half the intrinsic width, using integer division.
     */
    protected void drawThumb(Canvas canvas) {
        if (this.thumb != null) {
            int count = canvas.save();
            float halfWidth = this.thumbWidth / 2.0f;
            float thumbHalf = halfWidth == 0.0f ? this.thumb.getIntrinsicWidth() / 2 : halfWidth;
            float offsetX = this.progressInThumbCenter ? thumbHalf : 0.0f;
            canvas.translate(getPaddingStart() - offsetX, getPaddingTop());
            this.thumb.draw(canvas);
            canvas.restoreToCount(count);
        }
    }

    /**
     * Builds the stretch thumb once; thumbInset is the ring around the inner dot, so a thumbSize
     * of 40 with an inner diameter of 16 would give an inset of 12.
     */
    protected void createThumbDrawable() {
        if (isStretchEnabled() && this.customThumbDrawable == null) {
            int size = this.thumbSize;
            this.thumbInset = (size - VSeekbarUtil.STRETCH_INNER_THUMB_DIAMETER) / 2;
            this.thumbWidth = size;
            this.customThumbDrawable = new ObdeToContract(this.themedContext);
            this.customThumbDrawable.updateSize(this.thumbSize, this.thumbInset);
        }
    }

    /**
     * Returns true when the stretch thumb took the colours, which lets applyThumbColors stop;
     * false when stretch is off or no stretch thumb could be built. A second colour of -1 is read
     * as none and replaced by the theme thumb colour; as -1 is also opaque white, an explicit
     * white takes that path.
     */
    protected boolean applyThumbColorDrawable(@ColorInt int color, @ColorInt int otherColor) {
        if (!isStretchEnabled()) {
            return false;
        }
        if (otherColor == -1) {
            otherColor = VResUtils.getColor(this.themedContext, R.color.torviria_seekbar_thumb_color_rom13_5);
        }
        int radius = this.thumbWidth / 2;
        Drawable drawable = this.thumb;
        // A stretch thumb that is already installed is recoloured in place without going through
        // setThumbInternal.
        if (drawable instanceof ObdeToContract) {
            ((ObdeToContract) drawable).updateColors(color, otherColor, radius, getThumbInnerRadius());
            return true;
        }
        if (this.customThumbDrawable == null) {
            createThumbDrawable();
        }
        if (this.customThumbDrawable == null) {
            return false;
        }
        this.customThumbDrawable.updateColors(color, otherColor, radius, getThumbInnerRadius());
        setThumbInternal(this.customThumbDrawable);
        return true;
    }

    /**
     * Recomputes the inner dot from the current thumbWidth, so it follows the stretch and height
     * animations.
     */
    protected void updateThumbInnerRadius() {
        if (isStretchEnabled() && (this.thumb instanceof ObdeToContract)) {
            ((ObdeToContract) this.thumb).updateSize(this.thumbWidth / 2, getThumbInnerRadius());
        }
    }

    // Keeps the toast inside the anchor, the allowed overhang around the seekbar and the screen
    protected int clampToastX(int x) {
        // Works in three passes and returns as soon as one of them clamps x.
        int toastWidth = this.toastContainer.getWidth();
        View view = this.anchorView;
        // First pass, with an anchor: keep x between the left padding and the anchor's width less
        // its start padding and the right padding; a toast 100 wide in a usable width of 500 with
        // right padding 16 at x 420 gives 384.
        if (view != null) {
            int parentWidth = view.getWidth() - this.anchorView.getPaddingStart();
            if (x <= this.toastLeftPadding) {
                return this.toastLeftPadding;
            }
            if (x + toastWidth + this.toastRightPadding >= parentWidth) {
                return (parentWidth - toastWidth) - this.toastRightPadding;
            }
        }
        // Second pass: limit how far the toast reaches past the seekbar in screen coordinates; in
        // RTL both seekbar edges are mirrored from the screen width.
        if (isLayoutRtl() && this.rtlStretchEnabled) {
            if (this.toastRightOverSeekbar > 0 && x + toastWidth > (VDeviceUtils.getScreenWidth(this.themedContext) - getLocationOnScreen()[0]) + this.toastRightOverSeekbar) {
                return (VDeviceUtils.getScreenWidth(this.themedContext) - getLocationOnScreen()[0]) + this.toastRightOverSeekbar - toastWidth;
            }
            if (this.toastLeftOverSeekbar > 0 && x < VDeviceUtils.getScreenWidth(this.themedContext) - ((getLocationOnScreen()[0] + getWidth()) + this.toastLeftOverSeekbar)) {
                return VDeviceUtils.getScreenWidth(this.themedContext) - ((getLocationOnScreen()[0] + getWidth()) + this.toastLeftOverSeekbar);
            }
        } else {
            if (this.toastLeftOverSeekbar > 0 && x < getLocationOnScreen()[0] - this.toastLeftOverSeekbar) {
                return getLocationOnScreen()[0] - this.toastLeftOverSeekbar;
            }
            if (this.toastRightOverSeekbar > 0 && x + toastWidth > getLocationOnScreen()[0] + getWidth() + this.toastRightOverSeekbar) {
                return (getLocationOnScreen()[0] + getWidth() + this.toastRightOverSeekbar) - toastWidth;
            }
        }
        // Last pass: keep clear of the left padding and of the anchor's measured width or, with no
        // anchor, of the screen width.
        if (x <= this.toastLeftPadding) {
            return this.toastLeftPadding;
        }
        if (this.anchorView != null) {
            if (x + toastWidth + this.toastRightPadding < this.anchorView.getMeasuredWidth()) {
                return x;
            }
            return (this.anchorView.getMeasuredWidth() - toastWidth) - this.toastRightPadding;
        }
        if (x + toastWidth + this.toastRightPadding < VDeviceUtils.getScreenWidth(this.themedContext)) {
            return x;
        }
        return (VDeviceUtils.getScreenWidth(this.themedContext) - toastWidth) - this.toastRightPadding;
    }

    /**
     * Places the toast through its layout margins, and the cast requires MarginLayoutParams; only
     * x is clamped, and offset[1] becomes the top margin as given.
     */
    protected void applyToastPosition(int[] offset) {
        int x = clampToastX(offset[0]);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.toastContainer.getLayoutParams();
        if (params != null) {
            params.setMarginStart(x);
            params.topMargin = offset[1];
            this.toastContainer.setLayoutParams(params);
        }
    }

    /**
     * progressPaint takes the first colour and backgroundPaint the second; onColorApplied fires
     * only when progressPaint exists.
     */
    protected void setPaintColors(int primaryColor, int secondaryColor) {
        if (this.progressPaint != null) {
            this.progressPaint.setColor(primaryColor);
            this.progressPaintColor = primaryColor;
            onColorApplied();
        }
        if (this.backgroundPaint != null) {
            this.backgroundPaint.setColor(secondaryColor);
        }
    }

    protected void onColorApplied() {
    }

    /**
     * Before API 29 the framework height getters are not available, so fixed 4dp and 2dp values
     * stand in; the width getters fall back to the view width.
     */
    protected int getMaxHeightCompat() {
        if (Build.VERSION.SDK_INT >= 29) {
            return getMaxHeight();
        }
        return VResUtils.dp2Px(4);
    }

    protected int getMaxWidthCompat() {
        if (Build.VERSION.SDK_INT >= 29) {
            return getMaxWidth();
        }
        return getWidth();
    }

    protected int getMinHeightCompat() {
        if (Build.VERSION.SDK_INT >= 29) {
            return getMinHeight();
        }
        return VResUtils.dp2Px(2);
    }

    protected int getMinWidthCompat() {
        if (Build.VERSION.SDK_INT >= 29) {
            return getMinWidth();
        }
        return getWidth();
    }

    /**
     * The reserved sizes depend on whether path drawing is used; both come from VSeekbarUtil
     * constants.
     */
    protected int getMinReservedHeight() {
        return supportsPathDrawing() ? VSeekbarUtil.MIN_RESERVED_HEIGHT : VSeekbarUtil.MIN_RESERVED_HEIGHT_COMPAT;
    }

    protected int getMinReservedWidth() {
        return supportsPathDrawing() ? VSeekbarUtil.MIN_RESERVED_WIDTH : VSeekbarUtil.MIN_RESERVED_WIDTH_COMPAT;
    }

    protected int getMinCompat() {
        return getMin();
    }

    /**
     * Raw framework progress, bypassing any getProgress override in subclasses.
     */
    protected synchronized int getProgressInternal() {
        return super.getProgress();
    }

    protected int getRealMin() {
        return this.realMin;
    }

    /**
     * Fraction from 0 to 1 of progress between min and max; drawProgressPath uses it for the fill
     * width.
     */
    protected float getScale() {
        return normalizeProgress(getProgress());
    }

    private boolean isAtMin() {
        int min = getMin();
        return getProgress() <= min;
    }

    private boolean isAtMax() {
        int max = getMax();
        return getProgress() >= max;
    }

    /**
     * Tests the boundary at the physical left end: min in LTR, max in RTL.
     */
    private boolean isAtSmallBoundary() {
        return isLayoutRtl() ? isAtMax() : isAtMin();
    }

    /**
     * Tests the boundary at the physical right end: max in LTR, min in RTL.
     */
    private boolean isAtSmallestBoundary() {
        return isLayoutRtl() ? isAtMin() : isAtMax();
    }

    /**
     * For min 0, max 200 and progress 50 the result is 0.25; a range of 0 or less gives 0 rather
     * than dividing by zero.
     */
    protected float normalizeProgress(float progress) {
        int min = getMinCompat();
        int range = getMax() - min;
        return range > 0 ? (progress - min) / range : 0.0f;
    }

    /**
     * Returns the toast origin relative to its anchor. thumbStart is how far the tallest bar's top
     * sits below the view's top; a height of 48 with maxHeight 12 gives 18.
     */
    protected int[] computeAnchorLocation(int[] anchorOffset) {
        int[] xy = new int[2];
        int[] location = new int[2];
        int[] show_location = new int[2];
        int thumbStart = (getHeight() - this.maxHeight) / 2;
        // With anchorView, x is measured from the anchor's padded start to this view's padded
        // start, and y from the anchor's top.
        if (this.anchorView != null) {
            this.anchorView.getLocationOnScreen(xy);
            getLocationOnScreen(location);
            show_location[0] = ((location[0] - xy[0]) - this.anchorView.getPaddingStart()) + getPaddingStart() + anchorOffset[0];
            show_location[1] = (location[1] - xy[1]) + anchorOffset[1] + thumbStart;
        } else {
            // Without anchorView, anchorLayout must be set. x is measured from its left, or in RTL
            // from the mirrored right edge, while y stays in screen coordinates.
            this.anchorLayout.getLocationOnScreen(xy);
            getLocationOnScreen(location);
            if (isLayoutRtl()) {
                show_location[0] = ((VDeviceUtils.getScreenWidth(this.themedContext) - ((location[0] + getWidth()) - getPaddingStart())) + anchorOffset[0]) - xy[0];
            } else {
                show_location[0] = ((location[0] + getPaddingStart()) + anchorOffset[0]) - xy[0];
            }
            show_location[1] = location[1] + thumbStart + anchorOffset[1];
        }
        return show_location;
    }

    /**
     * Places the toast above the bar, its bottom toastVerticalMargin above, and centres it on
     * leftPercent; a toast 80 by 40 with margin 8 and leftPercent 200 gives offsets of 160 and
     * -48.
     */
    protected void layoutToastOffsets(int[] anchorOffset, int leftPercent) {
        if (this.toastContainer == null) {
            return;
        }
        if (this.toastContainer.getMeasuredWidth() == 0 || this.toastContainer.getMeasuredHeight() == 0) {
            // An unmeasured toast is measured with UNSPECIFIED specs so its natural size can be
            // used.
            this.toastContainer.measure(0, 0);
        }
        anchorOffset[1] = (-this.toastVerticalMargin) - this.toastContainer.getMeasuredHeight();
        anchorOffset[0] = leftPercent - (this.toastContainer.getMeasuredWidth() / 2);
    }

    // Grows the rect symmetrically so that both sides reach at least the given size
    public void expandRectToSize(Rect rect, int size) {
        // An odd difference puts the extra pixel on the top or left: height 10 and size 15 give a
        // difference of 5, so the top moves up 3 and the bottom down 2. Sides already at or above
        // the size stay as they are.
        int heightDiff = size - rect.height();
        if (heightDiff > 0) {
            rect.top -= (heightDiff + 1) / 2;
            rect.bottom += heightDiff / 2;
        }
        int widthDiff = size - rect.width();
        if (widthDiff > 0) {
            rect.left -= (widthDiff + 1) / 2;
            rect.right += widthDiff / 2;
        }
    }

    /**
     * Inner dot radius, interpolated between a start and an end diameter by a factor that depends
     * on the mode and the current thumbWidth.
     */
    protected int getThumbInnerRadius() {
        int startDiameter = VResUtils.getDimensionPixelSize(this.themedContext, R.dimen.seekbar_thumb_inner_start_size_rom15_0);
        int endDiameter;
        float factor;
        // Solid mode grows the dot as the thumb widens past thumbSize: thumbSize 40, start 20 and
        // increment 8 give endDiameter 48 - 20*48/40 = 24, using integer division, and thumbWidth
        // 44 gives factor 0.5, diameter 22 and radius 11.
        if (!usesGradient()) {
            int startExpandDiameter = this.thumbSize - startDiameter;
            int stretchDiameter = VResUtils.getDimensionPixelSize(this.themedContext, R.dimen.torviria_seekbar_incremental);
            int size = this.thumbSize;
            endDiameter = size + stretchDiameter - startExpandDiameter * (size + stretchDiameter) / size;
            factor = (float) (this.thumbWidth - size) / stretchDiameter;
        } else {
            int min = this.maxBarHeight;
            float progress = (float) (this.thumbWidth - min) / (this.thumbSize - min);
            endDiameter = VResUtils.getDimensionPixelSize(this.themedContext, R.dimen.seekbar_thumb_inner_end_size_rom15_0);
            factor = Math.max(1.0f - progress, 0.0f);
        }
        return (int) ((startDiameter + factor * (endDiameter - startDiameter)) / 2.0f);
    }

    /**
     * Sets the height of layer 0 of the progress LayerDrawable so the drawable follows
     * stretchBarHeight. The first call caches that drawable; if the progress drawable is not a
     * LayerDrawable nothing is cached, and each later call tries again.
     */
    protected void setStretchBarHeight(int height) {
        if (!isStretchEnabled()) {
            return;
        }
        this.stretchBarHeight = height;
        if (this.layerProgressCache == null) {
            Drawable progress = getProgressDrawable();
            if (progress instanceof LayerDrawable) {
                this.layerProgressCache = (LayerDrawable) progress;
                this.layerProgressCache.setLayerHeight(0, this.stretchBarHeight);
            }
            return;
        }
        this.layerProgressCache.setLayerHeight(0, height);
    }

    /**
     * Accepts touches up to half a thumb past the padded track, but only on sides that have a
     * stretch view; with no view any x passes. Width 400, paddings 20 and thumbWidth 30 allow x
     * from 5 to 395 with both views.
     */
    protected boolean isTouchInStretchRange(MotionEvent event) {
        int overscrollRange = this.thumbWidth / 2;
        int minX = getPaddingStart() - overscrollRange;
        int maxX = (getWidth() - getPaddingEnd()) + overscrollRange;
        if (this.startStretchEnabled && this.endStretchEnabled) {
            return event.getX() >= ((float) minX) && event.getX() <= ((float) maxX);
        } else if (this.startStretchEnabled) {
            return event.getX() >= ((float) minX);
        } else if (this.endStretchEnabled) {
            return event.getX() <= ((float) maxX);
        } else {
            return true;
        }
    }

    /**
     * While stretching past the minimum end the rate is 0.93 in either layout direction; otherwise
     * it is 1.
     */
    protected float getDistanceRate() {
        float strength = 1.0f;
        if (this.stretching) {
            if (isLayoutRtl() && this.stretchRtl) {
                return 0.93f;
            }
            if (!isLayoutRtl() && this.stretchRtl) {
                return 0.93f;
            }
        }
        return strength;
    }

    /**
     * The base version ignores the size arguments and only re-picks or resizes the thumb; the
     * stretch, colour and lifecycle code use it as the common refresh point.
     */
    protected void refreshThumb(int width, int height) {
        updateThumbByProgress();
    }

    /**
     * Acts only while atBoundary is set and clears it. Progress strictly inside the range resets
     * the start point to 0, so the bounds become the threshold; progress at min or max records the
     * current raw x.
     */
    protected void recordStretchStart(MotionEvent event) {
        if (!this.atBoundary) {
            return;
        }
        this.atBoundary = false;
        if (getProgress() > getMinCompat() && getProgress() < getMax()) {
            this.stretchStartX = 0.0f;
        } else {
            this.stretchStartX = event.getRawX();
        }
    }

    /**
     * Every condition must hold: platform support, allowStretch, vigourStyle, progress in thumb
     * centre, no user thumb and no global-theme state-list thumb. Several setters change these
     * inputs, so the result can flip at runtime.
     */
    protected boolean isStretchEnabled() {
        return VSeekbarUtil.isSupportStretch(this.themedContext) && this.allowStretch && this.vigourStyle && this.progressInThumbCenter && !this.hasUserThumb && !this.customDrawableMode;
    }

    /**
     * Cap for the side being stretched: past the minimum end it checks for a start view, past the
     * maximum end for an end view; 0 when not stretching.
     */
    private int getMaxStretchDistance() {
        if (!this.stretching) {
            return 0;
        }
        if (this.stretchRtl) {
            return this.startStretchEnabled ? this.maxStretchDistance : this.maxStretchDistanceNoIcon;
        }
        return this.endStretchEnabled ? this.maxStretchDistance : this.maxStretchDistanceNoIcon;
    }

    /**
     * Same choice as getMaxStretchDistance, but open to subclass override; applyStretchOffsets and
     * calculateStretchDistance both read it.
     */
    protected int getCurrentMaxStretchDistance() {
        if (!this.stretching) {
            return 0;
        }
        if (this.stretchRtl) {
            return this.startStretchEnabled ? this.maxStretchDistance : this.maxStretchDistanceNoIcon;
        }
        return this.endStretchEnabled ? this.maxStretchDistance : this.maxStretchDistanceNoIcon;
    }

    // Damped stretch: the result approaches the limit exponentially as the drag distance grows
    protected int calculateStretchDistance(int stretchDistance) {
        if (!isStretchEnabled()) {
            return 0;
        }
        // The attenuation range is the cap plus a fixed offset, so the damped curve below levels
        // off just beyond the cap.
        int offset = getCurrentMaxStretchDistance() + VSeekbarUtil.STRETCH_ATTENUATION_OFFSET;
        float w = getStretchWidth();
        float range = offset;
        float f = this.stretchRateStart;
        // The rate slides from stretchRateStart toward stretchRateEnd as the current stretch width
        // grows: rates 0.08 and 0.03 with width 50 and range 100 give 0.055.
        this.stretchRate = f + ((w / range) * (this.stretchRateEnd - f));
        // Damped curve range*(1 - 100^(-d*rate/range)): range 100, distance 200 and rate 0.05 give
        // d*rate = 10 and 100^(-0.1) ≈ 0.63, so about 36. A negative product is clamped to 0,
        // giving 0.
        int currentMaxDistance = (int) (offset * (1.0d - Math.pow(100.0d, -Math.max(0.0f, stretchDistance * this.stretchRate) / range)));
        // The damped value never exceeds the side's cap, and is 0 when not stretching.
        return Math.min(currentMaxDistance, getMaxStretchDistance());
    }

    /**
     * Takes start-side and end-side amounts and maps them to physical left and right, swapped in
     * RTL, each capped by the current maximum; that maximum is 0 when not stretching, which resets
     * both offsets.
     */
    protected void applyStretchOffsets(int stretchLeft, int stretchRight) {
        this.stretchLeftDistance = Math.min(isLayoutRtl() ? stretchRight : stretchLeft, getCurrentMaxStretchDistance());
        this.stretchRightDistance = Math.min(!isLayoutRtl() ? stretchRight : stretchLeft, getCurrentMaxStretchDistance());
        View view = this.startStretchView;
        // Only one side view moves: the start view when stretching past the minimum end and that
        // view exists, otherwise the end view. It moves outward by 55% of its side's offset.
        if (this.stretchRtl && view != null) {
            view.setTranslationX((isLayoutRtl() ? this.stretchLeftDistance : -this.stretchLeftDistance) * 0.55f);
        } else {
            View view2 = this.endStretchView;
            if (view2 != null) {
                view2.setTranslationX((isLayoutRtl() ? -this.stretchRightDistance : this.stretchRightDistance) * 0.55f);
            }
        }
        refreshThumb(getWidth(), getHeight());
    }

    protected void onStretchMove(MotionEvent event) {
        int mode;
        if (!isStretchEnabled() || event == null) {
            return;
        }
        prepareStretch();
        // mode -1 is at rest, 0 is past the maximum end and 1 is past the minimum end.
        if (!this.stretching) {
            mode = -1;
        } else {
            mode = !this.stretchRtl ? 0 : 1;
        }
        int maxDistance = getMaxStretchDistance();
        // Share of the side's cap in use; 20 of 40 gives 0.5, and a cap of 0 gives 0.
        float ratio = maxDistance == 0 ? 0.0f : (float) getStretchWidth() / maxDistance;
        // Past the maximum end the bar and thumb both grow toward rightStretchHeight: start bar
        // 10, target 20 and ratio 0.5 give 15, which clampEvenSize raises to 16. The thumb is
        // never narrower than the bar, and the track stays at minBarHeight.
        if (mode == 0) {
            this.barHeight = (int) (this.startBarHeight + ((this.rightStretchHeight - this.startBarHeight) * ratio));
            this.thumbWidth = (int) (this.startThumbWidth + ((this.rightStretchHeight - this.startThumbWidth) * ratio));
            int realHeight = clampEvenSize(this.barHeight, this.maxBarHeight);
            this.barHeight = realHeight;
            if (this.thumbWidth <= realHeight) {
                this.thumbWidth = realHeight;
            }
            setStretchBarHeight(this.minBarHeight);
        } else if (mode == 1) {
            this.barHeight = this.maxBarHeight;
            this.stretchBarHeight = (int) (this.minBarHeight + ((this.leftStretchHeight - this.minBarHeight) * ratio));
            int height = this.stretchBarHeight;
            if (this.startThumbWidth > 0) {
                this.thumbWidth = (int) (this.startThumbWidth + ((this.rightStretchHeight - this.startThumbWidth) * ratio));
            }
            setStretchBarHeight(height);
        } else {
            this.barHeight = this.maxBarHeight;
            this.thumbWidth = this.maxBarHeight;
            setStretchBarHeight(this.minBarHeight);
        }
        refreshThumb(getWidth(), getHeight());
    }

    // Rounds odd sizes up to an even value, capped at max
    private int clampEvenSize(int value, int max) {
        if (value == max) {
            return max;
        }
        // 7 with max 10 gives 8, 9 with max 10 gives 10 and 11 with max 10 gives 10; an even value
        // is returned as it is.
        return value % 2 != 0 ? Math.min(value + 1, max) : value;
    }

    protected void prepareStretch() {
        if (this.stretchAnimator != null && this.stretchAnimator.m()) {
            this.stretchAnimator.s();
        }
        // A new move during a running release cancels it, and while firstStretchMove is still true
        // the sizes reached so far become the baseline.
        if (this.stretching && this.releaseAnimator != null && this.releaseAnimator.isRunning()) {
            this.releaseAnimator.cancel();
            if (this.firstStretchMove) {
                this.startBarHeight = this.barHeight;
                this.startThumbWidth = this.thumbWidth;
                this.firstStretchMove = false;
            }
        }
        // Outside a stretch the baseline follows the current sizes on every move, so a stretch
        // starts from whatever the bar shows at that moment.
        if (!this.stretching) {
            this.startBarHeight = this.barHeight;
            this.startThumbWidth = this.thumbWidth;
        }
    }

    /**
     * Sum of both physical offsets; drawing code adds it to the track width. It is 0 when
     * stretching is off.
     */
    protected int getStretchWidth() {
        if (!isStretchEnabled()) {
            return 0;
        }
        return this.stretchRightDistance + this.stretchLeftDistance;
    }

    /**
     * Linear blend from start to target by ratio. A size changes only when both its start and its
     * target are positive, so the -1 not-captured marker never enters the blend.
     */
    private void interpolateSizes(float ratio, int startBarHeight, int targetBarHeight, int startThumbWidth, int targetThumbWidth) {
        if (startBarHeight > 0 && targetBarHeight > 0) {
            this.barHeight = (int) (startBarHeight + ((targetBarHeight - startBarHeight) * ratio));
        }
        if (startThumbWidth > 0 && targetThumbWidth > 0) {
            this.thumbWidth = (int) (startThumbWidth + ((targetThumbWidth - startThumbWidth) * ratio));
        }
    }

    /**
     * When stretching is off or inactive it falls back to refreshAnimation, which may run the
     * height animation; an active stretch plays its release instead.
     */
    protected void finishTouch() {
        this.pendingRelease = false;
        if (!isStretchEnabled() || !this.stretching) {
            refreshAnimation();
        } else {
            startStretchAnimation();
        }
    }

    protected void startStretchAnimation() {
        // The guard stops a second release from starting while stretchReleasing is set.
        if (!this.stretching || this.stretchReleasing) {
            return;
        }
        if (this.stretchTarget == null) {
            this.stretchTarget = new p3.c_2();
        }
        this.stretchTarget.b(0.0f);
        // Width and starting sizes are captured here, and every update rescales from these values
        // rather than from the live fields.
        final int width = getStretchWidth();
        this.startBarHeight = this.barHeight;
        this.startThumbWidth = this.thumbWidth;
        final int startStretchBarHeight = this.stretchBarHeight;
        this.stretchReleasing = true;
        com.torviria.animation.google.c_2 springAnimation = l3.a_2.d(this.stretchTarget).f(null, 1.0f, 0.6f, 0.0f).n(null, 0.01f).p(0.0f).e(null, new com.torviria.animation.google.b_2.d_2() {
            @Override
            public void a(com.torviria.animation.google.b_2 target, float value, float velocity) {
                if (!VBaseSeekbar.this.stretching || !VBaseSeekbar.this.stretchReleasing) {
                    return;
                }
                // The offset shrinks linearly with value: width 30 at value 0.5 leaves 15, and at
                // value 1 both offsets are 0.
                int distance = (int) (width * (1.0f - value));
                // Past the minimum end the track height also returns from its captured value to
                // minBarHeight; in both cases the bar goes to minBarHeight and the thumb to
                // thumbSize.
                if (VBaseSeekbar.this.stretchRtl) {
                    VBaseSeekbar.this.interpolateSizes(value, VBaseSeekbar.this.startBarHeight, VBaseSeekbar.this.minBarHeight, VBaseSeekbar.this.startThumbWidth, VBaseSeekbar.this.thumbSize);
                    VBaseSeekbar.this.stretchBarHeight = (int) (startStretchBarHeight + (value * (VBaseSeekbar.this.minBarHeight - startStretchBarHeight)));
                    VBaseSeekbar.this.setStretchBarHeight(VBaseSeekbar.this.stretchBarHeight);
                    VBaseSeekbar.this.applyStretchOffsets(VBaseSeekbar.this.isLayoutRtl() ? 0 : distance, !VBaseSeekbar.this.isLayoutRtl() ? 0 : distance);
                } else {
                    VBaseSeekbar.this.interpolateSizes(value, VBaseSeekbar.this.startBarHeight, VBaseSeekbar.this.minBarHeight, VBaseSeekbar.this.startThumbWidth, VBaseSeekbar.this.thumbSize);
                    VBaseSeekbar.this.applyStretchOffsets(VBaseSeekbar.this.isLayoutRtl() ? distance : 0, VBaseSeekbar.this.isLayoutRtl() ? 0 : distance);
                }
            }
        }).d(null, new com.torviria.animation.google.b_2.c_2() {
            @Override
            public void a(com.torviria.animation.google.b_2 target, boolean canceled, float value, float velocity) {
                // Once both flags are cleared, the update callback above returns without changing
                // anything.
                VBaseSeekbar.this.stretchReleasing = false;
                VBaseSeekbar.this.stretching = false;
            }
        });
        this.stretchAnimator = springAnimation;
        if (springAnimation != null) {
            springAnimation.t();
        }
    }

    protected void handleStretchTouch(MotionEvent event) {
        if (!isStretchEnabled() || event == null || this.dragLocked) {
            return;
        }
        // Must run before the threshold tests so a freshly recorded start point is used for this
        // move.
        recordStretchStart(event);
        this.rawTouchX = event.getRawX();
        // Past the physical right end while at that end's boundary. The threshold is stretchStartX
        // when recorded, otherwise rightBound; rightBound 1000 and raw x 1040 give an overshoot of
        // 40, which is damped before use. Moving back past a recorded start gives 0.
        if (isAtSmallestBoundary() && this.rawTouchX > (this.stretchStartX == 0.0f ? this.rightBound : this.stretchStartX)) {
            this.stretching = true;
            this.stretchRtl = isLayoutRtl();
            if (this.stretchStartX != 0.0f) {
                this.stretchDistance = (int) Math.abs(this.stretchStartX - this.rawTouchX);
                if (this.stretchStartX >= this.rawTouchX) {
                    this.stretchDistance = 0;
                }
            } else {
                this.stretchDistance = (int) Math.abs(this.rightBound - this.rawTouchX);
            }
            applyStretchOffsets(0, calculateStretchDistance(this.stretchDistance));
        } else if (isAtSmallBoundary() && this.rawTouchX < (this.stretchStartX == 0.0f ? this.leftBound : this.stretchStartX)) {
            this.stretching = true;
            this.stretchRtl = !isLayoutRtl();
            if (this.stretchStartX != 0.0f) {
                this.stretchDistance = (int) Math.abs(this.stretchStartX - this.rawTouchX);
                if (this.stretchStartX <= this.rawTouchX) {
                    this.stretchDistance = 0;
                }
            } else {
                this.stretchDistance = (int) Math.abs(this.leftBound - this.rawTouchX);
            }
            applyStretchOffsets(calculateStretchDistance(this.stretchDistance), 0);
        } else {
            // Inside the range or not past a threshold: the stretch ends and offsets reset;
            // progress strictly inside the range also resets the recorded start to 0.
            this.stretching = false;
            this.stretchDistance = 0;
            if (getProgress() > getMinCompat() && getProgress() < getMax()) {
                this.atBoundary = true;
                recordStretchStart(event);
            }
            applyStretchOffsets(this.stretchDistance, this.stretchDistance);
        }
        // Runs after the offsets are stored so the size ratios use the new stretch width.
        onStretchMove(event);
    }

    public void setTalkbackCallback(TalkbackCallback callback) {
    }

    public void setSeekBarTalkCallback(TalkbackCallback callback) {
    }

    // No progress toast is shown and no custom logic runs here, so these listeners are told nothing.
    public void setToastListener(ToastListener listener) {
    }

    public void setToastListener(ToastCallback callback) {
    }

    public void setCustomLogicListener(CustomLogicListener listener) {
    }

    /**
     * Takes the padded track ends in screen x; atBoundary marks a drag that starts exactly at min
     * or max so that its first move records its own start point.
     */
    protected void updateTouchBounds() {
        if (this.dragLocked) {
            return;
        }
        this.leftBound = getLocationOnScreen()[0] + getPaddingStart();
        this.rightBound = getLocationOnScreen()[0] + getWidth() - getPaddingEnd();
        this.atBoundary = getProgress() == getMinCompat() || getProgress() == getMax();
    }

    boolean isEffectivelyEnabled() {
        return !isIndeterminate() && isEnabled();
    }

    /**
     * Type 1 is a software layer, used when the bitmap mask route is taken because its DST_IN
     * blend acts on what is already drawn in the view's layer; type 0 means no layer.
     */
    protected void updateLayerType() {
        if (!supportsPathDrawing() && needsSoftwareLayer()) {
            setLayerType(1, null);
        } else {
            setLayerType(0, null);
        }
    }

    /**
     * The base class returns true; a subclass returning false lets drawProgress and
     * updateLayerType choose the bitmap route.
     */
    protected boolean supportsPathDrawing() {
        return true;
    }

    protected boolean needsSoftwareLayer() {
        // Grouped as (overseas, not Vos6 and not compatible) or customDrawableMode or not
        // vigourStyle, since && binds tighter than ||.
        return VSeekbarUtil.IS_OVERSEAS && !VSeekbarUtil.isOverseasVos6(this.themedContext) && !this.compatible || this.customDrawableMode || !this.vigourStyle;
    }

    protected boolean isPlainMode() {
        return VSeekbarUtil.isOverseasVos6(this.themedContext) || !this.compatible;
    }

    protected boolean isToastShowing() {
        // True when a popup is showing, or when an anchor is set and the toast container is
        // VISIBLE; the container must exist whenever an anchor is set.
        return this.popupWindow != null && this.popupWindow.isShowing() || (this.anchorLayout != null || this.anchorView != null) && this.toastContainer.getVisibility() == 0;
    }

    protected boolean hasToastAnchor() {
        return this.anchorLayout != null || this.anchorView != null;
    }

    protected Drawable getCurrentDrawableCompat() {
        // Before API 29, getCurrentDrawable is not available, so the progress drawable's current
        // state drawable is used, or null when there is no progress drawable.
        return Build.VERSION.SDK_INT >= 29 ? getCurrentDrawable() : getProgressDrawable() != null ? getProgressDrawable().getCurrent() : getProgressDrawable();
    }

    protected void drawProgressBitmap(Canvas canvas) {
        // Mask width covers the track plus half a thumb in stretch mode, or thumbOffset otherwise,
        // plus the stretch width.
        int width = getWidth() - getPaddingLeft() - getPaddingRight() + (isStretchEnabled() ? this.thumbWidth / 2 : this.thumbOffset) + getStretchWidth();
        // Draws only while the bar is taller than minHeight, that is while enlarged; at rest
        // nothing is drawn here.
        if (this.minHeight > 0 && this.barHeight > this.minHeight && width > 0) {
            this.stretchBitmap = createStretchBitmap(width, this.barHeight);
            if (this.stretchBitmap == null) {
                return;
            }
            int top = (getHeight() - this.barHeight) / 2;
            if (getCurrentDrawableCompat() != null) {
                top = getCurrentDrawableCompat().getBounds().top;
            }
            // Adds anti-aliasing and bitmap filtering (flags 3) to draws on this canvas so the
            // scaled mask edges stay smooth.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
            // The mask was painted in createStretchBitmap before this reset, so it already carries
            // the progress colour; DST_IN keeps existing pixels only where the mask is opaque.
            this.progressPaint.reset();
            this.progressPaint.setAntiAlias(true);
            this.progressPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            // In RTL the mask is shifted left by the stretch width and half a thumb, so the extra
            // width reaches toward the start side.
            if (isLayoutRtl() && this.rtlStretchEnabled) {
                canvas.drawBitmap(this.stretchBitmap, getPaddingStart() - (isStretchEnabled() ? getStretchWidth() + this.thumbWidth / 2 : this.thumbOffset), top, this.progressPaint);
            } else {
                canvas.drawBitmap(this.stretchBitmap, getPaddingLeft(), top, this.progressPaint);
            }
            // Clearing the transfer mode lets later draws with progressPaint blend normally.
            this.progressPaint.setXfermode(null);
        }
    }

    protected void setOutlineRadius(View toastContainer, final float radius) {
        if (toastContainer != null) {
            toastContainer.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // Outline is a smooth rounded rect over the whole view; with clipToOutline
                    // set, the toast's content is clipped to it.
                    G2CornerUtil.setOutLineG2RoundRect(outline, 0, 0, view.getWidth(), view.getHeight(), radius, view);
                }
            });
            toastContainer.setClipToOutline(true);
        }
    }

    protected void drawProgressPath(Canvas canvas) {
        if (this.progressPaint == null) {
            return;
        }
        VReflectionUtils.setCanvasNightMode(canvas, 0);
        int width = (getWidth() - getPaddingLeft()) - getPaddingRight();
        int bgCount = canvas.save();
        float r1 = 0.0f;
        // A radius of half the height gives fully round ends when roundedCorners is set.
        if (this.roundedCorners) {
            r1 = this.stretchBarHeight / 2.0f;
        }
        float radius = r1;
        int barTop = (getHeight() - this.stretchBarHeight) / 2;
        canvas.translate(getPaddingStart(), barTop);
        // The track reaches past both ends by the stretch offsets and uses stretchBarHeight,
        // vertically centred.
        canvas.drawRoundRect(-this.stretchLeftDistance, 0.0f, width + this.stretchRightDistance, this.stretchBarHeight, radius, radius, this.backgroundPaint);
        canvas.restoreToCount(bgCount);
        // Only gradient mode fills progress here; the fill uses barHeight and is vertically
        // centred.
        if (usesGradient()) {
            int progressCount = canvas.save();
            float r2 = 0.0f;
            if (this.roundedCorners) {
                r2 = this.barHeight / 2.0f;
            }
            float progressRadius = r2;
            float progressTop = (getHeight() - this.barHeight) / 2.0f;
            canvas.translate(getPaddingStart(), progressTop);
            // Only the right offset is added to the fill width: width 260, scale 0.5 and right
            // offset 10 give 140, and the left edge starts at minus the left offset.
            float progressWidth = (width * getScale()) + this.stretchRightDistance;
            // The fill is skipped while it is no wider than half the thumb.
            if (progressWidth > this.thumbWidth / 2.0f) {
                this.clipPath.reset();
                this.clipRect.set(-this.stretchLeftDistance, 0.0f, progressWidth, this.barHeight);
                // The radii round only the left corners (top-left and bottom-left in Path's radius
                // order), so the progress end stays square.
                setRoundedRadii(progressRadius, progressRadius);
                this.clipPath.addRoundRect(this.clipRect, this.cornerRadii, Path.Direction.CW);
                canvas.drawPath(this.clipPath, this.progressPaint);
            }
            canvas.restoreToCount(progressCount);
        }
    }

    // Picks the thumb image whose size matches the current thumb width
    protected void updateThumbByProgress() {
        // A stretch thumb keeps its drawable and only updates its inner dot.
        if (isStretchEnabled() && (this.thumb instanceof ObdeToContract)) {
            updateThumbInnerRadius();
            return;
        }
        if (!usesGradient()) {
            return;
        }
        // Applies outside stretch mode only, with all three prebuilt thumbs present and no user
        // thumb.
        if (!this.hasUserThumb && this.thumbFarDrawable != null && this.thumbNearDrawable != null && this.thumbMidDrawable != null && !isStretchEnabled() && this.vigourStyle) {
            // Three equal bands below thumbSize: thumbSize 40 and maxBarHeight 10 give a step of
            // 10, so widths in (30,40] take the near thumb, (20,30] the mid thumb and anything
            // else the far thumb, including widths above thumbSize.
            int step = Math.abs((this.thumbSize - this.maxBarHeight) / 3);
            if (this.thumbWidth <= this.thumbSize && this.thumbWidth > this.thumbSize - step) {
                this.thumb = this.thumbNearDrawable;
            } else if (this.thumbWidth <= this.thumbSize - step && this.thumbWidth > this.thumbSize - (step * 2)) {
                this.thumb = this.thumbMidDrawable;
            } else {
                this.thumb = this.thumbFarDrawable;
            }
        }
    }

    protected void setBackgroundHotspot(float x, float y) {
        // Hotspots are moved only in overseas builds and only when ripples are not disabled for
        // the themed context.
        if (VSeekbarUtil.IS_OVERSEAS && !VSeekbarUtil.isRippleDisabled(this.themedContext)) {
            Drawable bg = getBackground();
            if (bg != null) {
                bg.setHotspot(x, y);
            }
        }
    }

    protected void refreshAnimation() {
        // Overseas builds animate only in plain mode; otherwise the animation is skipped while a
        // global-theme state-list thumb is in use.
        if (VSeekbarUtil.IS_OVERSEAS) {
            if (!isPlainMode()) {
                return;
            }
            startHeightAnimation();
        } else if (!this.applyGlobalTheme || this.stateListThumb == null) {
            startHeightAnimation();
        }
    }

    protected void setToastColor(int color, boolean isLight) {
        // Passes -1 as text colour so the text follows isLight.
        setToastBackground(color, -1, isLight);
    }

    // Kept, so that colour refreshes use it instead of the theme colour.
    public void setToastColor(@ColorInt int color) {
        this.hasToastColor = true;
        this.toastColor = color;
        setToastColor(color, false);
    }

    public void setToastTextColor(@ColorInt int color) {
        if (this.toastTextView != null) {
            this.toastTextView.setTextColor(color);
        }
    }

    protected void setToastBackground(int backgroundColor, int textColor, boolean isLight) {
        if (this.toastTextView != null) {
            GradientDrawable bg = new GradientDrawable();
            bg.setShape(0);
            // The background itself has no radius; rounding comes from the outline set by
            // updateToastRadius, which runs even without a text view.
            bg.setCornerRadius(VResUtils.dp2Px(0));
            bg.setColor(backgroundColor);
            this.toastTextView.setBackground(bg);
            // -1 means choose by isLight: black on light backgrounds, white otherwise; as -1 is
            // also opaque white, an explicit white text colour takes this path.
            if (textColor != -1) {
                this.toastTextView.setTextColor(textColor);
            } else if (isLight) {
                this.toastTextView.setTextColor(Color.parseColor("#000000"));
            } else {
                this.toastTextView.setTextColor(Color.parseColor("#FFFFFF"));
            }
        }
        updateToastRadius();
    }

    protected void updateToastRadius() {
        // Level 1, used when the system fillet is not followed, falls to the default radius in
        // setToastRadius.
        if (this.followSystemFillet && !VSeekbarUtil.isIgnoreSystemFillet(this.themedContext)) {
            setToastRadius(VThemeIconUtils.getSystemFilletLevel());
            return;
        }
        setToastRadius(1);
    }

    public void setBroadcastComponentName(String name) {
        this.broadcastComponentName = name;
    }

    protected void readStyleAttributes(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekBar, defStyle, defStyleRes);
        this.compatible = a.getBoolean(R.styleable.SeekBar_isCompatible, true);
        this.progressInThumbCenter = a.getBoolean(R.styleable.SeekBar_isProgressInThumbCenter, true);
        this.allowStretch = a.getBoolean(R.styleable.SeekBar_isAllowStretch, true);
        // The TypedArray is recycled once the three flags are read, as the platform requires.
        a.recycle();
    }

    protected void announceText(final String text) {
        if (VStringUtils.isEmpty(text)) {
            return;
        }
        // Posted so the announcement runs on the UI thread after the current work; empty text is
        // skipped.
        post(new Runnable() {
            @Override
            public void run() {
                VBaseSeekbar.this.announceForAccessibility(text);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Kept in view coordinates for subclasses that need where the touch began.
            this.lastTouchOffset = ev.getX();
        }
        // Unless dispatch is allowed, ACTION_DOWN asks the parent not to intercept and ACTION_UP
        // releases it, so a scrolling parent cannot take over the drag.
        if (!this.allowDispatchTouchEvent) {
            int action = ev.getAction();
            if (action == 0) {
                getParent().requestDisallowInterceptTouchEvent(true);
            } else if (action == 1) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setThumbColor(@ColorInt int thumbColor) {
        setThumbColorPair(thumbColor, -1);
    }

    public void setThumbColorPair(@ColorInt int thumbColor, @ColorInt int midColor) {
        setThumbColorsFull(thumbColor, midColor, -1);
    }

    public void setThumbColorsFull(@ColorInt int thumbColor, @ColorInt int midColor, @ColorInt int farColor) {
        // Marks the colours as caller-set so later palette refreshes reapply them, and clears
        // hasUserThumb, which can turn stretching back on. farColor, not midColor, is passed on as
        // the second colour; midColor is only stored.
        this.hasUserThumb = false;
        this.hasThumbColor = true;
        this.customColor = thumbColor;
        this.primaryColor = thumbColor;
        this.secondaryColor = midColor;
        this.tertiaryColor = farColor;
        applyThumbColors(thumbColor, farColor);
        refreshThumb(getWidth(), getHeight());
    }

    protected void applyThumbColor(@ColorInt int color) {
        applyThumbColors(color, -1);
    }

    protected void applyThumbColors(@ColorInt int color, @ColorInt int secondaryColor) {
        this.thumbColorCurrent = color;
        VLogUtils.d(TAG, " changeThumbColor isApplyGlobalTheme :" + this.applyGlobalTheme + " isOverSeas:" + VSeekbarUtil.IS_OVERSEAS + " VSeekbarUtil.isOverseasVos6(mContext):" + VSeekbarUtil.isOverseasVos6(this.themedContext) + " isCompatible:" + this.compatible);
        if (VSeekbarUtil.IS_OVERSEAS) {
            // A user thumb is tinted with SRC_IN, which keeps its shape and replaces its colour.
            if (this.hasUserThumb && this.userThumbDrawable != null) {
                this.userThumbDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                setThumbInternal(this.userThumbDrawable);
                return;
            }
            this.thumbNearDrawable = VSeekbarUtil.getThumbDrawableVos6(this.themedContext, color, secondaryColor, this.compatible);
            // The far and mid thumbs are rebuilt only for non-compatible or Vos6 styles; otherwise
            // the previous ones stay.
            if (!this.compatible || !VSeekbarUtil.IS_OVERSEAS || VSeekbarUtil.isOverseasVos6(this.themedContext)) {
                this.thumbFarDrawable = VSeekbarUtil.getSmallThumbDrawable(this.themedContext, color, secondaryColor);
                this.thumbMidDrawable = VSeekbarUtil.getMiddleThumbDrawable(this.themedContext, color, secondaryColor);
            }
            // The stretch thumb wins when available; the near thumb is the fallback resting thumb.
            if (applyThumbColorDrawable(color, secondaryColor)) {
                return;
            }
            if (this.thumbNearDrawable != null) {
                setThumbInternal(this.thumbNearDrawable);
            }
        } else {
            if (this.hasUserThumb && this.userThumbDrawable != null) {
                this.userThumbDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                setThumbInternal(this.userThumbDrawable);
                return;
            }
            // A global-theme state-list thumb is used as it is, and the requested colour does not
            // apply.
            if (this.applyGlobalTheme && this.stateListThumb != null) {
                setThumbInternal(this.stateListThumb);
                return;
            }
            this.thumbNearDrawable = VSeekbarUtil.getThumbDrawable(this.themedContext, color, secondaryColor);
            this.thumbFarDrawable = VSeekbarUtil.getSmallThumbDrawable(this.themedContext, color, secondaryColor);
            this.thumbMidDrawable = VSeekbarUtil.getMiddleThumbDrawable(this.themedContext, color, secondaryColor);
            if (applyThumbColorDrawable(color, secondaryColor)) {
                return;
            }
            setThumbInternal(this.thumbNearDrawable);
        }
    }

    public void setThumb(Drawable thumb) {
        int i = 0;
        this.hasThumbColor = false;
        // A user thumb turns stretching off through isStretchEnabled and stops
        // startHeightAnimation. Both widths come from the intrinsic size, thumbWidth from the
        // height; null gives 0.
        this.hasUserThumb = true;
        this.userThumbDrawable = thumb;
        int intrinsicWidth = thumb == null ? 0 : thumb.getIntrinsicWidth();
        this.thumbIntrinsicWidth = intrinsicWidth;
        this.thumbDefaultWidth = intrinsicWidth;
        if (thumb != null) {
            i = thumb.getIntrinsicHeight();
        }
        this.thumbIntrinsicHeight = i;
        this.thumbWidth = i;
        setThumbInternal(thumb);
    }

    public void setThumbInternal(Drawable thumb) {
        boolean needUpdate = false;
        // The old drawable's callback is dropped only when it is replaced, so it no longer
        // invalidates this view.
        if (this.thumb != null && thumb != this.thumb) {
            this.thumb.setCallback(null);
            needUpdate = true;
        }
        if (thumb != null) {
            thumb.setCallback(this);
            if (canResolveLayoutDirection()) {
                thumb.setLayoutDirection(getLayoutDirection());
            }
            // Layout is requested only when the replacement's intrinsic size differs.
            if (needUpdate && (thumb.getIntrinsicWidth() != this.thumb.getIntrinsicWidth() || thumb.getIntrinsicHeight() != this.thumb.getIntrinsicHeight())) {
                requestLayout();
            }
        }
        this.thumb = thumb;
        invalidate();
        // A stateful replacement takes the current drawable state, such as pressed, right away.
        if (needUpdate && thumb != null && thumb.isStateful()) {
            thumb.setState(getDrawableState());
        }
        refreshThumb(getWidth(), getHeight());
    }

    // Places the thumb drawable and the background hotspot for the given progress scale
    protected void updateThumbPosition(int width, Drawable drawable, float scale, int offset) {
        if (drawable == null) {
            return;
        }
        int thumbHeight = this.thumbWidth;
        if (thumbHeight == 0) {
            thumbHeight = drawable.getIntrinsicHeight();
        }
        // Thumb left edge for the scale, rounded: width 300, paddings 20, scale 0.5 and no stretch
        // give 0.5*260+0.5 = 130.5, so 130. Without progressInThumbCenter the travel is shortened
        // by one thumb width.
        this.dragPosition = (int) (scale * (width - getPaddingLeft() - getPaddingRight() + getStretchWidth() + (!this.progressInThumbCenter ? -this.thumbWidth : 0)) + 0.5f);
        int top;
        int bottom;
        // Integer.MIN_VALUE means keep the drawable's current top and bottom.
        if (offset == Integer.MIN_VALUE) {
            Rect bounds = drawable.getBounds();
            top = bounds.top;
            bottom = bounds.bottom;
        } else {
            top = offset;
            bottom = offset + thumbHeight;
        }
        // Shifting by the left offset keeps the thumb on the bar's start edge as that edge moves
        // outward.
        int left = this.dragPosition - this.stretchLeftDistance;
        int right = thumbHeight + left;
        Drawable background = getBackground();
        if (background != null) {
            int offsetX = getPaddingLeft() - this.thumbOffset;
            int paddingTop = getPaddingTop();
            background.setHotspotBounds(left + offsetX, top + paddingTop, offsetX + right, paddingTop + bottom);
        }
        // A stretch thumb spans the whole view height; other thumbs use the computed top and
        // bottom.
        if (isStretchEnabled() && this.thumb instanceof ObdeToContract) {
            drawable.setBounds(left, 0, right, getHeight());
        } else {
            drawable.setBounds(left, top, right, bottom);
        }
        invalidate();
        // Gesture exclusion follows each thumb move.
        updateExclusionRects();
    }

    protected void updateStretchBitmap() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width > 0 && this.barHeight > 0) {
            int max = this.maxHeight;
            // middleBarHeight is the mean of min and max, and the bitmap height is the mean of
            // that and max: min 4 and max 12 give 8 and 10.
            this.middleBarHeight = (this.minHeight + max) / 2;
            this.stretchBitmapHeight = (this.middleBarHeight + max) / 2;
            if (this.stretchBitmapHeight > 0) {
                this.stretchBitmap = createBackgroundBitmap(width, this.stretchBitmapHeight);
            }
        }
    }

    protected Bitmap createBackgroundBitmap(int width, int height) {
        if (this.progressPaint == null) {
            return null;
        }
        Bitmap radiusBgBitmap = Bitmap.createBitmap(this.themedContext.getResources().getDisplayMetrics(), width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(radiusBgBitmap);
        VReflectionUtils.setCanvasNightMode(canvas, 0);
        // Corner radius is half the height, rounded down by integer division, when roundedCorners
        // is set.
        canvas.drawRoundRect(0.0f, 0.0f, width, height, this.roundedCorners ? height / 2 : 0.0f, this.roundedCorners ? height / 2 : 0.0f, this.progressPaint);
        return radiusBgBitmap;
    }

    protected Bitmap createStretchBitmap(int stretchWidth, int stretchHeight) {
        if (this.progressPaint == null) {
            return null;
        }
        // The previous stretch bitmap is recycled before being replaced, so no earlier reference
        // to it may be drawn afterwards.
        if (this.stretchBitmap != null) {
            this.stretchBitmap.recycle();
        }
        this.stretchBitmap = Bitmap.createBitmap(this.themedContext.getResources().getDisplayMetrics(), stretchWidth, stretchHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(this.stretchBitmap);
        VReflectionUtils.setCanvasNightMode(canvas, 0);
        canvas.drawRoundRect(0.0f, 0.0f, stretchWidth, stretchHeight, this.roundedCorners ? stretchHeight / 2 : 0.0f, this.roundedCorners ? stretchHeight / 2 : 0.0f, this.progressPaint);
        return this.stretchBitmap;
    }

    protected void postClipParent() {
        post(new Runnable() {
            @Override
            public void run() {
                VBaseSeekbar.this.clipParentChildren();
            }
        });
    }

    /**
     * Turning off the parent's child and padding clipping lets the stretched bar and thumb draw
     * past this view's bounds.
     */
    private void clipParentChildren() {
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            group.setClipToPadding(false);
            group.setClipChildren(false);
        }
    }

    public void setVigourStyle(boolean vigourStyle) {
        this.vigourStyle = vigourStyle;
    }

    public void setCompatible(boolean compatible) {
        // Colours are reapplied because several colour choices depend on compatible.
        this.compatible = compatible;
        applySystemColor();
    }

    public void setAllowStretch(boolean allowStretch) {
        // Turning stretching off while it is on and no user thumb is set first swaps the stretch
        // thumb for the near thumb.
        if (!allowStretch && this.allowStretch && !this.hasUserThumb) {
            setThumbInternal(this.thumbNearDrawable);
        }
        if (this.allowStretch == allowStretch) {
            return;
        }
        this.allowStretch = allowStretch;
    }

    public void setStretchRate(float stretchRate) {
        // calculateStretchDistance recomputes stretchRate on every call, so a value set here holds
        // until the next stretch move.
        this.stretchRate = stretchRate;
    }

    public void setCustomAnchor(ViewGroup customAnchor) {
        // With false, the anchor becomes the given view's parent when that parent is a ViewGroup.
        setAnchorView(customAnchor, false);
    }

    public void setTouchable(boolean touchable) {
        VLogUtils.d(TAG + " setTouchable touchable:" + touchable);
        this.touchable = touchable;
    }

    public void setAllowDispatchTouchEvent(boolean allow) {
        VLogUtils.d(TAG, "setAllowDispatchTouchEvent allow:" + allow);
        this.allowDispatchTouchEvent = allow;
    }

    public void setUseAllCallbackForAccessibility(boolean useAllCallback) {
        VLogUtils.d(TAG, " setUseAllCallbackForAccessibility:" + useAllCallback);
        this.useAllCallbackForAccessibility = useAllCallback;
    }

    public void setUseDisableAlpha(boolean useDisableAlpha) {
        // Read by setEnabled for the disabled alpha and passed to the Rom13 progress drawables.
        this.useDisableAlpha = useDisableAlpha;
    }

    public void setEnableBackgroundCorner(boolean enableBackgroundCorner) {
        this.enableBackgroundCorner = enableBackgroundCorner;
    }

    public void setNeedRadius(boolean needRadius) {
        this.needRadius = needRadius;
    }

    public void setContinuous(boolean continuous) {
        // Colours are reapplied after the change.
        this.continuous = continuous;
        applySystemColor();
    }

    @Override
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        if (this.thumb != null) {
            // The thumb takes the same hotspot as the view, so its ripple follows the touch.
            this.thumb.setHotspot(x, y);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Thumb and tick mark redraw only when their state actually changed.
        if (this.thumb != null && this.thumb.isStateful() && this.thumb.setState(getDrawableState())) {
            invalidateDrawable(this.thumb);
        }
        if (this.tickMark != null && this.tickMark.isStateful() && this.tickMark.setState(getDrawableState())) {
            invalidateDrawable(this.tickMark);
        }
    }

    public Drawable getThumb() {
        return this.thumb;
    }

    public int getThumbOffset() {
        return this.thumbOffset;
    }

    public void setThumbOffset(int thumbOffset) {
        this.thumbOffset = thumbOffset;
        invalidate();
    }

    /**
     * Moves the callback from the old tick mark to the new one and copies layout direction and,
     * when stateful, the current drawable state.
     */
    public void setTickMark(Drawable tickMark) {
        if (this.tickMark != null) {
            this.tickMark.setCallback(null);
        }
        this.tickMark = tickMark;
        if (tickMark != null) {
            tickMark.setCallback(this);
            tickMark.setLayoutDirection(getLayoutDirection());
            if (tickMark.isStateful()) {
                tickMark.setState(getDrawableState());
            }
        }
        invalidate();
    }

    public Drawable getTickMark() {
        return this.tickMark;
    }

    /**
     * Tints the ticks: a selected tick takes the second colour, the others the first.
     */
    protected void setTickMarkColors(@ColorInt int color, @ColorInt int selectedColor) {
        if (this.tickMark != null) {
            // The selected state comes first so it matches before the empty set, which matches
            // every other state.
            this.tickMark.setTintList(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                    new int[]{selectedColor, color}));
        }
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.themedContext == null) {
            return;
        }
        // Heights are reloaded from resources on every attach, replacing values set through
        // setMaxHeight or setMinHeight before attaching; barHeight goes back to the minimum.
        this.maxHeight = this.themedContext.getResources().getDimensionPixelSize(R.dimen.vigour_seekbar_maxHeight);
        this.minHeight = this.barHeight = this.themedContext.getResources().getDimensionPixelSize(R.dimen.vigour_seekbar_minHeight);
        if (this.allowRefreshColorWhenAttach) {
            applySystemColor();
        }
        refreshThumb(getWidth(), getHeight());
    }

    public void setAllowRefreshColorWhenAttach(boolean allow) {
        this.allowRefreshColorWhenAttach = allow;
    }

    // The farthest the stretch moves the bar past its end, with or without a side view.
    public void setAnimDistance(int distance) {
        // Sets both caps, so the stretch distance no longer depends on whether a side view exists.
        this.maxStretchDistance = distance;
        this.maxStretchDistanceNoIcon = distance;
    }

    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // The cached LayerDrawable is dropped because the colour refresh below can install a new
        // progress drawable.
        this.layerProgressCache = null;
        applySystemColor();
        refreshThumb(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refreshThumb(w, h);
        // The bitmap is rebuilt for the new width.
        updateStretchBitmap();
    }

    @Override
    public boolean isLayoutRtl() {
        // RTL when this view or the themed context's configuration reports direction 1 (RTL).
        int layoutDirection = getLayoutDirection();
        boolean rtl = true;
        if (layoutDirection != 1) {
            if (this.themedContext == null || this.themedContext.getResources().getConfiguration().getLayoutDirection() != 1) {
                rtl = false;
            }
        }
        return rtl;
    }

    public void setAnchorView(ViewGroup anchorView, boolean useRootView) {
        // The anchor becomes the root view or the given view's parent. The given view itself, with
        // the in-anchor screen margin, is used only when no anchor is held after that, including
        // one kept from an earlier call.
        if (useRootView) {
            if (anchorView.getRootView() instanceof ViewGroup) {
                this.anchorView = (ViewGroup) anchorView.getRootView();
            }
        } else if (anchorView.getParent() instanceof ViewGroup) {
            this.anchorView = (ViewGroup) anchorView.getParent();
        }
        if (this.anchorView == null) {
            this.anchorView = anchorView;
            this.toastLeftPadding = this.toastRightPadding = VResUtils.getDimensionPixelSize(this.themedContext, R.dimen.seekbar_toast_margin_screen_in_anchor);
        }
        onAnchorChanged();
    }

    protected void onAnchorChanged() {
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (this.thumb != null) {
            this.thumb.jumpToCurrentState();
        }
        if (this.tickMark != null) {
            this.tickMark.jumpToCurrentState();
        }
    }

    @Override
    public void setEnabled(final boolean enabled) {
        // Alpha 0.3 marks a disabled bar unless useDisableAlpha is off; enabling restores full
        // alpha.
        if (!enabled && this.useDisableAlpha) {
            setAlpha(0.3f);
        } else {
            setAlpha(1.0f);
        }
        super.setEnabled(enabled);
        // After 100 ms, disabling ends any touch effect through finishTouch and enabling refreshes
        // the thumb.
        if (this.updateOnEnabledChange) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!enabled) {
                        VBaseSeekbar.this.finishTouch();
                    } else {
                        VBaseSeekbar.this.refreshThumb(VBaseSeekbar.this.getWidth(), VBaseSeekbar.this.getHeight());
                    }
                }
            }, 100L);
        }
    }

    protected void startHeightAnimation() {
        // User thumbs keep their size, so nothing animates for them.
        if (this.hasUserThumb) {
            return;
        }
        if (this.releaseAnimator != null && this.releaseAnimator.isRunning()) {
            this.releaseAnimator.cancel();
        }
        // The animator is created once from 0 to 1 with progressInterpolator and animDuration (200
        // ms by default).
        if (this.progressAnimator == null) {
            this.progressAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            this.progressAnimator.setInterpolator(this.progressInterpolator);
            this.progressAnimator.setDuration(this.animDuration);
        }
        // Snapshot of the sizes the animation starts from, so each tick interpolates from fixed
        // values.
        this.animStartBarHeight = this.barHeight;
        this.animStartThumbWidth = this.thumbWidth;
        this.progressAnimator.start();
        this.progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // Bar height moves toward minHeight and thumb width toward the near thumb's
                // intrinsic height; start 12, minHeight 4 and value 0.5 give 8. thumbNearDrawable
                // must be set.
                VBaseSeekbar.this.barHeight = (int) (VBaseSeekbar.this.animStartBarHeight + ((VBaseSeekbar.this.minHeight - VBaseSeekbar.this.animStartBarHeight) * value));
                VBaseSeekbar.this.thumbWidth = (int) (VBaseSeekbar.this.animStartThumbWidth + (value * (VBaseSeekbar.this.thumbNearDrawable.getIntrinsicHeight() - VBaseSeekbar.this.animStartThumbWidth)));
                VBaseSeekbar.this.refreshThumb(VBaseSeekbar.this.getWidth(), VBaseSeekbar.this.getHeight());
            }
        });
    }

    protected void applySystemColor() {
        // Routes the helper's palette callbacks to the private colour methods below;
        // followSystemColor is passed along with the context.
        VThemeIconUtils.setSystemColorOS4(getContext(), this.followSystemColor, new VThemeIconUtils.ISystemColorRom14() {
            @Override
            public void setMyDynamicColor() {
                VBaseSeekbar.this.applyDynamicColor();
            }

            @Override
            public void setMyDynamicColorNightMode() {
                VBaseSeekbar.this.applyDynamicColorNightMode();
            }

            @Override
            public void setSystemColorByDayModeRom14(int[] colors) {
                VBaseSeekbar.this.setSeekbarSystemColorByDayModeRom14(colors);
            }

            @Override
            public void setSystemColorNightModeRom14(int[] colors) {
                VBaseSeekbar.this.setSeekbarSystemColorNightModeRom14(colors);
            }

            @Override
            public void setSystemColorRom13AndLess(float accentValue) {
                VBaseSeekbar.this.setSeekbarSystemColorRom13AndLess(accentValue);
            }

            @Override
            public void setViewDefaultColor() {
                VBaseSeekbar.this.applyDefaultColor();
            }
        });
    }

    private void applyDynamicColor() {
        VLogUtils.d(TAG, " setDynamicColor");
        // Compatible non-Vos6 styles recolour only progress, keeping progressBackgroundColor, and
        // the thumb.
        if (!VSeekbarUtil.isOverseasVos6(this.themedContext) && this.compatible) {
            int primary = VThemeIconUtils.getMyDynamicColorByType(this.themedContext, VThemeIconUtils.MY_PRIMARY, VThemeIconUtils.MY_INDEX_40);
            setProgressColors(this.progressBackgroundColor, primary);
            applyThumbColors(primary, -1);
        } else {
            int primaryIndex = VThemeIconUtils.MY_INDEX_40;
            int neutralIndex = VThemeIconUtils.MY_INDEX_10;
            // In night mode the palette indexes for primary and neutral change to 80 and 90.
            if (VThemeIconUtils.isNightMode(this.themedContext)) {
                primaryIndex = VThemeIconUtils.MY_INDEX_80;
                neutralIndex = VThemeIconUtils.MY_INDEX_90;
            }
            int primary = VThemeIconUtils.getMyDynamicColorByType(this.themedContext, VThemeIconUtils.MY_PRIMARY, primaryIndex);
            int neutral = VThemeIconUtils.getMyDynamicColorByType(this.themedContext, VThemeIconUtils.MY_NEUTRAL, neutralIndex);
            int toastTextColor = VThemeIconUtils.getMyDynamicColorByType(this.themedContext, VThemeIconUtils.MY_PRIMARY, VThemeIconUtils.MY_INDEX_100);
            int tickColor = VThemeIconUtils.getMyDynamicColorByType(this.themedContext, VThemeIconUtils.MY_NEUTRAL, VThemeIconUtils.MY_INDEX_10);
            int tickColorAlpha = VViewUtils.colorPlusAlpha(tickColor, 0.25f);
            // Caller-set progress colours take precedence over palette colours.
            if (this.hasProgressColor) {
                setProgressColors(this.progressBackgroundColor, this.progressTint);
            } else {
                setProgressColors(VViewUtils.colorPlusAlpha(neutral, 0.1f), primary);
            }
            setToastBackground(primary, toastTextColor, false);
            setTickMarkColors(tickColorAlpha, tickColor);
            // Caller-set thumb colours take precedence over the palette primary.
            if (this.hasThumbColor) {
                applyThumbColors(this.primaryColor, this.tertiaryColor);
            } else {
                applyThumbColor(primary);
            }
        }
    }

    private void applyDynamicColorNightMode() {
        VLogUtils.d(TAG, " setDynamicColorNightMode");
        // Same split as applyDynamicColor, with fixed night indexes and different alpha factors
        // for track and ticks.
        if (!VSeekbarUtil.isOverseasVos6(this.themedContext) && this.compatible) {
            int primary = VThemeIconUtils.getMyDynamicColorByType(this.themedContext, VThemeIconUtils.MY_PRIMARY, VThemeIconUtils.MY_INDEX_80);
            setProgressColors(this.progressBackgroundColor, primary);
            applyThumbColors(primary, -1);
        } else {
            int primary = VThemeIconUtils.getMyDynamicColorByType(this.themedContext, VThemeIconUtils.MY_PRIMARY, VThemeIconUtils.MY_INDEX_80);
            int neutral = VThemeIconUtils.getMyDynamicColorByType(this.themedContext, VThemeIconUtils.MY_NEUTRAL, VThemeIconUtils.MY_INDEX_90);
            int toastTextColor = VThemeIconUtils.getMyDynamicColorByType(this.themedContext, VThemeIconUtils.MY_PRIMARY, VThemeIconUtils.MY_INDEX_20);
            int tickColor = VViewUtils.colorPlusAlpha(neutral, 0.35f);
            int tickSelectedColor = VViewUtils.colorPlusAlpha(VThemeIconUtils.getMyDynamicColorByType(this.themedContext, VThemeIconUtils.MY_PRIMARY, VThemeIconUtils.MY_INDEX_20), 0.4f);
            if (this.hasProgressColor) {
                setProgressColors(this.progressBackgroundColor, this.progressTint);
            } else {
                setProgressColors(VViewUtils.colorPlusAlpha(neutral, 0.2f), primary);
            }
            setToastBackground(primary, toastTextColor, false);
            setTickMarkColors(tickColor, tickSelectedColor);
            if (this.hasThumbColor) {
                applyThumbColors(this.primaryColor, this.tertiaryColor);
            } else {
                applyThumbColor(primary);
            }
        }
    }

    private void setSeekbarSystemColorByDayModeRom14(int[] colorList) {
        VLogUtils.d(TAG, "setSeekbarSystemColorByDayModeRom14");
        // Palette entry 2 drives thumb, progress and toast, while entry 9 colours the rebuilt tick
        // mark; caller-set thumb and progress colours are kept.
        if (this.hasThumbColor) {
            applyThumbColors(this.primaryColor, this.tertiaryColor);
        } else {
            applyThumbColor(colorList[2]);
        }
        if (this.hasProgressColor) {
            setProgressColors(this.progressBackgroundColor, this.progressTint);
        } else {
            setProgressColors(this.themedContext.getResources().getColor(R.color.torviria_seekbar_color_seekbar_background_rom13_5), colorList[2]);
        }
        setToastColor(colorList[2], false);
        Resources resources = getResources();
        this.tickMark = VSeekbarUtil.getTickMarkDrawable(resources.getDimensionPixelSize(R.dimen.seekbar_gear_width), getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width), colorList[9], false, 0.0f);
        setTickMark(this.tickMark);
    }

    private void setSeekbarSystemColorNightModeRom14(int[] colorList) {
        VLogUtils.d(TAG, "setSeekbarSystemColorNightModeRom14");
        // The system colour is entry 2 overlaid with white; toast text follows whether the palette
        // counts as black.
        int systemColor = VThemeIconUtils.overlayColorWhite(colorList[2]);
        if (this.hasThumbColor) {
            applyThumbColors(this.primaryColor, this.tertiaryColor);
        } else {
            applyThumbColor(systemColor);
        }
        if (this.hasProgressColor) {
            setProgressColors(this.progressBackgroundColor, this.progressTint);
        } else {
            setProgressColors(this.themedContext.getResources().getColor(R.color.torviria_seekbar_color_seekbar_background_rom13_5), systemColor);
        }
        setToastColor(systemColor, VThemeIconUtils.isBlackSystemColor(colorList));
        Resources resources = getResources();
        this.tickMark = VSeekbarUtil.getTickMarkDrawable(resources.getDimensionPixelSize(R.dimen.seekbar_gear_width), getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width), colorList[9], false, 0.0f);
        setTickMark(this.tickMark);
    }

    private void setSeekbarSystemColorRom13AndLess(float systemAccentColor) {
        // The accent argument is not read; a system primary of -1 means none, and nothing changes.
        int systemColor = VThemeIconUtils.getSystemPrimaryColor();
        if (systemColor == -1) {
            return;
        }
        applyThumbColor(systemColor);
        setProgressColors(this.themedContext.getResources().getColor(R.color.torviria_seekbar_color_seekbar_background_rom13_5), systemColor);
        setToastColor(systemColor, false);
    }

    private void applyDefaultColor() {
        if (VSeekbarUtil.IS_OVERSEAS) {
            applyVos6DefaultColor();
        } else {
            applyRom13DefaultColor();
        }
    }

    private void applyVos6DefaultColor() {
        int isCompatible;
        // A theme main colour of 0 means none; if no caller colour or drawable exists either, the
        // progress drawable, thumb and toast stay as they are.
        int primaryColor = VThemeIconUtils.getThemeMainColor(this.themedContext);
        if (this.hasProgressColor) {
            setPaintColors(this.progressTint, this.progressBackgroundColor);
            this.progressDrawable = VSeekbarUtil.getSeekBarBackgroundDrawableVos6(this.themedContext, this.progressBackgroundColor, this.progressTint, this.secondaryTint, this.minHeight, this.needRadius);
            setProgressDrawableInternal(this.progressDrawable);
        } else if (this.hasUserProgressDrawable && this.userProgressDrawable != null) {
            setProgressDrawableInternal(this.userProgressDrawable);
        } else if (primaryColor != 0) {
            // applyDefaultColor calls this only in overseas builds, so isCompatible is 1 exactly
            // for compatible non-Vos6 styles, which then take the older background colour.
            if (!VSeekbarUtil.IS_OVERSEAS || VSeekbarUtil.isOverseasVos6(this.themedContext) || !this.compatible) {
                isCompatible = 0;
            } else {
                isCompatible = 1;
            }
            int progressBackgroundColor = this.themedContext.getResources().getColor(R.color.torviria_seekbar_progress_background_color_vos6_0);
            int progressBackgroundColor2 = this.themedContext.getResources().getColor(R.color.torviria_seekbar_background_color_vos_5);
            setPaintColors(primaryColor, isCompatible != 0 ? progressBackgroundColor2 : progressBackgroundColor);
            // Solid mode passes 0 for both progress colours, leaving the drawable with the
            // background only.
            this.progressDrawable = VSeekbarUtil.getSeekBarBackgroundDrawableVos6(this.themedContext, isCompatible != 0 ? progressBackgroundColor2 : progressBackgroundColor, usesGradient() ? primaryColor : 0, usesGradient() ? this.themedContext.getResources().getColor(R.color.torviria_seekbar_progress_color_vos6_0) : 0, this.minHeight, this.needRadius);
            setProgressDrawableInternal(this.progressDrawable);
        }
        if (this.hasThumbColor) {
            applyThumbColors(this.primaryColor, this.tertiaryColor);
        } else if (!this.hasUserThumb || this.userThumbDrawable == null) {
            if (primaryColor != 0) {
                applyThumbColors(primaryColor, -1);
            }
        } else {
            setThumbInternal(this.userThumbDrawable);
        }
        if (this.hasToastColor) {
            setToastColor(this.toastColor, false);
        } else if (primaryColor != 0) {
            setToastColor(primaryColor, false);
        }
        setTickMarkColors(VResUtils.getColor(this.themedContext, R.color.torviria_seekbar_color_seekbar_tick_mark_vos5_0), VResUtils.getColor(this.themedContext, R.color.torviria_seekbar_color_seekbar_tick_mark_vos5_0));
    }

    private void applyRom13DefaultColor() {
        VLogUtils.d(TAG, "setSeekbarViewDefaultColor:" + this.applyGlobalTheme + ",isSetProgressColor:" + this.hasProgressColor + ",isProgressDrawableFromUser:" + this.hasUserProgressDrawable + ",mUserProgressDrawable:" + this.userProgressDrawable);
        // Progress precedence: caller colours, then caller drawable, then the global-theme layer
        // drawable, then the theme main colour.
        if (this.hasProgressColor) {
            setProgressDrawableInternal(VSeekbarUtil.getSeekBarBackgroundDrawableRom13(this.themedContext, this.progressBackgroundColor, this.progressTint, this.secondaryTint, this.minHeight, this.enableBackgroundCorner, this.useDisableAlpha));
        } else if (this.hasUserProgressDrawable && this.userProgressDrawable != null) {
            setProgressDrawableInternal(this.userProgressDrawable);
        } else if (this.applyGlobalTheme && this.layerProgressDrawable != null) {
            setProgressDrawableInternal(this.layerProgressDrawable);
        } else {
            int primaryColor = VThemeIconUtils.getThemeMainColor(this.themedContext);
            if (primaryColor != 0) {
                VLogUtils.d(TAG, "setSeekbarViewDefaultColor:mainThemeColor:" + Integer.toHexString(primaryColor));
                Resources resources = this.themedContext.getResources();
                setProgressDrawableInternal(VSeekbarUtil.getSeekBarBackgroundDrawableRom13(this.themedContext, resources.getColor(R.color.torviria_seekbar_color_seekbar_background_rom13_5), usesGradient() ? primaryColor : 0, usesGradient() ? VResUtils.getColor(this.themedContext, R.color.torviria_seekbar_progress_horizontal_second_color_rom13_5) : 0, this.minHeight, this.enableBackgroundCorner, this.useDisableAlpha));
                setPaintColors(primaryColor, this.themedContext.getResources().getColor(R.color.torviria_seekbar_color_seekbar_background_rom13_5));
            }
        }
        // Thumb precedence: caller colours, then theme colour for non-user thumbs, then the user
        // thumb as given.
        if (this.hasThumbColor) {
            applyThumbColors(this.primaryColor, this.tertiaryColor);
        } else if (!this.hasUserThumb || this.userThumbDrawable == null) {
            int primaryColor2 = VThemeIconUtils.getThemeMainColor(this.themedContext);
            if (primaryColor2 != 0) {
                applyThumbColor(primaryColor2);
            }
        } else {
            setThumbInternal(this.userThumbDrawable);
        }
        if (this.hasToastColor) {
            setToastColor(this.toastColor, false);
        } else {
            int primaryColor3 = VThemeIconUtils.getThemeMainColor(this.themedContext);
            // Without a theme main colour, the toast falls back to a resource colour.
            if (primaryColor3 == 0) {
                primaryColor3 = this.themedContext.getResources().getColor(R.color.torviria_vseekbar_toast_color_rom14_0);
            }
            setToastColor(primaryColor3, false);
        }
        setTickMarkColors(VResUtils.getColor(this.context, R.color.torviria_seekbar_color_seekbar_tick_mark_rom13_5), VResUtils.getColor(this.themedContext, R.color.torviria_seekbar_color_seekbar_tick_mark_rom13_5));
    }

    protected void setProgressColors(int backgroundColor, int progressColor) {
        // Paints first, then the drawable: Vos6 style overseas, otherwise Rom13 style with
        // progress colours only in gradient mode, or the global-theme layer drawable left
        // untouched. Invalidation reads progressDrawable's bounds, so it must be non-null.
        setPaintColors(progressColor, backgroundColor);
        if (VSeekbarUtil.IS_OVERSEAS) {
            this.progressDrawable = VSeekbarUtil.getSeekBarBackgroundDrawableVos6(this.themedContext, backgroundColor, progressColor, VSeekbarUtil.changeTransparency(progressColor, 0.3f), this.minHeight, this.needRadius);
            setProgressDrawableInternal(this.progressDrawable);
        } else if (!this.applyGlobalTheme || this.layerProgressDrawable == null) {
            this.progressDrawable = VSeekbarUtil.getSeekBarBackgroundDrawableRom13(this.themedContext, backgroundColor, usesGradient() ? progressColor : 0, usesGradient() ? VSeekbarUtil.changeTransparency(progressColor, 0.46f) : 0, this.minHeight, this.enableBackgroundCorner || this.needRadius, this.useDisableAlpha);
            setProgressDrawableInternal(this.progressDrawable);
        } else {
            setProgressDrawableInternal(this.layerProgressDrawable);
        }
        invalidate(this.progressDrawable.getBounds());
    }

    public void setOnSeekBarChangeListener(SeekBarChangeListener listener) {
        this.seekBarChangeListener = listener;
    }

    @Deprecated
    public void setOnSeekBarChangeListener(VAbsSeekbar.OnSeekBarChangeListener l) {
    }

    @Deprecated
    public void setOnSeekBarChangeListener(VigourSeekbar.OnSeekBarChangeListener l) {
    }

    public void setFollowSystemColor(boolean follow) {
        VLogUtils.d(TAG, "setFollowSystemColor enable:" + follow);
        if (this.followSystemColor == follow) {
            return;
        }
        this.followSystemColor = follow;
        applySystemColor();
    }

    public void setForceSeekbarChangeCallback(boolean forceCallback) {
        this.forceCallback = forceCallback;
    }

    public void setToastRadius(int radius) {
        View view;
        if (this.toastTextView == null || (view = this.toastContainer) == null) {
            return;
        }
        // Levels 0, 2 and 3 map to 3, 11 and 15 dp; any other level, including 1, gives 9 dp
        // overseas and 8 dp otherwise.
        switch (radius) {
            case 0:
                setOutlineRadius(view, VResUtils.dp2Px(3));
                return;
            case 2:
                setOutlineRadius(view, VResUtils.dp2Px(11));
                return;
            case 3:
                setOutlineRadius(view, VResUtils.dp2Px(15));
                return;
            default:
                setOutlineRadius(view, VResUtils.dp2Px(VSeekbarUtil.IS_OVERSEAS ? 9 : 8));
                return;
        }
    }

    protected void setProgressValue(int progress, boolean animate) {
        setProgress(progress, animate);
    }

    public int getSetMinValue() {
        // Returns the shift setMin applied to a negative minimum, not the minimum itself.
        return this.minOffset;
    }

    public void setToastMinWidth(int toastMinWidth) {
        if (this.toastTextView == null || this.toastTextView.getPaint() == null) {
            return;
        }
        if (this.toastTextView != null) {
            VViewUtils.setMinimumWidth(this.toastTextView, toastMinWidth);
        }
    }

    public void setToastMinWidthFormString(String str) {
        if (this.toastTextView != null && str != null && !str.isEmpty()) {
            Paint paint = this.toastTextView.getPaint();
            if (paint == null) {
                return;
            }
            // Minimum width fits the string plus the text view's start and end padding; text
            // measuring 60 with paddings 10 gives 80.
            int width = (int) (paint.measureText(str) + this.toastTextView.getPaddingStart() + this.toastTextView.getPaddingEnd());
            if (this.toastTextView != null) {
                VViewUtils.setMinimumWidth(this.toastTextView, width);
            }
        }
    }

    public void setToastLeftOverSeekbar(int toastLeftOverSeekbar) {
        this.toastLeftOverSeekbar = toastLeftOverSeekbar;
    }

    public void setToastRightOverSeekbar(int toastRightOverSeekbar) {
        this.toastRightOverSeekbar = toastRightOverSeekbar;
    }

    public void setToastLeftPadding(int toastLeftPadding) {
        this.toastLeftPadding = toastLeftPadding;
    }

    public void setToastRightPadding(int toastRightPadding) {
        this.toastRightPadding = toastRightPadding;
    }

    public void setFollowRadius(boolean follow) {
        this.followSystemFillet = follow;
        updateToastRadius();
    }

    public void setStartStretchView(View view) {
        // Null is ignored; a view turns on the start side's stretch range and its larger cap.
        if (view == null) {
            return;
        }
        this.startStretchView = view;
        this.startStretchEnabled = true;
    }

    public void setEndStretchView(View view) {
        // Null is ignored; a view turns on the end side's stretch range and its larger cap.
        if (view == null) {
            return;
        }
        this.endStretchView = view;
        this.endStretchEnabled = true;
    }

    @Override
    public void setSystemGestureExclusionRects(@NonNull List<Rect> rects) {
        // The caller's rects are kept so every thumb move can merge them again.
        this.gestureExclusionRects = rects;
        updateExclusionRects();
    }

    // Adds the thumb area to the user's gesture exclusion rects
    protected void updateExclusionRects() {
        if (this.thumb == null) {
            // With no thumb only the caller's rects are passed on, and before API 29 nothing is
            // set.
            if (Build.VERSION.SDK_INT >= 29) {
                super.setSystemGestureExclusionRects(this.gestureExclusionRects);
            }
            return;
        }
        this.exclusionRects.clear();
        this.thumb.copyBounds(this.thumbBounds);
        // Thumb bounds are content-relative; offsetting by padding and thumbOffset gives view
        // coordinates.
        this.thumbBounds.offset(getPaddingStart() - this.thumbOffset, getPaddingTop());
        // Each side grows to at least the smaller of the view height and maxReservedHeight,
        // centred on the thumb.
        expandRectToSize(this.thumbBounds, Math.min(getHeight(), this.maxReservedHeight));
        this.exclusionRects.add(this.thumbBounds);
        this.exclusionRects.addAll(this.gestureExclusionRects);
        if (Build.VERSION.SDK_INT >= 29) {
            super.setSystemGestureExclusionRects(this.exclusionRects);
        }
    }

    protected void setProgressDrawableInternal(Drawable drawable) {
        super.setProgressDrawable(drawable);
    }

    @Override
    public void setProgressDrawable(Drawable drawable) {
        // A caller drawable disables caller progress colours; the colour refresh paths then keep
        // it instead of building their own.
        this.hasProgressColor = false;
        this.hasUserProgressDrawable = true;
        this.userProgressDrawable = drawable;
        setProgressDrawableInternal(drawable);
    }

    @Override
    public void setMaxHeight(int maxHeight) {
        // In stretch mode the bar's upper size limit follows too.
        this.maxHeight = maxHeight;
        if (isStretchEnabled()) {
            this.maxBarHeight = maxHeight;
        }
    }

    @Override
    public void setMinHeight(int minHeight) {
        // The bar resets to the new minimum; in stretch mode the lower bar limit and the track
        // height follow too.
        this.minHeight = minHeight;
        this.barHeight = minHeight;
        if (isStretchEnabled()) {
            this.minBarHeight = minHeight;
            this.stretchBarHeight = minHeight;
        }
    }

    // Negative minimums are shifted to zero and the offset is added to the max
    @Override
    public synchronized void setMin(int minValue) {
        if (minValue < 0) {
            // setMin(-20) stores 20 and sets the framework min to 0, so a later setMax(100)
            // becomes 120; setMin must precede setMax for the shift to apply.
            this.minOffset = Math.abs(minValue);
            minValue = 0;
        } else {
            this.minOffset = 0;
        }
        super.setMin(minValue);
        // A positive minimum also becomes the secondary progress.
        if (minValue > 0) {
            setSecondaryProgress(minValue);
        }
    }

    @Override
    public synchronized void setMax(int maxValue) {
        super.setMax(maxValue + this.minOffset);
    }

    public void setProgressInThumbCenter(boolean progressInThumbCenter) {
        // It feeds isStretchEnabled and the thumb offset in drawThumb and updateThumbPosition.
        this.progressInThumbCenter = progressInThumbCenter;
    }

    private void setRoundedRadii(float startRadius, float endRadius) {
        // Fills the Path radius array in its corner order: the start radius on the top-left and
        // the end radius on the bottom-left, with both right corners square.
        this.cornerRadii[1] = startRadius;
        this.cornerRadii[0] = startRadius;
        this.cornerRadii[3] = 0.0f;
        this.cornerRadii[2] = 0.0f;
        this.cornerRadii[5] = 0.0f;
        this.cornerRadii[4] = 0.0f;
        this.cornerRadii[7] = endRadius;
        this.cornerRadii[6] = endRadius;
    }
}
