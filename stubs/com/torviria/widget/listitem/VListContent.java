// Stand-in for com.torviria.widget.listitem.VListContent (vendor UI library, not served): a list row with an icon,
// title, subtitle, summary and a widget at the end (a custom view, or a switch that getSwitchView() puts there).
package com.torviria.widget.listitem;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torviria.widget.components.switches.VLoadingMoveBoolButton;

public class VListContent extends LinearLayout {
    private final ImageView icon;
    private final TextView title;
    private final TextView subtitle;
    private final TextView summary;
    private final FrameLayout widget;
    private View switchView;
    private int cardStyle;
    private boolean arrow = true;
    private boolean badge;
    private int widgetType;
    private boolean pressedLook;
    private boolean newLook;

    public VListContent(Context context) {
        this(context, null);
    }

    public VListContent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VListContent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setMinimumHeight(pad * 5);
        icon = new ImageView(context);
        icon.setVisibility(GONE);
        addView(icon, new LayoutParams(pad * 3, pad * 3));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(pad, 0, pad, 0);
        title = new TextView(context);
        title.setTextSize(16);
        subtitle = new TextView(context);
        subtitle.setVisibility(GONE);
        summary = new TextView(context);
        summary.setVisibility(GONE);
        texts.addView(title);
        texts.addView(subtitle);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(summary);
        widget = new FrameLayout(context);
        addView(widget, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        if (attrs != null) {
            // The title given in the layout as android:text (a string resource or plain text).
            int textRes = attrs.getAttributeResourceValue(ANDROID_NS, "text", 0);
            if (textRes != 0) {
                title.setText(textRes);
            } else if (attrs.getAttributeValue(ANDROID_NS, "text") != null) {
                title.setText(attrs.getAttributeValue(ANDROID_NS, "text"));
            }
        }
    }

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public void setSubtitle(CharSequence text) {
        subtitle.setText(text);
        subtitle.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
    }

    public void setSummary(CharSequence text) {
        summary.setText(text);
        summary.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
    }

    public void setIcon(Drawable drawable) {
        icon.setImageDrawable(drawable);
        icon.setVisibility(drawable == null ? GONE : VISIBLE);
    }

    public TextView getTitleView() {
        return title;
    }

    public TextView getSubtitleView() {
        return subtitle;
    }

    public TextView getSummaryView() {
        return summary;
    }

    public ImageView getIconView() {
        return icon;
    }

    /** The switch at the row's end (a VLoadingMoveBoolButton, made on first call). */
    public View getSwitchView() {
        if (switchView == null) {
            switchView = new VLoadingMoveBoolButton(getContext());
            setCustomWidgetView(switchView);
        }
        return switchView;
    }

    public void setCustomWidgetView(View view) {
        widget.removeAllViews();
        if (view != null) {
            widget.addView(view);
        }
    }

    public void setCardStyle(int style) {
        cardStyle = style;
    }

    /** shows or hides the row's end arrow (kept; no arrow art) */
    public void W(boolean show) {
        arrow = show;
    }

    public void setMarginStartAndEnd(int margin) {
        setPaddingRelative(margin, getPaddingTop(), margin, getPaddingBottom());
    }

    public void setTitleColorResId(int colorRes) {
        title.setTextColor(getContext().getColor(colorRes));
    }

    public void setIconSize(int size) {
        LayoutParams lp = (LayoutParams) icon.getLayoutParams();
        lp.width = size;
        lp.height = size;
        icon.setLayoutParams(lp);
    }

    /** widget type: 3 none; others keep the widget */
    public void setWidgetType(int type) {
        widgetType = type;
        if (type == 3) {
            widget.removeAllViews();
            switchView = null;
        }
    }

    /** a red dot after the title */
    public void setBadgeVisible(boolean visible) {
        badge = visible;
        title.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                visible ? android.R.drawable.presence_busy : 0, 0);
    }

    /** library look flags (kept) */
    public void U(boolean value) {
        pressedLook = value;
    }

    public void V(boolean value) {
        newLook = value;
    }
}
