// Stand-in for com.torviria.widget.tabs.internal.VTabLayoutInternal (vendor UI library, not served): a row of tabs
// (p_2); a click selects one and tells the listeners.
package com.torviria.widget.tabs.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class VTabLayoutInternal extends HorizontalScrollView {
    /** A tab. */
    public static class p_2 {
        final TextView view;
        int position;

        p_2(TextView view) {
            this.view = view;
        }

        public int getPosition() {
            return position;
        }

        public CharSequence getText() {
            return view.getText();
        }

        public void setText(CharSequence text) {
            view.setText(text);
        }
    }

    /** Told when a tab is selected. */
    public interface OnTabSelectedListener {
        void onTabSelected(p_2 tab);
    }

    private final LinearLayout strip;
    final List<p_2> tabs = new ArrayList<>();
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    private int selected = -1;
    private int tabMode;

    public VTabLayoutInternal(Context context) {
        this(context, null);
    }

    public VTabLayoutInternal(Context context, AttributeSet attrs) {
        super(context, attrs);
        strip = new LinearLayout(context);
        addView(strip);
    }

    public p_2 newTab() {
        TextView v = new TextView(getContext());
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        v.setPadding(pad, pad / 2, pad, pad / 2);
        return new p_2(v);
    }

    public void addTab(p_2 tab) {
        tab.position = tabs.size();
        tabs.add(tab);
        strip.addView(tab.view);
        tab.view.setOnClickListener(v -> selectTab(tab.position, true));
        if (selected < 0) {
            selectTab(0, false);
        }
    }

    public void removeAllTabs() {
        tabs.clear();
        strip.removeAllViews();
        selected = -1;
    }

    public void addOnTabSelectedListener(OnTabSelectedListener l) {
        listeners.add(l);
    }

    public int getSelectedTabPosition() {
        return selected;
    }

    protected void selectTab(int index, boolean notify) {
        if (index < 0 || index >= tabs.size()) {
            return;
        }
        selected = index;
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).view.setTypeface(null, i == index ? Typeface.BOLD : Typeface.NORMAL);
        }
        TextView shown = tabs.get(index).view;
        post(() -> smoothScrollTo(shown.getLeft() - (getWidth() - shown.getWidth()) / 2, 0)); // the selected tab in view
        if (notify) {
            for (OnTabSelectedListener l : new ArrayList<>(listeners)) {
                l.onTabSelected(tabs.get(index));
            }
        }
    }

    public void setTabMode(int mode) {
        tabMode = mode;
    }
}
