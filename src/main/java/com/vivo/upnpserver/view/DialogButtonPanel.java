/*
 * Lays its children out horizontally until a visible button text shows an ellipsis, then stacks
 * them vertically and rewrites every child's layout params. The check runs after each layout pass,
 * and the orientation and params changes request another pass. Nothing in this class switches back
 * to horizontal.
 */
package com.vivo.upnpserver.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.upnpserver.utils.CommonUtils;

/**
 * 对话框按钮区域容器，按钮文字被截断时改为纵向排列
 */

public class DialogButtonPanel extends LinearLayout {
    public DialogButtonPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialogButtonPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only ever called with true, so the orientation only moves to vertical.
     */
    private void setStacked(boolean overLimit) {
        setOrientation(overLimit ?
                LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        super.onLayout(changed, l, t, r, b);
        boolean overLimit = false;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            // Hidden or gone children, non-text children and text views whose text is null cannot
            // trigger stacking.
            if (v.getVisibility() != VISIBLE) continue;
            if (!(v instanceof TextView)) continue;
            TextView tv = (TextView) v;
            CharSequence text = tv.getText();

            if (text == null) continue;
            int line = tv.getLineCount();
            // Only the last line is checked. getLayout is null before the text has been laid out,
            // and such a view is skipped.
            if (tv.getLayout() != null && tv.getLayout().getEllipsisCount(line - 1) != 0) {
                setStacked(true);
                overLimit = true;
            }

        }
        if (overLimit) {
            int viewCount = getChildCount();
            for (int i = 0; i < viewCount; i++) {
                View view = getChildAt(i);
                if (view instanceof TextView) {
                    // Height is fixed at the measured height from the earlier horizontal pass;
                    // width fills the panel.
                    LayoutParams params = new LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            view.getMeasuredHeight());

                    params.gravity = Gravity.CENTER;
                    view.setLayoutParams(params);
                } else {
                    // Non-text children, such as dividers, become 2px full-width lines inset by
                    // 20dp on each side.
                    LayoutParams params = new LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            2);
                    params.setMargins(CommonUtils.dpToPx(20.0F), 0, CommonUtils.dpToPx(20.0F), 0);
                    params.gravity = Gravity.CENTER;
                    view.setLayoutParams(params);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
