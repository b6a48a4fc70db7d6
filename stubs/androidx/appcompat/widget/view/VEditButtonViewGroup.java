// Stand-in for androidx.appcompat.widget.view.VEditButtonViewGroup (vendor-patched appcompat, not served): a left or
// right button of the toolbar's edit mode: a text (or icon) button in a frame. Looks as for menu items
// (MenuViewUIMode): icon 0, 1, 2, text 4, 5, 6. Minified names: h set the text, i set the text colours.
package androidx.appcompat.widget.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torviria.widget.toolbar.VToolbar;
import com.torviria.widget.toolbar.VToolbarUtils;

public class VEditButtonViewGroup extends FrameLayout {
    private final VFontLimitedTextView button;
    private final VToolbar toolbar;
    private int uiMode = 4;

    public VEditButtonViewGroup(Context context, VToolbar toolbar) {
        super(context);
        this.toolbar = toolbar;
        button = new VFontLimitedTextView(context);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, VToolbarUtils.b);
        button.setTextColor(VToolbarUtils.s(context, false));
        VToolbarUtils.G0(button);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public TextView getChildView() {
        return button;
    }

    public CharSequence getButtonText() {
        return button.getText();
    }

    /** the text; empty hides the button when asked */
    public void h(CharSequence text, boolean hideWhenEmpty) {
        button.setText(text);
        if (hideWhenEmpty) {
            button.setVisibility(TextUtils.isEmpty(text) && button.getCompoundDrawablesRelative()[0] == null
                    ? View.GONE : View.VISIBLE);
        }
    }

    /** the text colours; the vertical-background flag keeps the library's look (no vertical backgrounds here) */
    public void i(ColorStateList colors, boolean isBgVerticalMode) {
        if (colors != null) {
            button.setTextColor(colors);
        }
    }

    public void setBtnIcon(int iconId) {
        button.setIcon(iconId == 0 || iconId == -1 ? null : getContext().getDrawable(iconId));
        button.setVisibility(View.VISIBLE);
    }

    public int getEditBtnViewUIMode() {
        return uiMode;
    }

    public int getViewGroupUIMode() {
        return uiMode;
    }

    public void setCurMenuViewUIMode(int mode) {
        if (VToolbarUtils.H(mode)) {
            return;
        }
        uiMode = mode;
        button.setBackground(VToolbarUtils.C(mode)
                ? VToolbarUtils.r(getContext(), mode, ColorStateList.valueOf(VToolbarUtils.s(getContext(), false)))
                : null);
        android.graphics.Rect p = VToolbarUtils.o0(toolbar, mode);
        button.setPaddingRelative(p.left, p.top, p.right, p.bottom);
    }

    /** horizontal padding of the button and its text */
    public int getCurChildPaddingStartEndCount() {
        return getPaddingStart() + getPaddingEnd() + button.getPaddingStart() + button.getPaddingEnd();
    }

    public void setChildViewMaxWidth(int maxWidth) {
        button.setMaxWidth(Math.max(0, maxWidth - getPaddingStart() - getPaddingEnd()));
    }

    public void setEditButtonMarqueeCount(int count) {
        button.setMarqueeRepeatLimit(count);
    }

    public void setFontLimitedLevel(int level) {
        button.setFontLimitedLevel(level);
    }

    public void setButtonBackground(int resId) {
        button.setBackgroundResource(resId);
    }

    public void setButtonAppearance(int resId) {
        button.setTextAppearance(resId);
    }

    /** the loading spinner's size: these buttons show no spinner */
    public void setRightButtonLoadingDrawableHeight(int height) {
    }

    public void setButtonLoadingDrawableWidth(int width) {
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        button.setOnClickListener(l);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        button.setEnabled(enabled);
    }
}
