/*
 * Hosts a slider inside a RelativeLayout and places optional start and end "stretch" views on
 * either side of it. The slider is either a library VBaseSeekbar or a platform SeekBar, and the
 * two fields baseSeekbar and seekBar record which one exists. The constructor only reads XML
 * attributes into fields; no slider exists until initSeekbar or initSeekbarViews runs. Until then,
 * most setters do nothing and most getters log or return defaults. Public calls go to baseSeekbar
 * first and fall back to seekBar. Methods that the platform class may not declare are reached on
 * seekBar through reflection.
 */
package com.torviria.widget.vgearseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;

import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VViewUtils;

import java.lang.reflect.Method;
import java.util.List;

/**
 * The nested LayoutParams used below without a qualifier is RelativeLayout.LayoutParams, which
 * this class inherits by extending RelativeLayout.
 */
abstract class VSeekbarBaseCompat extends RelativeLayout implements SeekbarCompatible {
    private static final String TAG = "VSeekbarBaseCompat";
    protected boolean compatible = false;
    /**
     * This static flag is read once per instance when the instance is created. It is later passed
     * to the factory as the style argument of createCompatSeekbar and createSeekbar.
     */
    protected boolean defaultStyle = VSeekbarConfig.forceCustomSeekbar;
    /**
     * Stored by setVigourStyle even when no slider exists yet, so that setThumb can push the same
     * value again after the thumb changes.
     */
    protected boolean vigourStyle = false;
    protected boolean progressInThumbCenter = true;
    protected boolean allowStretch = true;
    protected boolean showEffectColor = true;
    protected boolean showThumbMaterial = false;
    protected VBaseSeekbar baseSeekbar;
    protected SeekBar seekBar;
    protected Context context;
    protected float romVersion;
    protected VSeekbarFactory seekbarFactory;
    /**
     * Height given to initSeekbarViews; it is used for the slider's layout params in every branch.
     */
    private int seekbarHeight;
    /**
     * The size and margins of the start view start as XML values. attachStretchViews overwrites
     * them with the view's own RelativeLayout params whenever the view already has some.
     */
    private int startViewWidth;
    private int startViewHeight;
    private int startViewMarginStart;
    private int startViewMarginEnd;
    private Drawable startViewDrawable;
    private int endViewWidth;
    private int endViewHeight;
    private int endViewMarginStart;
    private int endViewMarginEnd;
    private Drawable endViewDrawable;
    private View endView;
    private View startView;
    private boolean pendingFlag = false;

    private boolean adapterFontSize = false;
    /**
     * -1 is the default when the attribute is absent; applyAutoSize passes this value to
     * VViewUtils.viewAutoSize unchanged.
     */
    private int limitFontSizeLevel = -1;
    private final int defaultMarginStartEnd;
    private final int defaultIconSize;
    private final int defaultStretchMargin;

