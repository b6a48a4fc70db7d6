/*
 * Builds the edit-mode bar of a toolbar: a left and a right button group at the edges, with a
 * centre title (or a custom view in its place) and an optional subtitle between them. onMeasure
 * sends each child through measureChild, which caps each button at a share of the toolbar width
 * and gives the title whatever width is left after twice the wider button. onLayout then places
 * the buttons at the padding edges, mirrored in right-to-left layouts, and stacks title and
 * subtitle vertically. Public setters pass text, colour, visibility, font-limit and accessibility
 * settings on to those children. The theme colour callbacks re-apply the stored title and subtitle
 * colours.
 */
package com.torviria.widget.toolbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import androidx.annotation.RestrictTo;
import androidx.appcompat.widget.view.VEditButtonViewGroup;
import androidx.appcompat.widget.view.VFontLimitedTextView;

import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VStringUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.VViewUtils;
import com.torviria.widget.toolbar.annotation.MenuViewUIMode;

import logswitches.CollapsingHelper;

/**
 * Each instance is bound to one VToolbar given at construction. The constructor reads toolbar
 * state, so that toolbar must already be usable at that point.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public class VEditLayout extends ViewGroup implements VThemeIconUtils.ISystemColorRom14 {
    private final Context context;
    /**
     * Owning toolbar. It supplies the reference width for button sizing, the title callback that
     * is told about text, colour and alpha changes, and the flags that gate recolouring and
     * redraw.
     */
    private final VToolbar toolbar;
    /**
     * Set up with dither and anti-aliasing in initAttributes, together with the horizontal-line
     * defaults.
     */
    private Paint linePaint;
    /**
     * Starts from a boolean resource; setSecondTitleHorLineVisibility invalidates only when the
     * value really changes.
     */
    private boolean secondTitleHorLineVisible;
    private int secondTitleHorLineColor;
    /**
     * Line thickness in pixels, read from a dimension resource in initAttributes.
     */
    private int horLineHeight;
    private int horLineAlpha;
    /**
     * Upper bound for horLineAlpha. It is taken from the alpha channel of the last colour passed
     * to setHorLineColorAndAlpha and scaled by setSecondTitleHorLineAlpha.
     */
    private int horLineMaxAlpha;
    /**
     * Holds only the night-mode bits of uiMode, so onConfigurationChanged reacts to a day/night
     * switch and not to other uiMode changes.
     */
    private int lastUiMode;
    /**
     * When non-null it replaces centerTitle: it is the top view for vertical stacking and the view
     * whose text the accessibility code reads.
     */
    private View customTitleView;
    private VEditButtonViewGroup leftButton, rightButton;
    private VFontLimitedTextView centerTitle, centerSubTitle;
    /**
     * Pixel shift added after the buttons are centred vertically; the resource differs between pad
     * and phone.
     */
    private int editBtnDeltaVerOffset;//布局偏移
    /**
     * Recomputed on every layoutTitle call from whether the subtitle is laid out, so set values do
     * not persist between passes.
     */
    private int titleSubTitleGap;
    private int verticalOffset;//布局偏移
    private final boolean initialFlag = false; //初始化标志
    /**
     * These two fields hold colour resource ids, not colour values: they are passed to
     * VResUtils.getColor or setTextColorResId. They stay 0 until readStyleAttributes runs, which
     * the constructor calls before initViews.
     */
    private int centerTitleTextColor = 0;

    {
        // Java runs field initializers and instance initializer blocks in source order after
        // super(), so this block and the declaration below both leave the value at 0.
        centerTitleTextColor = 0;
        centerSubTitleTextColor = 0;
    }

    private int centerSubTitleTextColor = 0;
    private boolean toolbarFlag = false;

    {
        toolbarFlag = false;
    }

    /**
     * Chooses between centred and start-aligned gravity, and between centred and button-relative
     * horizontal placement in layoutTitle.
     */
    private boolean titleCentered;
    /**
     * When true, checkIfOnlyShowNumbers may swap a too-wide title for the number inside it, and
     * setCenterTitleText stops changing the ellipsize mode.
     */
    private boolean editOnlyShowNumber = false;
    /**
     * Last title given to setCenterTitleText, or the number it was cut down to. onLayout feeds it
     * back to checkIfOnlyShowNumbers.
     */
    private CharSequence centerTitleContent;
    /**
     * When non-null, this truncation wins over the automatic MIDDLE/END choice in updateEllipsize.
     */
    private TextUtils.TruncateAt ellipsizeCustom;

    /**
     * The order is required. Toolbar and night-mode state come first, and titleCentered is set
     * before initViews uses it for gravity. initAttributes resolves the title colour id before
     * initViews applies it. Because it passes false, no toolbar refresh runs before the children
     * exist.
     */
    public VEditLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes, VToolbar toolbar) {
        super(context, attrs, defStyle, defStyleRes);
        this.context = context;
        toolbarFlag = toolbar.x();
        this.toolbar = toolbar;
        // Masking keeps only the night-mode bits, for example UI_MODE_NIGHT_YES, for the later
        // comparison.
        lastUiMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        titleCentered = VToolbarUtils.Q0(this.context);
        initDefaults();
        initAttributes(attrs);
        initViews();
    }

    /**
     * Passing false does nothing; initViews always passes true.
     */
    public void applyCenterTitleStyle(boolean xx) {
        if (!xx)
            return;
        VToolbarUtils.E0(this.toolbar, centerTitle);
    }

    /**
     * Runs only in number-only mode. It takes a number-percent-number pattern first, then falls
     * back to the first plain number. Example: max width 300 with 12 px padding on each side
     * leaves 276. If the full text measures 320, the title is replaced by the number, and so is
     * centerTitleContent. On the next layout the stored text equals the number, so contentEquals
     * stops any further change.
     */
    private void checkIfOnlyShowNumbers(CharSequence centerTitleText) {
        if (!editOnlyShowNumber) {
            return;
        }
        String number = VStringUtils.getFirstNumberPercentNumberString(centerTitleText);
        if (number == null) {
            number = VStringUtils.getFirstNumber(centerTitleText);
        }
        // Nothing changes when no number is found or the text is already just the number.
        if (number != null && !number.contentEquals(centerTitleText)) {
            TextPaint textPaint = centerTitle.getPaint();
            float titleTextWidth = textPaint.measureText(centerTitleText.toString());
            // Available text width is the view's max width, set in measureChild, minus its left
            // and right padding.
            int textViewWidth = centerTitle.getMaxWidth() - centerTitle.getPaddingLeft() - centerTitle.getPaddingRight();
            if (titleTextWidth > textViewWidth) {
                centerTitle.setText(number);
                centerTitleContent = number;
            }
        }
        VLogUtils.d("TAG", "checkIfOnlyShowNumbers");
    }

    private void drawOverlay(Canvas canvas) {
    }

    /**
     * Reference width is the toolbar width, then its measured width, then this layout's measured
     * width plus its start and end margins. Each button gets its own padding total p plus 30% of
     * the rest. Example: toolbar 1080, margins 0, p = 48 gives round(1032 × 0.3) + 48 = 310 + 48 =
     * 358. The larger result is returned, or 0 when neither button is laid out.
     */
    private int getButtonWidth_setMaxWidth() {
        int[] i = VViewUtils.getMarginStartEnd(this);
        int juX = 0;
        int toolbarWidth = toolbar.getWidth();
        if (toolbarWidth <= 0) {
            toolbarWidth = toolbar.getMeasuredWidth();
        }
        juX = getMeasuredWidth() + i[0] + i[1];
        if (toolbarWidth <= 0) {
            toolbarWidth = juX;
        }
        int left = 0, right = 0;
        // A button that isn't laid out contributes 0, so one visible button alone sets the cap.
        if (isViewInLayout(leftButton)) {
            left = leftButton.getCurChildPaddingStartEndCount();
            left = Math.round((toolbarWidth - (left + i[0] + i[1])) * 0.3F) + left;
        }
        if (isViewInLayout(rightButton)) {
            right = rightButton.getCurChildPaddingStartEndCount();
            right = Math.round((toolbarWidth - (right + i[0] + i[1])) * 0.3F) + right;
        }
        int maxWidth = Math.max(left, right);
        return maxWidth;
    }

    /**
     * Top and bottom title padding used instead of the resource value for Burmese under the
     * domestic style 16 check.
     */
    private final int CENTER_TEXTVIEW_PADDING_TOPBOTTOM_DEF = 0;

    /**
     * Hidden views are skipped. A Boolean tag on the view records that K0 has run, so each
     * TextView gets that call at most once. The tag is set before the call.
     */
    private void initTextViewOnce(TextView textView) {
        if (!VViewUtils.isVisibility(textView)) {
            return;
        }
        if (!VStringUtils.safeUnboxBoolean(VViewUtils.getTag(textView, R.id.torviria_vtoolbar_tagkey_optimize_viewcomsume_isinit_rom14_0), false)) {
            VViewUtils.setTag(textView, R.id.torviria_vtoolbar_tagkey_optimize_viewcomsume_isinit_rom14_0, Boolean.TRUE);
            VToolbarUtils.K0(textView, toolbar);
        }
    }

    /**
     * Children are added in the order title, left button, right button. That child order is also
     * their drawing order.
     */
    private void initViews() {
        int centerTitlePadding = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vtoolbar_edit_center_margin_topbottom_rom13_5);
        if (VRomVersionUtils.isDomesticStyle16(getContext())) {
            if (VResUtils.isLanguageBurmese(getContext())) {
                //缅甸语下不加上下padding
                centerTitlePadding = CENTER_TEXTVIEW_PADDING_TOPBOTTOM_DEF;
            }
        }
        // Styled through the vToolBarEditCenterTitleStyle attribute, the same one initAttributes
        // reads its colours from.
        centerTitle = new VFontLimitedTextView(context, null, R.attr.vToolBarEditCenterTitleStyle);
        centerTitle.setId(R.id.torviria_vtoolbar_edit_center_title_rom14_0);
        VViewUtils.setGravity(centerTitle, titleCentered ? Gravity.CENTER : Gravity.START);
        // Called after centerTitle exists but before the buttons are created.
        VToolbarUtils.c0(toolbar, this);
        applyCenterTitleStyle(true);
        VViewUtils.setTextColor(centerTitle, VResUtils.getColor(context, centerTitleTextColor));
        centerTitle.setPadding(centerTitle.getPaddingLeft(), centerTitlePadding, getPaddingRight(), centerTitlePadding);
        centerTitle.setMaxLines(VResUtils.getInteger(context, R.integer.torviria_vtoolbar_title_maxlines_rom13_5));
        // ellipsizeCustom is still null here, so the automatic choice applies to the empty initial
        // text, which gives END.
        updateEllipsize();
        LayoutParams centerTitleLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(centerTitle, centerTitleLp);

        leftButton = new VEditButtonViewGroup(context, toolbar);
        leftButton.setId(R.id.torviria_vtoolbar_edit_left_button_rom14_0);
        LayoutParams leftLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(leftButton, leftLp);

        rightButton = new VEditButtonViewGroup(context, toolbar);
        rightButton.setId(R.id.torviria_vtoolbar_edit_right_button_rom14_0);
        LayoutParams rightLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(rightButton, rightLp);

    }

    /**
     * Unlike several setters, callers of this method check the result for null before using it.
     */
    private VEditButtonViewGroup getEditButton(boolean isLeftButton) {
        return isLeftButton ? leftButton : rightButton;
    }

    /**
     * The array obtained here is recycled by this method. readStyleAttributes only recycles arrays
     * it obtains itself.
     */
    private void initAttributes(AttributeSet attrs) {
        // 对Paint和分割线赋默认值
        secondTitleHorLineVisible = VResUtils.getBoolean(context, R.bool.torviria_vtoolbar_drawInEdit_rom13_5);
        horLineHeight = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vtoolbar_horizontal_line_height_rom13_5);
        linePaint = new Paint();
        /* 对画笔赋初值 */
        linePaint.setDither(true);
        linePaint.setAntiAlias(true);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VToolbarTitleView, R.attr.vToolBarEditCenterTitleStyle, 0);
        readStyleAttributes(a, false);
        a.recycle();
    }

    /**
     * The view starts GONE with MATCH_PARENT layout params, which a parent can replace when it
     * adds the view with its own params.
     */
    private void initDefaults() {
        editBtnDeltaVerOffset = VResUtils.getDimensionPixelSize(context, VDeviceUtils.
                isPad()
                ? R.dimen.torviria_vtoolbar_padtablet_editbtn_delta_veroffset_rom13_5
                : R.dimen.torviria_vtoolbar_editbtn_delta_veroffset_rom13_5);
        setVisibility(GONE);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // ViewGroups skip onDraw by default, so clearing willNotDraw is what makes onDraw run.
        setWillNotDraw(false);
        setId(R.id.torviria_vtoolbar_veditlayout_container_rom14_0);
        setBackground(null);
    }

    /**
     * measureChild, layoutButton, layoutTitle, getButtonWidth_setMaxWidth and layoutTitle's
     * presence checks all skip a child for which this returns false.
     */
    public boolean isViewInLayout(View childView) {
        return VToolbarUtils.a1(this, childView);
    }

    /**
     * Example: layout height 168 and button height 96 give top 36; an offset of 4 moves it to 40,
     * with bottom 136. In LTR the left button touches the left padding and the right button the
     * right padding. RTL swaps them.
     */
    private void layoutButton(View button) {
        if (!isViewInLayout(button)) {
            return;
        }
        int layoutWidth = getMeasuredWidth();
        int layoutHeight = getMeasuredHeight();
        int paddingStart = getPaddingLeft();
        int paddingEnd = layoutWidth - getPaddingRight();

        int buttonHeight = button.getMeasuredHeight();
        int buttonWidth = button.getMeasuredWidth();
        final Rect r = new Rect();

        r.top = (layoutHeight - buttonHeight) / 2;
        r.top = r.top + editBtnDeltaVerOffset;
        r.bottom = r.top + buttonHeight;
        // A view that is neither button keeps the zeroed Rect width.
        boolean isLeftToRightDirection = getLayoutDirection() == View.LAYOUT_DIRECTION_LTR;
        if (isLeftToRightDirection) {
            if (button == leftButton) {
                r.left = paddingStart;
                r.right = paddingStart + buttonWidth;
            } else if (button == rightButton) {
                r.left = paddingEnd - buttonWidth;
                r.right = paddingEnd;
            }
        } else {
            if (button == leftButton) {
                r.left = paddingEnd - buttonWidth;
                r.right = paddingEnd;
            } else if (button == rightButton) {
                r.left = paddingStart;
                r.right = paddingStart + buttonWidth;
            }
        }
        button.layout(r.left, r.top, r.right, r.bottom);
    }

    /**
     * Called once each for title, subtitle and custom view. Each call recomputes gap and offset
     * and works out its own rectangle from the others' measured sizes.
     */
    private void layoutTitle(View view) {
        if (!isViewInLayout(view)) {
            return;
        }
        boolean titleExist = isViewInLayout(centerTitle); //标题是否显示
        boolean subTitleExist = isViewInLayout(centerSubTitle); //副标题是否显示
        boolean customViewExist = isViewInLayout(customTitleView); //自定义标题是否显示

        titleSubTitleGap = VToolbarUtils.M0(toolbar, subTitleExist);
        verticalOffset = VToolbarUtils.O0(toolbar, subTitleExist);

        // 确定容器的宽高
        int layoutWidth = getMeasuredWidth();
        int layoutHeight = getMeasuredHeight();

        // 确定view的宽度
        int viewWidth = Math.max(view.getMeasuredWidth(), view.getMinimumWidth());
        int viewHeight = view.getMeasuredHeight();   // 子View测量后的高度

        //找到目标区距离顶部的偏移量
        final Rect rect = new Rect();
        // Two-line stacking applies only when a subtitle is laid out together with a title or
        // custom view; otherwise the single view is centred vertically.
        if (subTitleExist && (titleExist || customViewExist)) {
            final int contentHeight;
            // customTitleView is chosen whenever it is non-null, even if it is not currently laid
            // out.
            View topView = customTitleView != null ? customTitleView : centerTitle;
            int topViewHeight = VViewUtils.getViewWidthHeight(topView)[1] + titleSubTitleGap;
            int subTitleHeight = VViewUtils.getViewWidthHeight(centerSubTitle)[1];
            contentHeight = topViewHeight + subTitleHeight;
            float fs = VToolbarUtils.j(toolbar, topView);
            // Example: height 168, top view 60, gap 8, subtitle 40 gives content 108, which fits,
            // so top = round(60 / 2) = 30. When the content is too tall and fs is nonzero, the top
            // moves up by 13% of fs instead.
            if (fs == 0 || layoutHeight >= contentHeight) {
                rect.top = Math.round((layoutHeight - contentHeight) / 2f);
            } else {
                rect.top = 0 - (int) (fs * 0.13f);
            }

            // The title or custom view starts at the block top: 30 to 90 in the example above.
            if (view == centerTitle || view == customTitleView) {
                rect.bottom = rect.top + viewHeight;
            } else if (view == centerSubTitle) {
                // When fs is nonzero and the block fits, the subtitle sits right under the top
                // view without the gap: 30 + 60 = 90. When fs is 0, the gap is added: 30 + 60 + 8
                // = 98.
                if (fs != 0) {
                    if (layoutHeight < contentHeight) {
                        // When the block overflows, the subtitle moves down by whichever is
                        // larger, layout height minus subtitle height or 125% of fs, measured from
                        // the shifted top.
                        rect.top += Math.max(layoutHeight - subTitleHeight, (int) (fs * 1.25f));
                    } else {
                        rect.top += VViewUtils.getViewWidthHeight(topView)[1];
                    }
                } else {
                    rect.top = rect.top + VViewUtils.getViewWidthHeight(topView)[1] + titleSubTitleGap;
                }
                rect.bottom = rect.top + viewHeight;
            }
            // verticalOffset shifts title and subtitle together, so their spacing is kept.
            rect.offset(0, verticalOffset);
        } else {
            rect.top = Math.round((layoutHeight - viewHeight) / 2f);
            rect.bottom = rect.top + viewHeight;
            rect.offset(0, 0);
        }
        // Centred mode centres on the full layout width. Otherwise the view starts at the right
        // edge of the start-side button (leftButton in LTR, rightButton in RTL), so that button
        // must already be laid out, which onLayout ensures.
        if (titleCentered) {
            rect.left = Math.round((layoutWidth - viewWidth) / 2f);
            rect.right = Math.round((layoutWidth + viewWidth) / 2f);
        } else {
            View refView = getLayoutDirection() == View.LAYOUT_DIRECTION_LTR ? leftButton : rightButton;
            rect.left = refView.getRight();
            rect.right = rect.left + viewWidth;
        }
        view.layout(rect.left, rect.top, rect.right, rect.bottom);
    }

    /**
     * A custom ellipsize setting blocks this method entirely.
     */
    private void updateEllipsize() {
        if (centerTitle != null && ellipsizeCustom == null) {
            // Text that contains a number is cut in the middle, so both its start and its end stay
            // visible; other text is cut at the end.
            if (VStringUtils.hasNumber(centerTitle.getText())) {
                centerTitle.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            } else {
                centerTitle.setEllipsize(TextUtils.TruncateAt.END);
            }
        }
    }

    /**
     * With true, the layout's content description becomes the title text, then a newline and the
     * subtitle text, and the title is hidden from accessibility. With false, the title goes back
     * to AUTO and the layout's description is cleared.
     */
    private void updateAccessibility(boolean isCustomTitleViewFoucus) {
        // The custom view is read instead of centerTitle whenever one has been set.
        View focusView = customTitleView != null ? customTitleView : centerTitle;
        //本布局为focusable的父层
        VViewUtils.setFocusable(this, true);
        //标题子view为false,文字统一由父层播报
        VViewUtils.setFocusable(focusView, false);
        //副标题子view为false,文字统一由父层播报
        VViewUtils.setFocusable(centerSubTitle, false);

        VViewUtils.setFocusable(leftButton, true);
        VViewUtils.setFocusable(rightButton, true);
        VViewUtils.setImportantForAccessibility(leftButton, View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        VViewUtils.setImportantForAccessibility(rightButton, View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        // A null description becomes an empty string, so the subtitle part can still be added on
        // its own.
        CharSequence centerTitleContentDes = VViewUtils.getTalkbackContentDes(focusView);
        String totalContentDes = centerTitleContentDes != null ? String.valueOf(centerTitleContentDes) : "";
        if (centerSubTitle != null) {
            CharSequence subTitle = VViewUtils.getTalkbackContentDes(centerSubTitle);
            if (subTitle != null) {
                totalContentDes += "\n" + subTitle;
            }
        }
        VViewUtils.setImportantForAccessibility(focusView, isCustomTitleViewFoucus ? View.IMPORTANT_FOR_ACCESSIBILITY_NO : View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        VViewUtils.setContentDescription(this, isCustomTitleViewFoucus ? totalContentDes : null);
    }

    /** 标题字体颜色 */
    private void setCenterTitleTextColorFinal(ColorStateList colors) {
        // Every colour change to the title passes through here, so the toolbar's title callback
        // always receives the colour list the view ended up with.
        centerTitle.setTextColor(colors);
        toolbar.getTitleCallBack().callbackUpdateTitleColor(centerTitle.getTextColors());
    }

    /**
     * It is called from inside measureChild, so the layout request is posted to the next animation
     * frame instead of being issued in the middle of a measure. Nothing is posted while this
     * layout is not visible.
     */
    private void requestLayoutIfVisible() {
        if (!VViewUtils.isVisibility(this)) {
            return;
        }
        postOnAnimation(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    public void setRightButtonColorList(ColorStateList colors, boolean isBgVerticalMode) {
        rightButton.i(colors, isBgVerticalMode);
    }

    /**
     * Example: colour 0x80FFFFFF gives alpha 128 for both the current and the maximum alpha; a
     * later setSecondTitleHorLineAlpha(0.5f) then gives 64.
     */
    public void setHorLineColorAndAlpha(int color) {
        this.secondTitleHorLineColor = color;
        this.horLineAlpha = Color.alpha(color);
        //透明度最大不超过初始值
        this.horLineMaxAlpha = horLineAlpha;
    }

    /**
     * The debug log is built only when CollapsingHelper.isDebug is set.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean more = super.drawChild(canvas, child, drawingTime);
        if (CollapsingHelper.isDebug) {
            VLogUtils.d("VEditLayout", "drawChild: sb = "
                    + new StringBuffer()
                    .append(" drawChild = " + more + ";")
                    .append(" canvas = " + VStringUtils.getObjectSimpleName(canvas) + "@" + canvas.hashCode() + ";")
                    .append(" child = " + VResUtils.getIdResEntryNameByValue(child) + ";")
                    .append(" drawingTime = " + drawingTime + ";")
            );
        }
        // When toolbar.B() is true, each child is invalidated right after it is drawn, which
        // requests another draw of it.
        if (toolbar.B()) {
            child.invalidate();
        }
        return more;
    }

    /**
     * Returns null until setCenterSubTitleText first gets non-empty text, because the subtitle is
     * created lazily.
     */
    public TextView getCenterSubTitleView() {
        return centerSubTitle;
    }

    public CharSequence getCenterSubTitleViewText() {
        return VViewUtils.getText(centerSubTitle);
    }

    public TextView getCenterTitle() {
        return centerTitle;
    }

    public CharSequence getCenterTitleViewText() {
        return centerTitle.getText();
    }

    /**
     * Returns the inner TextView of the button group, not the group itself; the right-button
     * getter below does the same.
     */
    public TextView getLeftButton() {
        return leftButton.getChildView();
    }

    public CharSequence getLeftButtonText() {
        return leftButton.getButtonText();
    }

    @MenuViewUIMode
    public int getLeftButtonViewUIMode() {
        return getButtonUIMode(true);
    }

    public TextView getRightButton() {
        return rightButton.getChildView();
    }

    public CharSequence getRightButtonText() {
        return rightButton.getButtonText();
    }

    @MenuViewUIMode
    public int getRightButtonViewUIMode() {
        return getButtonUIMode(false);
    }

    /**
     * Reads the mode back from the button group, which setButtonUIMode writes to.
     */
    @MenuViewUIMode
    public int getButtonUIMode(boolean isLeftButton) {
        return isLeftButton ? leftButton.getEditBtnViewUIMode() : rightButton.getEditBtnViewUIMode();
    }

    /**
     * onMeasure calls this directly. Children that aren't laid out get no new measurement and keep
     * their old measured size.
     */
    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        if (!isViewInLayout(child)) {
            return;
        }
        int[] paddingHV = VViewUtils.getPaddingStartEnd(this);
        int[] paddingTB = VViewUtils.getPaddingTopBottom(this);
        // 确定可用宽高
        final int widthAll = MeasureSpec.getSize(parentWidthMeasureSpec);
        final int heightAll = MeasureSpec.getSize(parentHeightMeasureSpec);
        int widthUsed = paddingHV[0] + paddingHV[1];
        int availableWidth = widthAll - widthUsed;
        int availableHeight = heightAll - paddingTB[0] - paddingTB[1];

        // 获取child的margin
        int[] marginHV = VViewUtils.getMarginStartEnd(child);
        LayoutParams lp = child.getLayoutParams();
        // 此处是一个MeasureSpec，不是dp/px值，模式是一个EXACTLY宽高模式
        int childHeightMeasureSpec = ViewGroup.getChildMeasureSpec(MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.EXACTLY), 0, lp.height);
        if (child == leftButton || child == rightButton) {
            // The cap is set as the inner view's max width and is also used as the width spec,
            // less the child's margins.
            int maxBWidth = getButtonWidth_setMaxWidth();
            ((VEditButtonViewGroup) child).setChildViewMaxWidth(maxBWidth);
            int childWidthMeasureSpec = ViewGroup.getChildMeasureSpec(MeasureSpec.makeMeasureSpec(maxBWidth, MeasureSpec.EXACTLY), marginHV[0] + marginHV[1], lp.width);
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            // Example: caps of 600 each against 1032 available width overlap, so a second layout
            // pass is scheduled.
            if (maxBWidth * 2 > availableWidth) {
                //要约束左右按钮和标题优先级
                requestLayoutIfVisible();
            }
        } else if (child == centerTitle || child == centerSubTitle || child == customTitleView) {
            // This relies on both buttons having been measured first in this pass. Example: 1032
            // available width with buttons of 200 and 240 leaves 1032 − 480 = 552. A negative
            // result also schedules a relayout.
            int maxWidth = availableWidth - Math.max(leftButton.getMeasuredWidth(), rightButton.getMeasuredWidth()) * 2; //标题允许的最大宽度
            VViewUtils.setMaxWidth(child, maxWidth);
            if (maxWidth < 0) {
                //要约束左右按钮和标题优先级
                requestLayoutIfVisible();
            }

            int childWidthMeasureSpec = ViewGroup.getChildMeasureSpec(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY), 0, lp.width);
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
    }

    /**
     * A null array makes this method obtain the default style itself. An array passed in stays
     * owned by the caller.
     */
    public void readStyleAttributes(TypedArray a, boolean isHorLineVisibilityChange) {
        boolean obtainedHere = a == null;
        TypedArray attrs = obtainedHere
                ? context.obtainStyledAttributes(null, R.styleable.VToolbarTitleView, R.attr.vToolBarEditCenterTitleStyle, 0)
                : a;
        // The title colour comes from the style's textColor, with a default colour resource, and
        // passes through W0; only a resource id is stored.
        centerTitleTextColor = VToolbarUtils.W0(toolbar, attrs.getResourceId(R.styleable.VToolbarTitleView_android_textColor, R.color.torviria_vtoolbar_title_text_color_rom13_5));
        centerSubTitleTextColor = VToolbarUtils.y0(toolbar, R.color.torviria_vtoolbar_subtitle_text_color_rom15_0);
        // 仅回收此处获取的TypedArray
        if (obtainedHere) {
            attrs.recycle();
        }
        // Only callers that pass true trigger the toolbar refresh; the constructor passes false.
        if (isHorLineVisibilityChange) {
            VToolbarUtils.K(context, toolbar, this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        VToolbarUtils.c0(toolbar, this);
        // Lets children draw outside this layout's bounds, for example a title whose top was moved
        // above 0 by layoutTitle.
        setClipChildren(false);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The ellipsize choice is made again after a configuration change.
        updateEllipsize();
        int newUiMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // lastUiMode is updated only when toolbar.H() is true and the night bits changed;
        // otherwise the old value is kept for the next comparison.
        if (toolbar.H() && lastUiMode != newUiMode) {
            lastUiMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
            VToolbarUtils.K(context, toolbar, this);
        }
        VToolbarUtils.c0(toolbar, this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawOverlay(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Buttons are laid out first because start-aligned titles use the start-side button's
        // getRight from this pass.
        layoutButton(leftButton);
        layoutButton(rightButton);
        layoutTitle(centerTitle);
        layoutTitle(centerSubTitle);
        layoutTitle(customTitleView);
        // Runs after layout so the width check uses the max width just set during measure.
        checkIfOnlyShowNumbers(centerTitleContent);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default ViewGroup measuring sets this layout's own size; the children are measured
        // by hand afterwards.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Buttons go before titles because the title width limit is taken from the buttons'
        // measured widths.
        measureChild(leftButton, widthMeasureSpec, heightMeasureSpec);
        measureChild(rightButton, widthMeasureSpec, heightMeasureSpec);
        measureChild(centerTitle, widthMeasureSpec, heightMeasureSpec);
        measureChild(centerSubTitle, widthMeasureSpec, heightMeasureSpec);
        measureChild(customTitleView, widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Returns early while toolbar is null, before the refresh call that needs it.
        if (toolbar == null) {
            return;
        }
        VToolbarUtils.K(context, toolbar, this);
    }

    /**
     * Values of 0 or below are ignored and the current line count is kept.
     */
    public void setMaxLines(int maxLines) {
        if (maxLines > 0) {
            centerTitle.setMaxLines(maxLines);
        }
    }

    @Override
    public void setMyDynamicColor() {
        // Day dynamic palette: neutral index 10 for the title and 70 for the subtitle. Both are
        // applied only when toolbar.P() is true.
        int contentTextColor = VThemeIconUtils.getMyDynamicColorByType(context, VThemeIconUtils.MY_NEUTRAL, VThemeIconUtils.MY_INDEX_10);
        int subTitleTextColor = VThemeIconUtils.getMyDynamicColorByType(context, VThemeIconUtils.MY_NEUTRAL, VThemeIconUtils.MY_INDEX_70);
        if (toolbar.P()) {
            setCenterTitleTextColorFinal(ColorStateList.valueOf(contentTextColor));
            VViewUtils.setTextColor(centerSubTitle, subTitleTextColor);
        }
    }

    @Override
    public void setMyDynamicColorNightMode() {
        // At night only the subtitle uses the dynamic palette; the title goes back to the stored
        // style colour resource.
        int subTitleTextColor = VThemeIconUtils.getMyDynamicColorByType(context, VThemeIconUtils.MY_NEUTRAL, VThemeIconUtils.MY_INDEX_50);
        if (toolbar.P()) {
            setCenterTitleTextColorFinal(ColorStateList.valueOf(VResUtils.getColor(context, centerTitleTextColor)));
            VViewUtils.setTextColor(centerSubTitle, subTitleTextColor);
        }
    }

    /**
     * The four callbacks below do the same thing: the title is recoloured from its stored resource
     * only when toolbar.P() is true, and the subtitle always gets its resource id back.
     */
    @Override
    public void setSystemColorByDayModeRom14(int[] color) {
        if (toolbar.P()) {
            setCenterTitleTextColorFinal(ColorStateList.valueOf(VResUtils.getColor(context, centerTitleTextColor)));
        }
        VViewUtils.setTextColorResId(centerSubTitle, centerSubTitleTextColor);
    }

    @Override
    public void setSystemColorNightModeRom14(int[] color) {
        if (toolbar.P()) {
            setCenterTitleTextColorFinal(ColorStateList.valueOf(VResUtils.getColor(context, centerTitleTextColor)));
        }
        VViewUtils.setTextColorResId(centerSubTitle, centerSubTitleTextColor);
    }

    @Override
    public void setSystemColorRom13AndLess(float value) {
        if (toolbar.P()) {
            setCenterTitleTextColorFinal(ColorStateList.valueOf(VResUtils.getColor(context, centerTitleTextColor)));
        }
        VViewUtils.setTextColorResId(centerSubTitle, centerSubTitleTextColor);
    }

    @Override
    public void setViewDefaultColor() {
        if (toolbar.P()) {
            setCenterTitleTextColorFinal(ColorStateList.valueOf(VResUtils.getColor(context, centerTitleTextColor)));
        }
        VViewUtils.setTextColorResId(centerSubTitle, centerSubTitleTextColor);
    }

    /**
     * A null button group is skipped; the call is never forwarded to it.
     */
    public void setButtonIcon(boolean isLeftButton, int iconId) {
        VEditButtonViewGroup eb = getEditButton(isLeftButton);
        if (eb == null) {
            return;
        }
        eb.setBtnIcon(iconId);
    }

    /**
     * Only modes accepted by J tie visibility to the text, where empty text hides the whole
     * button. In other modes, visibility is left to setButtonVisibility.
     */
    public void setButtonText(boolean isLeftButton, CharSequence title) {

        VEditButtonViewGroup eb = getEditButton(isLeftButton);
        if (eb == null) {
            return;
        }
        // 仅在该按钮样式下，文字为空时隐藏整个按钮
        if (VToolbarUtils.J(eb.getViewGroupUIMode())) {
            VViewUtils.setVisibility(eb, VStringUtils.isEmpty(String.valueOf(title)) ? GONE : VISIBLE);
        }

        eb.h(title, true);
    }

    public void setButtonUIMode(boolean isLeftButton, @MenuViewUIMode int uiMode) {
        if (isLeftButton) {
            leftButton.setCurMenuViewUIMode(uiMode);
        } else {
            rightButton.setCurMenuViewUIMode(uiMode);
        }
    }

    /**
     * Sets the description on the button group, not on its inner TextView.
     */
    public void setButtonContentDescription(boolean isLeftButton, CharSequence description) {
        if (isLeftButton) {
            VViewUtils.setContentDescription(leftButton, description);
        } else {
            VViewUtils.setContentDescription(rightButton, description);
        }
    }

    public void setButtonVisibility(boolean isLeftButton, int visibility) {
        VViewUtils.setVisibility(getEditButton(isLeftButton), visibility);
    }

    public void setCenterSubTitleContentDescription(String description) {
        VViewUtils.setContentDescription(centerSubTitle, description);
    }

    /**
     * Non-empty text creates the subtitle once, then reconfigures it and adds it to the layout.
     * Empty text removes it but keeps the instance, so later text reuses the same view.
     */
    public void setCenterSubTitleText(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            if (centerSubTitle == null) {
                // Set up once: single line cut at the end, no font padding, and a font limit level
                // of 3 overseas or 4 otherwise.
                centerSubTitle = new VFontLimitedTextView(context);
                centerSubTitle.setId(R.id.torviria_vtoolbar_normal_sub_title_rom14_0);
                centerSubTitle.setSingleLine();
                centerSubTitle.setEllipsize(TextUtils.TruncateAt.END);
                centerSubTitle.setIncludeFontPadding(false);
                //副标题字号限制等级为3或4
                centerSubTitle.setFontLimitedLevel(VReflectionUtils.isOverSeas() ? 3 : 4);
                VToolbarUtils.C0(toolbar, centerSubTitle);
            }
            VViewUtils.setGravity(centerSubTitle, titleCentered ? Gravity.CENTER : Gravity.START);
            VViewUtils.setPaddingRelative(centerSubTitle, 0, 0, 0, 0);
            VToolbarUtils.I0(centerSubTitle, toolbar);
            VViewUtils.addView(this, centerSubTitle);
        } else {
            VViewUtils.removeView(this, centerSubTitle);
        }
        VViewUtils.setText(centerSubTitle, text);
        VViewUtils.setGravity(centerSubTitle, titleCentered ? Gravity.CENTER : Gravity.START);
        // Always uses combined mode, so the layout's description picks up the new subtitle text.
        updateAccessibility(true);
        if (centerTitle != null) {
            // The title keeps font padding only while there is no subtitle, which tightens the
            // two-line stack.
            centerTitle.setIncludeFontPadding(TextUtils.isEmpty(text));
        }
        if (toolbar != null) {
            VToolbarUtils.K(context, toolbar, this);
        }
    }

    /**
     * Combined mode is re-applied so the layout's description reflects the new title description.
     */
    public void setCenterTitleContentDescription(String description) {
        centerTitle.setContentDescription(description);
        updateAccessibility(true);
    }

    /**
     * The setting is stored even when centerTitle is null. Null restores the automatic MIDDLE/END
     * choice.
     */
    public void setCenterTitleEllpsizedCustom(TextUtils.TruncateAt truncateAt) {
        ellipsizeCustom = truncateAt;
        if (centerTitle == null) {
            return;
        }
        if (ellipsizeCustom == null) {
            updateEllipsize();
        } else {
            centerTitle.setEllipsize(ellipsizeCustom);
        }
    }

    /**
     * Empty text hides the title. initTextViewOnce runs after the visibility update, so a hidden
     * title does not use up its one-time setup.
     */
    public void setCenterTitleText(CharSequence title) {
        centerTitleContent = title;
        VViewUtils.setVisibility(centerTitle, VStringUtils.isEmpty(String.valueOf(title)) ? GONE : VISIBLE);
        initTextViewOnce(centerTitle);
        centerTitle.setText(title);
        // In number-only mode the ellipsize mode is left as it is.
        if (!editOnlyShowNumber) {
            updateEllipsize();
        }
        updateAccessibility(true);
        // The toolbar's title callback is told about the full text, even if layout later shortens
        // the shown text to a number.
        toolbar.getTitleCallBack().callbackUpdateCenterTitle(title);
    }

    public void setCenterTitleTextAppearance(int resId) {
        centerTitle.setTextAppearance(context, resId);
    }

    public void setCenterTitleTextColor(int color) {
        setCenterTitleTextColorFinal(ColorStateList.valueOf(color));
    }

    /**
     * 设置主标题透明度
     */
    public void setCenterTitleViewAplha(float alpha) {
        // The new alpha is also reported to the toolbar's title callback.
        VViewUtils.setViewAlpha(centerTitle, alpha);
        toolbar.getTitleCallBack().callbackUpdateCenterTitleViewAplha(alpha);
    }

    /**设置左右按钮的跑马灯计数*/
    public void setEditButtonMarqueeCount(int rollingCount){
        if (rightButton != null){
            rightButton.setEditButtonMarqueeCount(rollingCount);
        }
        if (leftButton != null){
            leftButton.setEditButtonMarqueeCount(rollingCount);
        }
    }

    /**
     * Null or the current custom view is ignored. Otherwise the title is removed, the new view is
     * added, and the previous custom view is detached from whatever parent holds it.
     */
    public void setEditCustomTitleView(View customView) {
        if (customView == null) {
            return;
        }
        if (customView == customTitleView) {
            return;
        }
        VViewUtils.removeView(this, centerTitle);
        VViewUtils.addView(this, customView);

        if (customTitleView != null) {
            ViewParent parent = customTitleView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(customTitleView);
            }
        }
        // From here on the custom view takes the title's place in stacking and accessibility.
        customTitleView = customView;
        updateAccessibility(true);
        invalidate();
    }

    /**  设置仅显示数字状态 */
    public void setEditOnlyShowNumber(boolean enable){
        // Re-applies the stored title so the new mode affects ellipsize at once; any number swap
        // happens at the next onLayout.
        editOnlyShowNumber = enable;
        setCenterTitleText(centerTitleContent);
    }

    /**
     * Does nothing when unchanged. Otherwise gravity and relative padding are reset on both title
     * views, and layout is requested because horizontal placement depends on this flag.
     */
    public void setEditTitleCenter(boolean center) {
        if (titleCentered == center) {
            return;
        }
        titleCentered = center;
        VViewUtils.setGravity(centerTitle, center ? Gravity.CENTER : Gravity.START);
        VViewUtils.setPaddingRelative(centerTitle, 0, 0, 0, 0);
        VViewUtils.setGravity(centerSubTitle, titleCentered ? Gravity.CENTER : Gravity.START);
        VViewUtils.setPaddingRelative(centerSubTitle, 0, 0, 0, 0);
        requestLayout();
    }

    /**
     * Does nothing before the subtitle has been created.
     */
    public void setFontScaleLevel_CenterSubTitle(int level) {
        if (centerSubTitle == null) {
            return;
        }
        centerSubTitle.setFontLimitedLevel(level);
    }

    public void setFontScaleLevel_CenterTitle(int level) {
        if (centerTitle == null) {
            return;
        }
        centerTitle.setFontLimitedLevel(level);
    }

    public void setFontScaleLevel_LeftButton(int level) {
        if (leftButton == null) {
            return;
        }
        leftButton.setFontLimitedLevel(level);
    }

    public void setFontScaleLevel_RightButton(int level) {
        if (rightButton == null) {
            return;
        }
        rightButton.setFontLimitedLevel(level);
    }

    public void setLeftButtonAlpha(float alpha) {
        leftButton.setAlpha(alpha);
    }

    public void setLeftButtonBackground(int leftResId) {
        leftButton.setButtonBackground(leftResId);
    }

    public void setLeftButtonClickListener(OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }

    public void setLeftButtonColorList(ColorStateList colors, boolean isBgVerticalMode) {
        leftButton.i(colors, isBgVerticalMode);
    }

    public void setLeftButtonContentDescription(String description) {
        setButtonContentDescription(true, description);
    }

    public void setLeftButtonEnable(boolean Enable) {
        leftButton.setEnabled(Enable);
    }

    public void setLeftButtonText(CharSequence title) {
        setButtonText(true, title);
    }

    public void setLeftButtonTextAppearance(int leftResId) {
        leftButton.setButtonAppearance(leftResId);
    }

    /**
     * Expands the single colour into a state list and applies it with the vertical background mode
     * off.
     */
    public void setLeftButtonTextColor(int colors) {
        setLeftButtonColorList(VViewUtils.generateStateListColorsByColor(colors), false);
    }

    public void setLeftButtonViewUIMode(@MenuViewUIMode int uiMode) {
        setButtonUIMode(true, uiMode);
    }

    public void setLeftButtonVisibility(int visibility) {
        setButtonVisibility(true, visibility);
    }

    public void setMaxEms(int maxEms) {
        centerTitle.setMaxEms(maxEms);
    }

    public void setRightButtonAlpha(float alpha) {
        rightButton.setAlpha(alpha);
    }

    public void setRightButtonBackground(int rightResId) {
        rightButton.setButtonBackground(rightResId);
    }

    public void setRightButtonClickListener(OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }

    public void setRightButtonContentDescription(String description) {
        setButtonContentDescription(false, description);
    }

    public void setRightButtonEnable(boolean Enable) {
        rightButton.setEnabled(Enable);
    }

    public void setRightButtonLoadingDrawableHeight(int height) {
        rightButton.setRightButtonLoadingDrawableHeight(height);
    }

    public void setRightButtonLoadingDrawableWidth(int width) {
        rightButton.setButtonLoadingDrawableWidth(width);
    }

    public void setRightButtonText(CharSequence title) {
        setButtonText(false, title);
    }

    public void setRightButtonTextAppearance(int rightResId) {
        rightButton.setButtonAppearance(rightResId);
    }

    public void setRightButtonTextColor(int colors) {
        setRightButtonColorList(VViewUtils.generateStateListColorsByColor(colors), false);
    }

    public void setRightButtonViewUIMode(@MenuViewUIMode int uiMode) {
        setButtonUIMode(false, uiMode);
    }

    public void setRightButtonVisibility(int visibility) {
        setButtonVisibility(false, visibility);
    }

    /**
     * Values outside 0 to 1 are ignored. Example: 0.25 × max 200 gives 50; a repeated value causes
     * no redraw.
     */
    public void setSecondTitleHorLineAlpha(float alpha) {
        if (alpha < 0f || alpha > 1f) return;
        int newAlpha = Math.round(alpha * horLineMaxAlpha);
        if (horLineAlpha == newAlpha) return;
        horLineAlpha = newAlpha;
        invalidate();
    }

    /**
     * Redraws only on a real change, the same as the visibility setter below.
     */
    public void setSecondTitleHorLineColor(int color) {
        if (secondTitleHorLineColor == color) {
            return;
        }
        secondTitleHorLineColor = color;
        invalidate();
    }

    public void setSecondTitleHorLineVisibility(boolean horLineVisible) {
        if (secondTitleHorLineVisible == horLineVisible) {
            return;
        }
        this.secondTitleHorLineVisible = horLineVisible;
        invalidate();
    }

    /**
     * After 200 ms, the first candidate that is visible and has text gets a hover-enter event.
     * With true the order is title (the layout itself announces it), custom view, left button,
     * right button; with false the left button comes first.
     */
    public void setTalkbackAutoFoucusDefaultView(boolean isTalkbackAutoFocusMenuView) {
        // 延后一点
        postDelayed(new Runnable() {
            @Override
            public void run() {
                View iniFocusView = null;
                if (isTalkbackAutoFocusMenuView) {
                    if (VViewUtils.isVisibility(centerTitle) && !VStringUtils.isEmpty(centerTitle.getText() + "")) {
                        iniFocusView = VEditLayout.this; //标题由父层View统一播报
                    } else if (VViewUtils.isVisibility(customTitleView)) {
                        iniFocusView = VEditLayout.this; //标题由父层View统一播报
                    } else if (VViewUtils.isVisibility(leftButton) && !VStringUtils.isEmpty(VViewUtils.getTalkbackContentDes(leftButton) + "")) {
                        iniFocusView = leftButton;
                    } else if (VViewUtils.isVisibility(rightButton) && !VStringUtils.isEmpty(VViewUtils.getTalkbackContentDes(rightButton) + "")) {
                        iniFocusView = rightButton;
                    }
                } else {
                    if (VViewUtils.isVisibility(leftButton) && !VStringUtils.isEmpty(VViewUtils.getTalkbackContentDes(leftButton) + "")) {
                        iniFocusView = leftButton;
                    } else if (VViewUtils.isVisibility(centerTitle) && !VStringUtils.isEmpty(centerTitle.getText() + "")) {
                        iniFocusView = VEditLayout.this; //标题由父层View统一播报
                    } else if (VViewUtils.isVisibility(customTitleView)) {
                        iniFocusView = VEditLayout.this; //标题由父层View统一播报
                    } else if (VViewUtils.isVisibility(rightButton) && !VStringUtils.isEmpty(VViewUtils.getTalkbackContentDes(rightButton) + "")) {
                        iniFocusView = rightButton;
                    }
                }
                // When no candidate qualifies, neither the accessibility settings nor focus
                // change.
                if (iniFocusView == null) {
                    return;
                }
                // Combined mode applies only when the title path was chosen in the title-first
                // order. Otherwise false clears the layout's description.
                updateAccessibility(isTalkbackAutoFocusMenuView && iniFocusView == VEditLayout.this);
                iniFocusView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
            }
        }, 200);
    }
}
