/*
 * Shows its own copy of the toolbar's current title (the regular title, or the center title in
 * edit mode) and moves, scales and fades it as the toolbar's collapsing percent changes. The
 * constructor registers the view as the toolbar's title callback and layout listener. Each title,
 * color or edit-mode callback copies the text and style into the inner TextView, then hides the
 * toolbar's own title views. After each toolbar layout, onLayoutChange computes expandedBounds
 * between an expanded start position and the real title's rectangle and lays this view out there.
 * onLayout then sizes the TextView to those bounds, and updateTitleAnimation applies the scale and
 * alpha, storing appliedPercent for later calls.
 */
package androidx.appcompat.widget.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.appcompat.widget.VToolBarTitleCallBack;
import androidx.appcompat.widget.VToolbarInternal;

import com.torviria.core.utils.VFontSizeLimitUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VStringUtils;
import com.torviria.core.utils.VViewUtils;
import com.torviria.widget.toolbar.R;
import com.torviria.widget.toolbar.ToolbarMathUtils;
import com.torviria.widget.toolbar.VEditLayout;
import com.torviria.widget.toolbar.VToolbar;

import responsive.OrientationUtils;
import responsive.ResponsiveState;

@SuppressLint("RestrictedApi")
public class VExpandedTitleView extends FrameLayout implements VToolBarTitleCallBack, View.OnLayoutChangeListener {

    private static final Interpolator expandInterpolator = new PathInterpolator(0.65f, 0f, 0.35f, 1f);

    /**
     * The previous and current bounds that the toolbar reports to onLayoutChange.
     */
    private final Rect oldLayoutBounds = new Rect();
    private final Rect layoutBounds = new Rect();
    /**
     * The rectangle of the toolbar's real title view within the toolbar; this is where the copied
     * title lands when fully collapsed.
     */
    private final Rect titleBounds = new Rect();
    /**
     * Written by onLayoutChange and read by onLayout as the space that the inner title is measured
     * against.
     */
    private final Rect expandedBounds = new Rect();

    private VToolbar toolbar;
    private VToolbarInternal toolbarInternal;
    private VEditLayout editLayout;
    private TextView titleView;
    private WindowManager windowManager;

    // 扩展展开的折叠进度alpha渐变
    private float alphaStart = 0f;
    /**
     * Collapsing percent where the edit-mode title jumps between its expanded and collapsed state
     * and where its alpha reaches the turning point.
     */
    private float collapseThreshold = 0.5f;
    /**
     * The last percent used by updateTitleAnimation after the edit-mode snap, read back by
     * isFullyExpanded.
     */
    private float appliedPercent = 0f;
    private float savedCollapsingPercent = -1f;
    /**
     * -1 until the constructor reads the display rotation, so the first comparison in
     * onConfigurationChanged sees a real value.
     */
    private int orientation = -1;

    // 字号等级
    private int titleFontScaleLevel = 5;
    /**
     * Separate levels are kept because setTextTitleSize picks the center-title level in edit mode
     * and the title level otherwise.
     */
    private int centerTitleFontScaleLevel = 5;

    private float expandedTextSize;
    private float collapsingTextSize;
    private int expandedHeight;

    /**
     * Cache of the last size and level passed on; the -1 level means the first setTextTitleSize
     * call is never skipped.
     */
    private float appliedTextSize = 0;
    private int appliedFontScaleLevel = -1;


    /**
     * toolbar must be assigned before initViews, because initViews calls setTextTitleSize, which
     * reads toolbar.isEditMode().
     */
    public VExpandedTitleView(VToolbar toolbar) {
        super(toolbar.getContext());
        this.toolbar = toolbar;
        windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        initViews();
        toolbar.registerTitleCallBack(this, true);
        addLayoutListener();
        orientation = getOrientation();
    }

    /**
     * Below the threshold, the target runs from 1 down to 0 over the range alphaStart to
     * collapseThreshold. Above it, the target runs from 0 back up to 1 over collapseThreshold to
     * 1, so the title is faintest at the threshold.
     */
    private float interpolateAlpha(float percent) {
        if (percent <= collapseThreshold) {
            return ToolbarMathUtils.lerpInRange(1f, 0f, alphaStart, collapseThreshold, percent);
        }
        return ToolbarMathUtils.lerpInRange(0f, 1f, collapseThreshold, 1f, percent);
    }