    public VSeekbarBaseCompat(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VSeekbarBaseCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VSeekbarBaseCompat(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // These defaults must be read before initAttributes, because initAttributes uses them as
        // fallbacks for the size and margin attributes.
        defaultMarginStartEnd = VResUtils.getDimensionPixelSize(context, R.dimen.seekbar_stretch_view_margin_start_end);
        defaultIconSize = VResUtils.getDimensionPixelSize(context, R.dimen.seekbar_start_end_icon_view_width);
        defaultStretchMargin = VResUtils.getDimensionPixelSize(context, R.dimen.seekbar_stretch_view_margin_seekbar);
        // initContext stores the context field that createIconView later needs. initAttributes
        // reads the drawables that ensureStretchViews turns into icon views.
        initContext(context);
        initAttributes(context, attrs, defStyleAttr, defStyleRes);
        // Clipping of the parent cannot be changed yet because getParent() is still null while the
        // view is being built, so the change is posted to run later.
        postDisableClipping();
    }

    private void attachCurrentStretchViews() {
        // Re-attaches whatever start and end views are currently stored. Either may be null, and a
        // null view is skipped.
        attachStretchViews(startView, endView);
    }

    private void attachStretchViews(View startStretchView, View endStretchView) {
        // Auto-sizing runs first. When a view has no RelativeLayout params, applyAutoSize installs
        // some, and the branch below then adopts them.
        applyAutoSize(startStretchView, endStretchView);
        if (startStretchView != null) {
            // An id is needed because addSeekbarView places the slider with END_OF on this id. A
            // view that still had NO_ID could not be referenced by that rule.
            if (startStretchView.getId() == NO_ID) {
                startStretchView.setId(View.generateViewId());
            }
            RelativeLayout.LayoutParams layoutParams = getRelativeLayoutParams(startStretchView);
            if (layoutParams == null) {
                // With no usable params, the size stored from XML is used. Only the outer start
                // margin is set below; startViewMarginEnd is not applied here.
                layoutParams = new RelativeLayout.LayoutParams(startViewWidth, startViewHeight);
            } else {
                // Existing params win: their width, height and margins replace the stored values,
                // so a later attach reuses them. The width and height are copied even when they
                // are MATCH_PARENT or WRAP_CONTENT.
                startViewWidth = layoutParams.width;
                startViewHeight = layoutParams.height;
                startViewMarginStart = layoutParams.getMarginStart();
                startViewMarginEnd = layoutParams.getMarginEnd();
            }
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.setMarginStart(startViewMarginStart);
            ViewParent oldParent = startStretchView.getParent();
            // addView throws IllegalStateException when the child already has a parent, so the
            // view is detached from any earlier parent first. This also covers re-attaching to
            // this layout after removeAllViews.
            if (oldParent instanceof ViewGroup) {
                ((ViewGroup) oldParent).removeView(startStretchView);
            }
            addView(startStretchView, layoutParams);
            startView = startStretchView;
            // The slider is told about its stretch view only when a VBaseSeekbar exists; a
            // platform SeekBar is not informed.
            if (baseSeekbar != null) {
                baseSeekbar.setStartStretchView(startStretchView);
            }
        }
        if (endStretchView != null) {
            // Mirrors the start branch: an id is given for the START_OF rule, the view is pinned
            // to the parent end, and only the outer end margin is set.
            if (endStretchView.getId() == NO_ID) {
                endStretchView.setId(View.generateViewId());
            }
            RelativeLayout.LayoutParams layoutParams = getRelativeLayoutParams(endStretchView);
            if (layoutParams == null) {
                layoutParams = new RelativeLayout.LayoutParams(endViewWidth, endViewHeight);
            } else {
                endViewWidth = layoutParams.width;
                endViewHeight = layoutParams.height;
                endViewMarginStart = layoutParams.getMarginStart();
                endViewMarginEnd = layoutParams.getMarginEnd();
            }
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.setMarginEnd(endViewMarginEnd);
            ViewParent oldParent = endStretchView.getParent();
            if (oldParent instanceof ViewGroup) {
                ((ViewGroup) oldParent).removeView(endStretchView);
            }
            addView(endStretchView, layoutParams);
            endView = endStretchView;
            if (baseSeekbar != null) {
                baseSeekbar.setEndStretchView(endStretchView);
            }
        }
    }

    private void addSeekbarView(View seekbarView, int w, int h) {
        // A null slider adds nothing, and the stretch views are not attached either.
        if (seekbarView == null) {
            return;
        }
        // The stretch views must be added and given ids before the rules below refer to
        // startView.getId() and endView.getId().
        attachCurrentStretchViews();
        // The XML values of isShowEffectColor and isShowThumbMaterial reach the slider here. They
        // take effect only when baseSeekbar is a VSeekbarColorEffect.
        setShowEffectColor(showEffectColor);
        setShowThumbMaterial(showThumbMaterial);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        // The slider is placed between the stretch views only when it is a VBaseSeekbar or a
        // SeekBar. Any other view gets only vertical centering.
        if (seekbarView instanceof VBaseSeekbar) {
            if (startView != null) {
                params.addRule(RelativeLayout.END_OF, startView.getId());
            }
            if (endView != null) {
                params.addRule(RelativeLayout.START_OF, endView.getId());
            }
        }
        if (seekbarView instanceof SeekBar) {
            if (startView != null) {
                params.addRule(RelativeLayout.END_OF, startView.getId());
            }
            if (endView != null) {
                params.addRule(RelativeLayout.START_OF, endView.getId());
            }
        }
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(seekbarView, params);
    }

    private View getEndView() {
        // Returns a new ImageView for the end drawable from XML, or null when that drawable is
        // null.
        return createIconView(endViewDrawable);
    }

    private View getStartView() {
        return createIconView(startViewDrawable);
    }

    /**
     * Returns the view's params only if they are RelativeLayout params. Null is returned for a
     * null view, for a view without params, and for params of any other layout type.
     */
    private LayoutParams getRelativeLayoutParams(View view) {
        if (view == null) {
            return null;
        }
        if (view.getLayoutParams() instanceof LayoutParams) {
            return (LayoutParams) view.getLayoutParams();
        } else {
            return null;
        }
    }

    private View createIconView(Drawable drawable) {
        // A null result means the side has no stretch view, and addSeekbarView then adds no rule
        // for that side.
        if (drawable == null || context == null) {
            return null;
        }
        ImageView view = new ImageView(context);
        view.setImageDrawable(drawable);
        return view;
    }

    private void applyAutoSize(View startStretchView, View endStretchView) {
        // Auto-sizing applies only when the isAdapterFontSize attribute is true; its default is
        // false.
        if (!adapterFontSize) {
            return;
        }
        if (startStretchView != null) {
            LayoutParams layoutParams = getRelativeLayoutParams(startStretchView);
            int viewWidth = startViewWidth;
            int viewHeight = startViewHeight;
            if (layoutParams == null) {
                // A view without RelativeLayout params gets params built from the stored size and
                // both margins. They are set on the view, so attachStretchViews later finds them
                // and copies the same values back.
                layoutParams = new RelativeLayout.LayoutParams(startViewWidth, startViewHeight);
                layoutParams.setMarginStart(startViewMarginStart);
                layoutParams.setMarginEnd(startViewMarginEnd);
                startStretchView.setLayoutParams(layoutParams);
            } else {
                // Only positive sizes from existing params replace the stored size. For example, a
                // WRAP_CONTENT width (-2) with startViewWidth 48 makes viewAutoSize receive 48.
                if (layoutParams.width > 0) {
                    viewWidth = layoutParams.width;
                }
                if (layoutParams.height > 0) {
                    viewHeight = layoutParams.height;
                }
            }
            VViewUtils.viewAutoSize(startStretchView, viewWidth, viewHeight, limitFontSizeLevel);
        }
        if (endStretchView != null) {
            LayoutParams layoutParams = getRelativeLayoutParams(endStretchView);
            int viewWidth = endViewWidth;
            int viewHeight = endViewHeight;
            if (layoutParams == null) {
                // Same as the start view, using the end view's stored size and margins.
                layoutParams = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
                layoutParams.setMarginStart(endViewMarginStart);
                layoutParams.setMarginEnd(endViewMarginEnd);
                endStretchView.setLayoutParams(layoutParams);
            } else {
                if (layoutParams.width > 0) {
                    viewWidth = layoutParams.width;
                }
                if (layoutParams.height > 0) {
                    viewHeight = layoutParams.height;
                }
            }
            VViewUtils.viewAutoSize(endStretchView, viewWidth, viewHeight, limitFontSizeLevel);
        }
    }

    /**
     * 设置Toast颜色
     *
     * @param color 颜色值
     */
    public void setToastColor(@ColorInt int color) {
        // Only a VBaseSeekbar has a toast; with a platform SeekBar, or before init, the call has
        // no effect.
        if (hasBaseSeekbar()) {
            baseSeekbar.setToastColor(color);
        }
    }

    /**
     * 设置Toast文字颜色
     *
     * @param color 颜色值
     */
    public void setToastTextColor(@ColorInt int color) {
        if (hasBaseSeekbar()) {
            baseSeekbar.setToastTextColor(color);
        }
    }

    private void disableClipping() {
        // Turning off clipping here and in the direct parent lets the slider draw outside its own
        // bounds. The grandparent and higher ancestors are left unchanged.
        setClipToPadding(false);
        setClipChildren(false);
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) parent;
            viewGroup.setClipToPadding(false);
            viewGroup.setClipChildren(false);
        }
    }

    private void setAndroidSeekbar(SeekBar seekBar) {
    }

    private void ensureStretchViews() {
        // A view passed to initSeekbarViews takes precedence. Only a missing side is built from
        // the XML drawable, and it stays null when that drawable is absent.
        if (startView == null) {
            startView = getStartView();
        }
        if (endView == null) {
            endView = getEndView();
        }
    }

    public int getCurrentTickLevel() {
        // The library slider answers directly. On a platform SeekBar the method is looked up by
        // reflection, and 0 comes back when there is no slider, the method is absent, or the call
        // throws.
        if (baseSeekbar != null) {
            return baseSeekbar.getCurrentTickLevel();
        }
        if (seekBar == null) {
            VLogUtils.e(TAG, "getCurrentTickLevel mSeekbar is null");
            return 0;
        }
        try {
            Method getCurrentTickLevelMethod = seekBar.getClass().getMethod("getCurrentTickLevel");
            return (Integer) getCurrentTickLevelMethod.invoke(seekBar);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int getMax() {
        if (baseSeekbar != null) {
            // Values are reported relative to minOffset. For example, an inner max of 110 with
            // minOffset 10 is reported as 100.
            return baseSeekbar.getMax() - baseSeekbar.minOffset;
        }
        if (seekBar != null) {
            return seekBar.getMax();
        }
        // With no slider yet, the interface's default implementation supplies the value.
        return SeekbarCompatible.super.getMax();
    }

    @Override
    public int getMin() {
        if (baseSeekbar != null) {
            // Uses the same minOffset shift as getMax; for example, an inner min of 10 with
            // minOffset 10 reads as 0.
            return baseSeekbar.getMin() - baseSeekbar.minOffset;
        }
        if (seekBar != null) {
            return seekBar.getMin();
        }
        return SeekbarCompatible.super.getMin();
    }

    /**
     * 获取进度
     *
     * @return 进度
     */
    public int getProgress() {
        if (hasBaseSeekbar()) {
            // Shifted by minOffset like getMax and getMin; an inner progress of 60 with minOffset
            // 10 reads as 50.
            return baseSeekbar.getProgress() - baseSeekbar.minOffset;
        }
        if (seekBar == null) {
            VLogUtils.e(TAG, " mSeekbar is null");
            return 0;
        }
        return seekBar.getProgress();
    }

    public ProgressBar getProgressBar() {
        if (hasBaseSeekbar()) {
            // Returns whichever slider exists, preferring the library one. When neither exists, it
            // logs and returns null.
            return baseSeekbar;
        }
        if (seekBar == null) {
            VLogUtils.e(TAG, "getProgressBar mSeekbar is null");
        }
        return seekBar;
    }

    public View getStretchEndView() {
        // Returns the stored end view: the one attached by initSeekbarViews or built from XML. It
        // does not reflect views later passed to setEndStretchView.
        return endView;
    }

    public View getStretchStartView() {
        return startView;
    }

    /**
     * 获取Thumb
     *
     * @return Thumb
     */
    public Drawable getThumb() {
        if (hasBaseSeekbar()) {
            return baseSeekbar.getThumb();
        }
        if (seekBar == null) {
            VLogUtils.e(TAG, " mSeekbar is null");
            return null;
        }
        return seekBar.getThumb();
    }

    /**
     * 获取设置ThumbOffset
     *
     * @return ThumbOffset
     */
    public int getThumbOffset() {
        if (hasBaseSeekbar()) {
            return baseSeekbar.getThumbOffset();
        }
        if (seekBar == null) {
            VLogUtils.e(TAG, " mSeekbar is null");
            return 0;
        }
        return seekBar.getThumbOffset();
    }

    /**
     * 移除OnSeekBarChangeListener
     */
    public void clearSeekBarChangeListener() {
        if (hasBaseSeekbar()) {
            // The cast selects the SeekBarChangeListener overload, so the listener is cleared
            // without ambiguity. A platform SeekBar's listener is not touched.
            baseSeekbar.setOnSeekBarChangeListener((SeekBarChangeListener) null);
        }
    }

    @Deprecated
    public void setFollowSystemColorLegacy(boolean follow) {
        // Forwards unchanged to setFollowSystemColor.
        setFollowSystemColor(follow);
    }

    /**
     * 是否可用
     *
     * @return 是否可用
     */
    @Override
    public boolean isEnabled() {
        if (baseSeekbar != null) {
            // Reports the inner slider's state, which setEnabled keeps in step with this layout.
            // The layout's own flag is used only when no slider exists.
            return baseSeekbar.isEnabled();
        }
        if (seekBar != null) {
            return seekBar.isEnabled();
        }
        return super.isEnabled();
    }

    /**
     * 初始化属性
     *
     * @param context      上下文
     * @param attrs        参数
     * @param defStyleAttr 默认style
     */
    protected void initAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SeekBar, defStyleAttr, defStyleRes);

        // isCompatible defaults to true here, but initSeekbarViews replaces this field with its
        // own argument.
        compatible = typedArray.getBoolean(R.styleable.SeekBar_isCompatible, true);
        progressInThumbCenter = typedArray.getBoolean(R.styleable.SeekBar_isProgressInThumbCenter, true);
        adapterFontSize = typedArray.getBoolean(R.styleable.SeekBar_isAdapterFontSize, false);
        limitFontSizeLevel = typedArray.getInt(R.styleable.SeekBar_limitFontSizeLevel, -1);
        allowStretch = typedArray.getBoolean(R.styleable.SeekBar_isAllowStretch, true);
        showEffectColor = typedArray.getBoolean(R.styleable.SeekBar_isShowEffectColor, true);
        showThumbMaterial = typedArray.getBoolean(R.styleable.SeekBar_isShowThumbMaterial, false);
        // The size and margin values below fall back to the dimensions read in the constructor.
        // The margin on the slider side defaults to defaultStretchMargin and the outer margin to
        // defaultMarginStartEnd.
        startViewWidth = typedArray.getDimensionPixelSize(R.styleable.SeekBar_startViewWidth, defaultIconSize);
        startViewHeight = typedArray.getDimensionPixelSize(R.styleable.SeekBar_startViewHeight, defaultIconSize);
        startViewMarginStart = typedArray.getDimensionPixelSize(R.styleable.SeekBar_startViewMarginStart, defaultMarginStartEnd);
        startViewMarginEnd = typedArray.getDimensionPixelSize(R.styleable.SeekBar_startViewMarginEnd, defaultStretchMargin);
        startViewDrawable = typedArray.getDrawable(R.styleable.SeekBar_startViewDrawable);
        endViewWidth = typedArray.getDimensionPixelSize(R.styleable.SeekBar_endViewWidth, defaultIconSize);
        endViewHeight = typedArray.getDimensionPixelSize(R.styleable.SeekBar_endViewHeight, defaultIconSize);
        endViewMarginEnd = typedArray.getDimensionPixelSize(R.styleable.SeekBar_endViewMarginEnd, defaultMarginStartEnd);
        endViewMarginStart = typedArray.getDimensionPixelSize(R.styleable.SeekBar_endViewMarginStart, defaultStretchMargin);
        endViewDrawable = typedArray.getDrawable(R.styleable.SeekBar_endViewDrawable);
        // The TypedArray is recycled only after every value has been copied into fields; nothing
        // reads it afterwards.
        typedArray.recycle();
    }

    protected void initContext(Context context) {
        // The stored context is the one later used to build icon views, sliders and resolved
        // colors.
        this.context = context;
        romVersion = VRomVersionUtils.getCurrentRomVersion();
        seekbarFactory = new VSeekbarFactory();
    }

    /**
     * 初始化滑动条控件
     *
     * @param compatible 是否适配原生
     * @param w          控件宽
     * @param h          控件高
     */
    protected void initSeekbar(boolean compatible, int w, int h, boolean allVigour) {
        // Builds the slider with no caller-supplied stretch views, so only the XML drawables can
        // supply side views.
        initSeekbarViews(compatible, w, h, allVigour, null, null);
    }


    protected void initSeekbarViews(boolean compatible, int w, int h, boolean allVigour, View middleStartView, View middleEndView) {
        // Overwrites the XML isCompatible value with the caller's choice before the branch below
        // reads it.
        this.compatible = compatible;
        seekbarHeight = h;
        // Clears every child, including old stretch views, so the rebuild starts from an empty
        // layout. attachStretchViews re-adds views that are kept.
        removeAllViews();
        startView = middleStartView;
        endView = middleEndView;
        // From here on, startView and endView hold either the caller's views or icon views built
        // from the XML drawables.
        ensureStretchViews();
        try {
            // Branch order matters: forceCustomSeekbar always gives a library slider. Otherwise a
            // platform SeekBar is used only when compatible is true and shouldUseCustomSeekbar
            // returns false; every other case falls to the library default.
            if (VSeekbarConfig.forceCustomSeekbar) {
                if (this.compatible) {
                    baseSeekbar = seekbarFactory.createCompatSeekbar(context, allVigour, defaultStyle);
                } else {
                    baseSeekbar = seekbarFactory.createSeekbar(context, allVigour, defaultStyle);
                }
                baseSeekbar.setAllowStretch(allowStretch);
                baseSeekbar.setProgressInThumbCenter(progressInThumbCenter);
                // With no side views, the caller's width is used. With side views, MATCH_PARENT
                // together with the END_OF and START_OF rules stretches the slider across the
                // space between them.
                if (startView == null && endView == null) {
                    addSeekbarView(baseSeekbar, w, seekbarHeight);
                } else {
                    addSeekbarView(baseSeekbar, LayoutParams.MATCH_PARENT, seekbarHeight);
                }
            } else if (this.compatible && !VSeekbarConfig.shouldUseCustomSeekbar(context)) {
                if (allVigour) {
                    seekBar = seekbarFactory.createSystemSeekbar(context);
                } else {
                    // A lookup result of 0 falls back to the library style
                    // R.style.Widget_TorviRia_SeekBar.
                    int style = VResUtils.getIdentifier(context, "vivo:style/Widget.Vigour.SeekBar.Light", "null", "vivo");
                    seekBar = new SeekBar(context, null, 0, style == 0 ? R.style.Widget_TorviRia_SeekBar : style);
                }
                // If the factory returns no slider, nothing is added to the layout, and the later
                // night-mode step still checks baseSeekbar on its own.
                if (seekBar == null) {
                    return;
                }
                if (startView == null && endView == null) {
                    addSeekbarView(seekBar, w, seekbarHeight);
                } else {
                    addSeekbarView(seekBar, LayoutParams.MATCH_PARENT, seekbarHeight);
                }
            } else {
                if (allVigour) {
                    // With allVigour, this branch asks for a compat slider with the first flag
                    // forced to true; otherwise the factory's default slider is used.
                    baseSeekbar = seekbarFactory.createCompatSeekbar(context, true, defaultStyle);
                } else {
                    baseSeekbar = seekbarFactory.createDefaultSeekbar(context, false);
                }
                if (baseSeekbar == null) {
                    return;
                }
                baseSeekbar.setAllowStretch(allowStretch);
                baseSeekbar.setProgressInThumbCenter(progressInThumbCenter);

                if (startView == null && endView == null) {
                    addSeekbarView(baseSeekbar, w, seekbarHeight);
                } else {
                    addSeekbarView(baseSeekbar, LayoutParams.MATCH_PARENT, seekbarHeight);
                }
            }
        } catch (Exception e) {
            VLogUtils.e(TAG, "vprogressSeekbar init error:" + e.getMessage());
        }
        if (baseSeekbar != null) {
            // Runs after the try block, so a library slider created before a later failure still
            // gets this reflective night-mode setting of 0.
            VReflectionUtils.setNightMode(baseSeekbar, 0);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (baseSeekbar != null) {
            // Also forwards the attach event to the library slider explicitly.
            baseSeekbar.onAttachedToWindow();
        }
    }

    protected boolean hasBaseSeekbar() {
        return baseSeekbar != null;
    }

    public void setContinuous(boolean continuous) {
        // Continuous mode is forwarded only when forceCustomSeekbar is set; otherwise the call has
        // no effect.
        if (VSeekbarConfig.forceCustomSeekbar) {
            if (baseSeekbar != null) {
                baseSeekbar.setContinuous(continuous);
            }
        }
    }

    /**
     * 设置锚点
     *
     * @param anchorGroup 锚点
     */
    public void setAnchorGroup(ViewGroup anchorGroup, boolean isCardViewAnchor) {
        if (hasBaseSeekbar()) {
            // isCardViewAnchor is passed through unchanged. setCustomAnchor always passes false.
            baseSeekbar.setAnchorView(anchorGroup, isCardViewAnchor);
        }
    }

    /**
     * 设置是否允许attach时刷新颜色
     *
     * @param allow 是否允许
     */
    public void setAllowRefreshColorWhenAttach(boolean allow) {
        if (hasBaseSeekbar()) {
            baseSeekbar.setAllowRefreshColorWhenAttach(allow);
        }
    }

    public void setAllowStretchAnimator(boolean allow) {
        if (baseSeekbar != null) {
            // Overrides the isAllowStretch XML value that initSeekbarViews applied. It has no
            // effect before init or with a platform SeekBar.
            baseSeekbar.setAllowStretch(allow);
        }
    }

    /**
     * 动效位移距离
     *
     * @param distance 动效位移距离
     */
    public void setAnimDistance(int distance) {
        if (hasBaseSeekbar()) {
            baseSeekbar.setAnimDistance(distance);
        }
    }

    /**
     * 设置广播组件全名
     *
     * @param packageName 广播组件全名
     */
    public void setBroadcastComponentName(String packageName) {
        if (hasBaseSeekbar()) {
            baseSeekbar.setBroadcastComponentName(packageName);
        }
    }

    public void setCurrentTickLevel(int currentTickLevel) {
        // The library slider takes the level directly and the method returns at once. Otherwise
        // the level goes to the platform SeekBar by reflection, and the call has no effect if that
        // method is absent or throws.
        if (hasBaseSeekbar()) {
            baseSeekbar.setCurrentTickLevel(currentTickLevel);
            return;
        }
        if (seekBar == null) {
            VLogUtils.e(TAG, "setCurrentTickLevel mSeekbar is null");
            return;
        }
        try {
            Method setCurrentTickLevelMethod = seekBar.getClass().getMethod("setCurrentTickLevel", int.class);
            setCurrentTickLevelMethod.invoke(seekBar, currentTickLevel);
        } catch (Exception e) {

        }
    }

    /**
     * 设置自定义锚点
     *
     * @param anchorGroup 锚点
     */
    public void setCustomAnchor(ViewGroup anchorGroup) {
        setAnchorGroup(anchorGroup, false);
    }

    /**
     * 设置自定义监听器
     *
     * @param customLogicListener 自定义监听器
     */
    public void setCustomLogicListener(CustomLogicListener customLogicListener) {
        if (hasBaseSeekbar()) {
            baseSeekbar.setCustomLogicListener(customLogicListener);
        }
    }

    /**
     * 是否设置背景圆角
     */
    public void setEnableBackgroundCorner(boolean enable) {
        if (hasBaseSeekbar()) {
            baseSeekbar.setEnableBackgroundCorner(enable);
        }
    }

    public void setEnableStick(boolean enable) {
        if (hasBaseSeekbar()) {
            baseSeekbar.setEnableStick(enable);
        }
    }

    /**
     * 设置是否可用
     *
     * @param enabled 是否可用
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (baseSeekbar != null) {
            // The inner slider is updated first, then this layout, so that isEnabled and the
            // layout's own state agree.
            baseSeekbar.setEnabled(enabled);
        } else if (seekBar != null) {
            seekBar.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    public void setEndStretchView(View view) {
        // Only informs the library slider. The view is neither added to this layout nor stored in
        // endView.
        if (baseSeekbar != null) {
            baseSeekbar.setEndStretchView(view);
        }
    }

    public void setFollowSystemCallback(boolean follow) {
        if (hasBaseSeekbar()) {
            // Forwards to the slider's talkback-following setting.
            baseSeekbar.setFollowSystemTalkback(follow);
        }
    }

    public void setFollowSystemColor(boolean follow) {
        if (hasBaseSeekbar()) {
            baseSeekbar.setFollowSystemColor(follow);
        }
    }

    public void setForceSeekbarChangeCallback(boolean forceSeekbarChangeCallback) {
        if (hasBaseSeekbar()) {
            baseSeekbar.setForceSeekbarChangeCallback(forceSeekbarChangeCallback);
        }
    }

    public void setForceShowTickMark(boolean forceShowTickMark) {
        // Only a VAbsSeekbarNewStyle slider supports this; on any other slider the call has no
        // effect.
        if (baseSeekbar instanceof VAbsSeekbarNewStyle) {
            ((VAbsSeekbarNewStyle) baseSeekbar).setForceShowTickMark(forceShowTickMark);
        }
    }

    @Override
    public void setMax(int max) {
        // The interface default runs first. Then every slider that exists is updated, and the
        // value is passed on without the minOffset shift that getMax applies.
        SeekbarCompatible.super.setMax(max);
        if (baseSeekbar != null) {
            baseSeekbar.setMax(max);
        }
        if (seekBar != null) {
            seekBar.setMax(max);
        }
    }

    @Override
    public void setMin(int min) {
        // Same order as setMax: interface default first, then each existing slider gets the raw
        // value.
        SeekbarCompatible.super.setMin(min);
        if (baseSeekbar != null) {
            baseSeekbar.setMin(min);
        }
        if (seekBar != null) {
            seekBar.setMin(min);
        }
    }

    public void setMinHeight(int minHeight) {
        if (baseSeekbar != null) {
            baseSeekbar.setMinHeight(minHeight);
        }
    }

    /**
     * 设置进度
     *
     * @param progress 进度
     */
    public void setProgress(int progress) {
        if (hasBaseSeekbar()) {
            // On the library slider, all three flags are passed as false; on a platform SeekBar,
            // plain setProgress is used.
            baseSeekbar.setProgressAndNotify(progress, false, false, false);
        } else {
            if (seekBar == null) {
                VLogUtils.e(TAG, " mSeekbar is null");
                return;
            }
            seekBar.setProgress(progress);
        }
    }

    public void setProgressChangeImmediately(boolean change) {
        if (hasBaseSeekbar()) {
            baseSeekbar.setProgressChangeImmediately(change);
        }
    }

    public void setSeekbarTalkbackCallback(TalkbackCallback talkbackCallback) {
        if (hasBaseSeekbar()) {
            baseSeekbar.setSeekBarTalkCallback(talkbackCallback);
        }
    }

    public void setShowBorderLight(boolean showBorderLight) {
        // Border light, effect color and thumb material exist only on a VSeekbarColorEffect
        // slider; any other slider ignores these three setters.
        if (baseSeekbar instanceof VSeekbarColorEffect) {
            ((VSeekbarColorEffect) baseSeekbar).setShowBorderLight(showBorderLight);
        }
    }

    public void setShowEffectColor(boolean showLight) {
        if (baseSeekbar instanceof VSeekbarColorEffect) {
            ((VSeekbarColorEffect) baseSeekbar).setShowEffectColor(showLight);
        }
    }

    public void setShowThumbMaterial(boolean showThumbMaterial) {
        if (baseSeekbar instanceof VSeekbarColorEffect) {
            ((VSeekbarColorEffect) baseSeekbar).setShowThumbMaterial(showThumbMaterial);
        }
    }

    public void setStartStretchView(View view) {
        // Like setEndStretchView, this only informs the library slider and leaves the layout and
        // startView unchanged.
        if (baseSeekbar != null) {
            baseSeekbar.setStartStretchView(view);
        }
    }

    public void setStretchRate(float rate) {
        if (baseSeekbar != null) {
            baseSeekbar.setStretchRate(rate);
        }
    }

    public void setThumb(Drawable thumb) {
        if (hasBaseSeekbar()) {
            baseSeekbar.setThumb(thumb);
        } else {
            if (seekBar == null) {
                VLogUtils.e(TAG, " mSeekbar is null");
                return;
            }
            seekBar.setThumb(thumb);
        }
        // The stored vigourStyle is pushed again after every thumb change, so the new thumb gets
        // the same style as before.
        setVigourStyle(vigourStyle);
    }

    public void setThumbColor(@ColorRes int resId) {
        if (hasBaseSeekbar()) {
            // The resource is resolved to one color, which is used for both entries of the pair.
            baseSeekbar.setThumbColorPair(VResUtils.getColor(context, resId),
                    VResUtils.getColor(context, resId));
        }
    }

    public void setThumbColorInt(@ColorInt int vivoColor) {
        if (hasBaseSeekbar()) {
            // The same color is used for both entries of the pair.
            baseSeekbar.setThumbColorPair(vivoColor, vivoColor);
        }
    }

    public void setThumbOffset(int thumbOffset) {
        if (hasBaseSeekbar()) {
            baseSeekbar.setThumbOffset(thumbOffset);
        } else {
            if (seekBar == null) {
                VLogUtils.e(TAG, " mSeekbar is null");
                return;
            }
            seekBar.setThumbOffset(thumbOffset);
        }
    }

    public void setTickContentDes(List<String> list) {
        if (hasBaseSeekbar()) {
            baseSeekbar.setTickContentDes(list);
        } else {
            if (seekBar == null) {
                VLogUtils.e(TAG, "setTickContentDes mSeekbar is null");
                return;
            }

            try {
                // The list reaches the platform SeekBar by reflection; the call has no effect if
                // the method is absent or throws.
                Method setTickContentDesMethod = seekBar.getClass().getMethod("setTickContentDes", List.class);
                setTickContentDesMethod.invoke(seekBar, list);
            } catch (Exception e) {

            }
        }
    }

    /**
     * 设置刻度数
     *
     * @param tickCount 刻度
     */
    public void setTickCount(int tickCount) {
        // The count is logged before forwarding, even when no slider exists.
        VLogUtils.d(TAG, "setTickCount :" + tickCount);
        if (baseSeekbar != null) {
            baseSeekbar.setTickCount(tickCount);
        } else {
            if (seekBar == null) {
                VLogUtils.e(TAG, "setTickCount mSeekbar is null");
                return;
            }
            try {
                // For a platform SeekBar, the count is set by reflection and silently ignored when
                // the method is absent or throws.
                Method setTickCountMethod = seekBar.getClass().getMethod("setTickCount", int.class);
                setTickCountMethod.invoke(seekBar, tickCount);
            } catch (Exception e) {

            }
        }
    }

    public void setTickMark(Drawable tickMark) {
        if (hasBaseSeekbar()) {
            baseSeekbar.setTickMark(tickMark);
        } else {
            if (seekBar == null) {
                VLogUtils.e(TAG, "setTickMark mSeekbar is null");
                return;
            }
            // setTickMark is a public SeekBar method, so no reflection is needed on this path.
            seekBar.setTickMark(tickMark);
        }
    }

    public void setTickMarkColor(int color) {
        if (hasBaseSeekbar()) {
            baseSeekbar.setTickMarkColor(color);
        }
    }

    public void setToastLeftOverSeekbar(int leftOverSeekbar) {
        if (baseSeekbar != null) {
            baseSeekbar.setToastLeftOverSeekbar(leftOverSeekbar);
        }
    }

    public void setToastLeftPadding(int toastLeftPadding) {
        if (hasBaseSeekbar()) {
            baseSeekbar.setToastLeftPadding(toastLeftPadding);
        }
    }

    @Deprecated
    public void setToastListener(ToastListener toastListener) {
        if (hasBaseSeekbar()) {
            baseSeekbar.setToastListener(toastListener);
        }
    }

    public void setToastListener(ToastCallback toastListener) {
        if (hasBaseSeekbar()) {
            baseSeekbar.setToastListener(toastListener);
        }
    }

    public void setToastMinWidth(int minWidth) {
        if (baseSeekbar != null) {
            baseSeekbar.setToastMinWidth(minWidth);
        }
    }

    public void setToastMinWidthFormString(String minWidthFormString) {
        // A null or empty string is ignored before any slider is checked.
        if (minWidthFormString == null || minWidthFormString.isEmpty()) {
            return;
        }
        if (baseSeekbar != null) {
            baseSeekbar.setToastMinWidthFormString(minWidthFormString);
        }
    }

    public void setToastRightOverSeekbar(int rightOverSeekbar) {
        if (baseSeekbar != null) {
            baseSeekbar.setToastRightOverSeekbar(rightOverSeekbar);
        }
    }

    public void setToastRightPadding(int toastRightPadding) {
        if (hasBaseSeekbar()) {
            baseSeekbar.setToastRightPadding(toastRightPadding);
        }
    }

    public void setTouchable(boolean touchable) {
        if (hasBaseSeekbar()) {
            baseSeekbar.setTouchable(touchable);
        }
    }

    /**
     * 是否使用disable效果
     *
     * @param use 是否使用
     */
    public void setUseDisableAlpha(boolean use) {
        if (hasBaseSeekbar()) {
            baseSeekbar.setUseDisableAlpha(use);
        }
    }

    public void setVigourStyle(boolean allVigour) {
        // The flag is stored first, even if no slider exists yet, so setThumb can apply it later.
        vigourStyle = allVigour;
        if (hasBaseSeekbar()) {
            baseSeekbar.setVigourStyle(allVigour);
        } else if (seekBar != null) {
            // On a platform SeekBar, the style is set only when romVersion is at least 13, by
            // reflection; an absent method or a failing call is ignored.
            if (romVersion >= 13) {
                try {
                    Method setVigourStyleMethod = seekBar.getClass().getMethod("setVigourStyle", boolean.class);
                    setVigourStyleMethod.invoke(seekBar, allVigour);
                } catch (Exception e) {

                }
            }
        }
    }

    protected void postDisableClipping() {
        // Runs disableClipping from the message queue instead of at once, so it runs after
        // construction, when the parent can be reached.
        post(new Runnable() {
            @Override
            public void run() {
               disableClipping();
            }
        });
    }
}
