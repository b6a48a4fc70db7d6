package com.vivo.helptips.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * Stand-in for the vendor help-tips library's tip bubble (com.vivo.helptips, not served): a
 * PopupWindow that wraps the given content in a coloured frame. The arrow is not drawn.
 */
public class BbkTipsPopupWindow extends PopupWindow {
    private final Context context;
    private final FrameLayout frame;

    public BbkTipsPopupWindow(Context context) {
        super(context);
        this.context = context;
        this.frame = new FrameLayout(context);
        setContentView(frame);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public View addView(int layoutRes) {
        return addView(LayoutInflater.from(context).inflate(layoutRes, frame, false));
    }

    public View addView(View content) {
        frame.removeAllViews();
        frame.addView(content);
        return content;
    }

    public void setArrowGravity(int gravity) {
    }

    public void setBackgroundColor(int color) {
        frame.setBackground(new ColorDrawable(color));
    }

    /** The measured size of the bubble's content. */
    public Size getContentSize() {
        frame.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return new Size(frame.getMeasuredWidth(), frame.getMeasuredHeight());
    }
}