    /**
     * Extra vertical offset left to cover at this percent. For example, with expandedHeight 200
     * and a toolbar measuring 150, the delta is 50, and percent 0.4 gives 50 × 0.6 = 30. It
     * returns 0 for a null view or when the responsive state counts as expanded.
     */
    public static float computeTitleOffset(VExpandedTitleView expandedTitleView, float percent) {
        if (expandedTitleView == null || expandedTitleView.isResponsiveStateExpanded()) {
            return 0f;
        }
        float deltHeight = expandedTitleView.getExpandedTitleHeightDelt() * (1f - percent);
        return deltHeight;
    }

    private void initViews() {
        this.setId(R.id.torviria_vtoolbar_expandedcollasp_container_rom14_0);

        titleView = new TextView(getContext());
        titleView.setId(R.id.torviria_vtoolbar_expandedcollasp_title_rom14_0);
        FrameLayout.LayoutParams titleLp = generateDefaultLayoutParams();
        titleLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        titleLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        titleLp.bottomMargin = VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vtoolbar_expandcollap_marginbottom_rom15_0);
        addView(titleView, titleLp);

        // Size attributes come from the expanded-collapsing title style, with 0 as the fallback
        // for any value that is not set.
        TypedArray a = mContext.obtainStyledAttributes(null, R.styleable.VExpandedTitleView, R.attr.vtoolbarExpandedCollapsingTitleStyle, R.style.VToolbar_TextAppearance_HeadLine_ExpandedCollpasing);
        float baseSize = a.getDimension(R.styleable.VExpandedTitleView_vtoolbarExpandedTextSize, 0f);
        expandedTextSize = a.getDimensionPixelSize(R.styleable.VExpandedTitleView_vtoolbarExpandedTextSize, 0);
        collapsingTextSize = a.getDimensionPixelSize(R.styleable.VExpandedTitleView_vtoolbarCollapsingTextSize, 0);
        expandedHeight = a.getDimensionPixelSize(R.styleable.VExpandedTitleView_vtoolbarExpandedHeight, 0);
        a.recycle();
        setTextTitleSize(expandedTextSize);
        titleView.setFocusable(true);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.START);
        titleView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
    }

    private void addLayoutListener() {
        toolbar.addOnLayoutChangeListener(this);
    }

    // 折叠进度不小于0.8且 isResponsiveStateExpanded() 成立
    private boolean isFullyExpanded() {
        if (appliedPercent >= 0.8 && isResponsiveStateExpanded()) {
            return true;
        }
        return false;
    }

    // 测量指定的View
    static void measureView(View view, int width, int height) {
        if (view == null) {
            return;
        }

        view.measure(
                ViewGroup.getChildMeasureSpec(
                        View.MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 0, ViewGroup.LayoutParams.WRAP_CONTENT),
                ViewGroup.getChildMeasureSpec(
                        View.MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY),
                        0,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private int getOrientation() {
        return OrientationUtils.rotationToOrientation(windowManager.getDefaultDisplay().getRotation());
    }

    // 更新标题文本
    private void updateTitleText() {
        if (toolbar == null) {
            return;
        }
        TextView currentTitleView;
        if (toolbar.isEditMode()) {
            currentTitleView = toolbar.getCenterTitleView();
        } else {
            currentTitleView = toolbar.getTitleTextView();
        }
        if (currentTitleView == null) {
            VViewUtils.setVisibility(this, View.GONE);
            return;
        }
        CharSequence titleText = currentTitleView.getText();
        if (VStringUtils.isEmpty(titleText + "")) {
            VViewUtils.setVisibility(this, View.GONE);
            return;
        }
        VViewUtils.setVisibility(this, View.VISIBLE);
        titleView.setText(titleText);
        titleView.setTypeface(currentTitleView.getTypeface());
        titleView.setTextColor(currentTitleView.getTextColors());
        titleView.setIncludeFontPadding(currentTitleView.getIncludeFontPadding());
        titleView.setMaxLines(currentTitleView.getMaxLines());
        titleView.setEllipsize(currentTitleView.getEllipsize());

        updateTitleAnimation();

        // INVISIBLE rather than GONE keeps the toolbar's titles laid out, so onLayoutChange can
        // still read their rectangle as the collapsed target.
        VViewUtils.setVisibility(toolbar.getTitleTextView(), View.INVISIBLE);
        VViewUtils.setVisibility(toolbar.getCenterTitleView(), View.INVISIBLE);
    }

    // 设置字号适老化
    private void setTextTitleSize(float size) {
        int level;
        if (toolbar.isEditMode()) {
            level = centerTitleFontScaleLevel;
        } else {
            level = titleFontScaleLevel;
        }
        if (appliedTextSize == size && appliedFontScaleLevel == level) {
            return;
        }
        appliedTextSize = size;
        appliedFontScaleLevel = level;
        VViewUtils.setTextSizeR(titleView, TypedValue.COMPLEX_UNIT_PX, size);
        VFontSizeLimitUtils.resetFontsizeIfneeded(mContext, titleView, level);
    }

    public boolean isResponsiveStateExpanded() {
        // True only when the orientation mapped from the state's rotation equals 2 and the state's
        // status is not GONE.
        final ResponsiveState responsiveState = toolbar.getResponsiveState();
        return OrientationUtils.rotationToOrientation(responsiveState.rotation) == 2
                && responsiveState.status != View.GONE;
    }

    @Override
    public void callSetEditMode(boolean isEditMode) {
        updateTitleText();

        updateAccessibilityOrder();
    }

    @Override
    public void callbackUpdateCenterTitle(CharSequence title) {
        updateTitleText();
    }

    @Override
    public void callbackUpdateCenterTitleColor(ColorStateList color) {
        updateTitleText();
    }

    @Override
    public void callbackUpdateTitle(CharSequence title) {
        updateTitleText();
    }

    @Override
    public void callbackUpdateTitleColor(ColorStateList color) {
        updateTitleText();
    }

    /**
     * How much taller the expanded height is than the toolbar's measured height, floored at 0 so a
     * taller toolbar never gives a negative offset.
     */
    public float getExpandedTitleHeightDelt() {
        return Math.max(0, expandedHeight - toolbar.getVToolbarMeasureHeightUI());
    }

    // 更新标题动画
    public void updateTitleAnimation() {
        if (isFullyExpanded()) {
            return;
        }
        final float percent = toolbar.getToolbalCollapsingPercent();
        final float ratio = interpolateAlpha(percent);

        final float currentPercent;
        boolean hasCenterTitle = toolbar.isEditMode();
        if (hasCenterTitle) {
            VViewUtils.setViewAlpha(titleView, ratio);
            currentPercent = percent < collapseThreshold ? 0 : 1f;
        } else {
            VViewUtils.setViewAlpha(titleView, 1f);
            currentPercent = Math.max(0,percent);
        }

        float currentTitleSize = ToolbarMathUtils.lerp(expandedTextSize, collapsingTextSize, currentPercent);
        float startScale = 1f;
        // For example, a collapsing size of 18px and an expanded size of 30px give an end scale of
        // 0.6.
        float endScale = collapsingTextSize / expandedTextSize;
        float currentScale = ToolbarMathUtils.lerp(startScale, endScale, currentPercent);

        // The pivot is the top-start corner (the right edge in RTL), so scaling shrinks the text
        // toward the start and keeps its top fixed.
        titleView.setPivotY(0);
        titleView.setPivotX(isLayoutRtl() ? titleView.getWidth() : 0);

        // When fully collapsed, the real text size changes and the scale resets to 1. In every
        // other state, the text keeps its expanded size and shrinks through view scale only.
        if (currentPercent == 1) {
            setTextTitleSize(collapsingTextSize);
            titleView.setScaleX(1);
            titleView.setScaleY(1);
        } else {
            setTextTitleSize(expandedTextSize);
            titleView.setScaleX(currentScale);
            titleView.setScaleY(currentScale);
        }

        appliedPercent = currentPercent;
    }

    // 更新界面元素辅助功能遍历顺序
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void updateAccessibilityOrder() {
        if (toolbar.isEditMode()) {
            final View editContainerView = VViewUtils.findViewById(toolbar, R.id.torviria_vtoolbar_veditlayout_container_rom14_0);
            VViewUtils.setImportantForAccessibility(editContainerView, IMPORTANT_FOR_ACCESSIBILITY_NO);
            VViewUtils.setAccessibilityTraversalBefore(toolbar.getLeftButton(), this);
            VViewUtils.setAccessibilityTraversalAfter(this, toolbar.getLeftButton());
            VViewUtils.setAccessibilityTraversalBefore(this, toolbar.getRightButton());
            VViewUtils.setAccessibilityTraversalAfter(toolbar.getRightButton(), this);
        } else {
            final View vToolBarInternal = VViewUtils.findViewById(toolbar, R.id.torviria_vtoolbar_vtoolbarinternal_container_rom14_0);
            VViewUtils.setImportantForAccessibility(vToolBarInternal, IMPORTANT_FOR_ACCESSIBILITY_NO);
            VViewUtils.setAccessibilityTraversalBefore(toolbar.getNavButtonView(), this);
            VViewUtils.setAccessibilityTraversalAfter(this, toolbar.getNavButtonView());
            VViewUtils.setAccessibilityTraversalBefore(this, toolbar.getMenuLayout());
            VViewUtils.setAccessibilityTraversalAfter(toolbar.getMenuLayout(), this);
        }
    }

    // 如果宽高不同才进行测量
    boolean measureIfChanged(View child, int targetWidth, int targetHeight) {
        boolean didMeasure = false;
        if (child == null || child.getLayoutParams() == null) {
            return false;
        }

        if (child.getWidth() != targetWidth || child.getHeight() != targetHeight) {
            measureView(child, targetWidth, targetHeight);
            didMeasure = true;
        }

        return didMeasure;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        VViewUtils.setClipChildrenClipToPadding(this, false);
        VViewUtils.setClipChildrenClipToPadding(this.titleView, false);
    }

    @Override
    protected void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final int newOrientation = getOrientation();
        if (orientation == newOrientation) {
            return;
        }
        this.orientation = newOrientation;
        if (isResponsiveStateExpanded()) {
            savedCollapsingPercent = toolbar.getToolbalCollapsingPercent();
            // 设置展开的折叠百分比
            toolbar.setExpandedTitleCollapsingPercent(1f);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Uses the bounds from the latest onLayoutChange, so the title's size follows the space
        // computed there.
        final int availableWidth = expandedBounds.width();
        final int availableHeight = expandedBounds.height();

        final float percent = toolbar.getToolbalCollapsingPercent();
        final float currentPercent;

        boolean hasCenterTitle = toolbar.isEditMode();
        if (hasCenterTitle) {
            currentPercent = percent < collapseThreshold ? 0 : 1f;
        } else {
            currentPercent = Math.max(0,percent);
        }

        boolean measured = false;
        measured = measureIfChanged(titleView, availableWidth, availableHeight);

        // The title is anchored at the start edge: flush right in RTL, flush left otherwise.
        if (isLayoutRtl()) {
            titleView.layout(availableWidth - titleView.getMeasuredWidth(), 0, availableWidth, titleView.getMeasuredHeight());
        } else {
            titleView.layout(0, 0, titleView.getMeasuredWidth(), titleView.getMeasuredHeight());
        }

        // The animation is refreshed at both end states and whenever the title was re-measured. An
        // unchanged size in between skips it.
        if (currentPercent == 1) {
            updateTitleAnimation();
        } else if (currentPercent == 0) {
            updateTitleAnimation();
        } else if (measured) {
            updateTitleAnimation();
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        layoutBounds.set(left, top, right, bottom);
        oldLayoutBounds.set(oldLeft, oldTop, oldRight, oldBottom);

        final View currentTitleView;
        if (toolbar.isEditMode()) {
            currentTitleView = toolbar.getCenterTitleView();
        } else {
            currentTitleView = toolbar.getTitleTextView();
        }

        if (currentTitleView == null) {
            return;
        }

        // The internal toolbar and edit layout are looked up once and kept. If either is not
        // found, no bounds are computed.
        if (toolbarInternal == null) {
            toolbarInternal = (VToolbarInternal) VViewUtils.findViewById(toolbar, R.id.torviria_vtoolbar_vtoolbarinternal_container_rom14_0);
            editLayout = (VEditLayout) VViewUtils.findViewById(toolbar, R.id.torviria_vtoolbar_veditlayout_container_rom14_0);
        }
        if (toolbarInternal == null || editLayout == null) {
            return;
        }
        final float percent = toolbar.getToolbalCollapsingPercent();
        final float currentPercent;

        boolean hasCenterTitle = toolbar.isEditMode();
        if (hasCenterTitle) {
            currentPercent = percent < collapseThreshold ? 0 : 1f;
        } else {
            currentPercent = Math.max(0,percent);
        }

        ToolbarMathUtils.getDescendantRect(toolbar, currentTitleView, titleBounds);
        // The vertical path runs from this view's current top to the real title's top, and the
        // bottom keeps the current height.
        int expandStart = getTop();
        int collapseStart;
        // collapseStart is the start inset. In edit mode it is the edit layout's margin and
        // padding plus the left button's padding. Without a laid-out nav button, it is the title's
        // own offset from the start edge. Otherwise, it is the internal toolbar's margin, padding
        // and content inset.
        if (toolbar.isEditMode()) {
            collapseStart = VViewUtils.getMarginStart(editLayout) + editLayout.getPaddingStart() + editLayout.getLeftButton().getPaddingStart();
        } else if (!toolbarInternal.shouldLayout(toolbarInternal.getNavButtonView())) {
            if (isLayoutRtl()) {
                collapseStart = toolbar.getWidth() - titleBounds.right;
            } else {
                collapseStart = titleBounds.left;
            }
        } else {
            collapseStart = VViewUtils.getMarginStart(toolbarInternal)
                    + toolbarInternal.getPaddingStart()
                    + toolbarInternal.getCurrentContentInsetStart();
        }

        int expandEnd = titleBounds.top;
        expandedBounds.top = (int) ToolbarMathUtils.lerp(expandStart, expandEnd, currentPercent);
        expandedBounds.bottom = expandedBounds.top + getHeight();
        if (isLayoutRtl()) {
            expandedBounds.left = currentPercent == 1 ? titleBounds.left : collapseStart;
            expandedBounds.right =
                    Math.round(
                            ToolbarMathUtils.lerp(
                                    toolbar.getWidth() - collapseStart,
                                    titleBounds.right,
                                    currentPercent));
        } else {
            expandedBounds.left = Math.round(ToolbarMathUtils.lerp(collapseStart, titleBounds.left, currentPercent));
            // Away from full collapse, the width keeps an equal inset on both sides. For example,
            // toolbar width 1080 with collapseStart 48 gives 1080 − 96 = 984. At 1, the width
            // matches the real title's width.
            expandedBounds.right = expandedBounds.left + (currentPercent == 1 ? currentTitleView.getWidth() : (toolbar.getWidth() - collapseStart * 2));
        }

        layout(expandedBounds.left, expandedBounds.top, expandedBounds.right, expandedBounds.bottom);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Reacts only when this view itself turns visible, not when an ancestor does.
        if (visibility == View.VISIBLE && this == changedView) {
            updateAccessibilityOrder();
        }
    }

    /**
     * Stores the level and reapplies the size for the current state. Collapsed means a percent of
     * exactly 1, and anything else uses the expanded size. The changed level gets past the cache
     * in setTextTitleSize.
     */
    public void setFontScaleLevel_TitleView(int fontScaleLevel) {
        titleFontScaleLevel = fontScaleLevel;
        if (toolbar.getToolbalCollapsingPercent() == 1) {
            setTextTitleSize(collapsingTextSize);
        } else {
            setTextTitleSize(expandedTextSize);
        }
    }

    /**
     * Same as the title-level setter, but for the level used while in edit mode.
     */
    public void setFontScaleLevel_centerTitleView(int fontScaleLevel) {
        centerTitleFontScaleLevel = fontScaleLevel;
        if (toolbar.getToolbalCollapsingPercent() == 1) {
            setTextTitleSize(collapsingTextSize);
        } else {
            setTextTitleSize(expandedTextSize);
        }
    }
}
