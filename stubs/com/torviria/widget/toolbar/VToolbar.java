// Stand-in for com.torviria.widget.toolbar.VToolbar (vendor UI library, not served): the screen's title bar. It
// holds a VToolbarInternal (navigation button shown as "Back", title, menu buttons) and a divider line under it,
// tells registered VToolBarTitleCallBacks of its height and title, and has the library's edit, card and blur
// switches (kept as set; no blur here). r0(true) adds the "More" menu button (id 65521, getPopupView()).
// Minified names: n register height callback, C expanded, U collapse, V expand, z blur on, B/H/P/x library flags.
package com.torviria.widget.toolbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.VToolBarTitleCallBack;
import androidx.appcompat.widget.VToolbarInternal;

import java.util.ArrayList;
import java.util.List;

import responsive.ResponsiveState;

public class VToolbar extends LinearLayout {
    public static final int POPUP_MENU_ID = 65521;
    private final VToolbarInternal bar;
    private final View divider;
    private final List<VToolBarTitleCallBack> callbacks = new ArrayList<>();
    private final VToolBarTitleCallBack dispatcher = new VToolBarTitleCallBack() {
        @Override
        public void callbackVToolbarHeightChange(int offset, int height) {
            for (VToolBarTitleCallBack c : new ArrayList<>(callbacks)) {
                c.callbackVToolbarHeightChange(offset, height);
            }
        }

        @Override
        public void callSetEditMode(boolean isEditMode) {
            for (VToolBarTitleCallBack c : new ArrayList<>(callbacks)) {
                c.callSetEditMode(isEditMode);
            }
        }

        @Override
        public void callbackUpdateTitle(CharSequence title) {
            for (VToolBarTitleCallBack c : new ArrayList<>(callbacks)) {
                c.callbackUpdateTitle(title);
            }
        }

        @Override
        public void callbackUpdateTitleColor(ColorStateList color) {
            for (VToolBarTitleCallBack c : new ArrayList<>(callbacks)) {
                c.callbackUpdateTitleColor(color);
            }
        }

        @Override
        public void callbackUpdateCenterTitle(CharSequence title) {
            for (VToolBarTitleCallBack c : new ArrayList<>(callbacks)) {
                c.callbackUpdateCenterTitle(title);
            }
        }

        @Override
        public void callbackUpdateCenterTitleColor(ColorStateList color) {
            for (VToolBarTitleCallBack c : new ArrayList<>(callbacks)) {
                c.callbackUpdateCenterTitleColor(color);
            }
        }

        @Override
        public void callbackUpdateCenterTitleViewAplha(float alpha) {
            for (VToolBarTitleCallBack c : new ArrayList<>(callbacks)) {
                c.callbackUpdateCenterTitleViewAplha(alpha);
            }
        }
    };
    private View popupView;
    private View leftButton;
    private View rightButton;
    private boolean editMode;
    private boolean expanded = true;
    private boolean cardStyle;
    private boolean useOsBackground = true;
    private boolean customBlur;
    private boolean fitSystemHeight;
    private float collapsingPercent;

    public VToolbar(Context context) {
        this(context, null);
    }

