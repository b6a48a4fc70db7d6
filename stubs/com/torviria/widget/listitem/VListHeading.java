// Stand-in for com.torviria.widget.listitem.VListHeading (vendor UI library, not served): a section heading with
// a title, a summary, a loading mark and an optional widget at its end.
package com.torviria.widget.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class VListHeading extends LinearLayout {
    private final TextView title;
    private final TextView summary;
    private final ProgressBar loading;
    private final FrameLayout widget;
    private int widgetType = 1;

    public VListHeading(Context context) {
        this(context, null);
    }

    public VListHeading(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad / 2, pad, pad / 2);
        title = new TextView(context);
        title.setTextSize(13);
        summary = new TextView(context);
        summary.setVisibility(GONE);
        loading = new ProgressBar(context);
        loading.setVisibility(GONE);
        widget = new FrameLayout(context);
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(summary);
        addView(loading);
        addView(widget);
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public TextView getTitleView() {
        return title;
    }

    public void setSummary(CharSequence text) {
        summary.setText(text);
        summary.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
    }

    public void setLoadingVisible(boolean visible) {
        loading.setVisibility(visible ? VISIBLE : GONE);
    }

    /** widget type: 1 none, 2 text, 4 custom view */
    public void setWidgetType(int type) {
        widgetType = type;
        if (type != 4) {
            widget.removeAllViews();
        }
    }

    /** sets the widget of this type */
    public void g(int type, View view) {
        widgetType = type;
        widget.removeAllViews();
        if (view != null) {
            if (view.getParent() instanceof android.view.ViewGroup) {
                ((android.view.ViewGroup) view.getParent()).removeView(view);
            }
            widget.addView(view);
        }
    }

    public void setMarginStartAndEnd(int margin) {
        setPaddingRelative(margin, getPaddingTop(), margin, getPaddingBottom());
    }
}