    public VToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        bar = new VToolbarInternal(context);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        divider = new View(context);
        divider.setBackgroundColor(Color.LTGRAY);
        divider.setVisibility(INVISIBLE);
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (h != oldh) {
            dispatcher.callbackVToolbarHeightChange(h - oldh, h);
        }
    }

    public void setTitle(CharSequence title) {
        bar.title.setText(title);
        dispatcher.callbackUpdateTitle(title);
    }

    public TextView getTitleTextView() {
        return bar.title;
    }

    public TextView getCenterTitleView() {
        return bar.title;
    }

    public void setMaxLines(int lines) {
        bar.title.setMaxLines(lines);
    }

    /** Shows the navigation button; the icon code names the library's icon (shown as the word "Back"). */
    public void setNavigationIcon(int iconCode) {
        bar.navButton.setVisibility(VISIBLE);
    }

    public void setNavigationOnClickListener(View.OnClickListener l) {
        bar.navButton.setOnClickListener(l);
    }

    public View getNavButtonView() {
        return bar.navButton;
    }

    public void setOnTitleClickListener(View.OnClickListener l) {
        bar.title.setOnClickListener(l);
    }

    public void setCenterTitleClickListener(View.OnClickListener l) {
        bar.title.setOnClickListener(l);
    }

    public void setMenuItemClickListener(VToolbarInternal.OnMenuItemClickListener l) {
        bar.setMenuItemClickListener(l);
    }

    public View getMenuLayout() {
        return bar.getChildAt(bar.getChildCount() - 1);
    }

    /** Adds (true) the "More" menu button that getPopupView() returns, or hides it. */
    public void r0(boolean show) {
        if (show && popupView == null) {
            popupView = bar.addMenuButton(POPUP_MENU_ID, "More");
        }
        if (popupView != null) {
            popupView.setVisibility(show ? VISIBLE : GONE);
        }
    }

    public View getPopupView() {
        return popupView;
    }

    public View getLeftButton() {
        if (leftButton == null) {
            leftButton = bar.addMenuButton(View.generateViewId(), "");
            leftButton.setVisibility(GONE);
        }
        return leftButton;
    }

    public View getRightButton() {
        if (rightButton == null) {
            rightButton = bar.addMenuButton(View.generateViewId(), "");
            rightButton.setVisibility(GONE);
        }
        return rightButton;
    }

    /** the title, centred (edit mode's title) */
    public void setCenterTitleText(CharSequence text) {
        bar.title.setGravity(android.view.Gravity.CENTER);
        setTitle(text);
    }

    public void setRightButtonText(CharSequence text) {
        View b = getRightButton();
        ((TextView) b).setText(text);
        b.setVisibility(VISIBLE);
    }

    public void setLeftButtonText(CharSequence text) {
        View b = getLeftButton();
        ((TextView) b).setText(text);
        b.setVisibility(VISIBLE);
    }

    public void setLeftButtonClickListener(View.OnClickListener l) {
        getLeftButton().setOnClickListener(l);
    }

    public void setRightButtonClickListener(View.OnClickListener l) {
        getRightButton().setOnClickListener(l);
    }

    /** the window's rotation and layout status, read now */
    public ResponsiveState getResponsiveState() {
        return getVToolbarInternal().mResponsiveState.update(getContext());
    }

    public VToolbarInternal getVToolbarInternal() {
        return bar;
    }

    /** Registers a callback; with notifyNow it is told the current height at once. */
    public void n(VToolBarTitleCallBack callback, boolean notifyNow) {
        registerTitleCallBack(callback, notifyNow);
    }

    public void registerTitleCallBack(VToolBarTitleCallBack callback, boolean notifyNow) {
        if (callback == null || callbacks.contains(callback)) {
            return;
        }
        callbacks.add(callback);
        if (notifyNow) {
            callback.callbackVToolbarHeightChange(0, getVToolbarMeasureHeight());
        }
    }

    public VToolBarTitleCallBack getTitleCallBack() {
        return dispatcher;
    }

    /** The bar's height, measuring it if it has not been laid out yet. */
    public int getVToolbarMeasureHeight() {
        if (getHeight() > 0) {
            return getHeight();
        }
        measure(MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return getMeasuredHeight();
    }

    public int getVToolbarMeasureHeightUI() {
        return getVToolbarMeasureHeight();
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean edit) {
        editMode = edit;
        dispatcher.callSetEditMode(edit);
    }

    public void setCardStyle(boolean card) {
        cardStyle = card;
    }

    public void setTitleDividerVisibility(boolean visible) {
        divider.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setTitleDividerAlpha(float alpha) {
        divider.setAlpha(alpha);
        divider.setVisibility(alpha > 0 ? VISIBLE : INVISIBLE);
    }

    public void setCustomVToolBarBackground(Drawable background) {
        setBackground(background);
    }

    public void setUseVToolbarOSBackground(boolean use) {
        useOsBackground = use;
    }

    public void setSuportCustomBackgroundBlur(boolean support) {
        customBlur = support;
    }

    /** The blur layer's alpha: without blur, the background's alpha. */
    public void setVToolbarBlureAlpha(float alpha) {
        if (getBackground() != null) {
            getBackground().setAlpha((int) (alpha * 255));
        }
    }

    public void setFitSystemHeightByWindowInsets(boolean fit) {
        fitSystemHeight = fit;
    }

    public float getToolbalCollapsingPercent() {
        return collapsingPercent;
    }

    public void setExpandedTitleCollapsingPercent(float percent) {
        collapsingPercent = percent;
    }

    /** whether the (large-title) toolbar is expanded */
    public boolean C() {
        return expanded;
    }

    /** collapse */
    public void U() {
        expanded = false;
        collapsingPercent = 1;
    }

    /** expand */
    public void V() {
        expanded = true;
        collapsingPercent = 0;
    }

    /** whether system blur is on (never here) */
    public boolean z() {
        return false;
    }

    public boolean B() {
        return false;
    }

    public boolean H() {
        return false;
    }

    public boolean P() {
        return false;
    }

    public boolean x() {
        return false;
    }
}
