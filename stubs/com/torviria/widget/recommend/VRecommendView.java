// Stand-in for com.torviria.widget.recommend.VRecommendView (vendor UI library, not served): a titled list of
// recommended items (k) whose clicks reach the callback c_2.
package com.torviria.widget.recommend;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import f4.a_2;

public class VRecommendView extends LinearLayout {
    public interface c_2 {
        void c(a_2 item);
    }

    private final TextView title;
    private final LinearLayout items;
    private c_2 callback;

    public VRecommendView(Context context) {
        this(context, null);
    }

    public VRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        title = new TextView(context);
        items = new LinearLayout(context);
        items.setOrientation(VERTICAL);
        addView(title);
        addView(items);
    }

    public void setRecommendTitle(CharSequence text) {
        title.setText(text);
    }

    /** the items */
    public void k(a_2[] list) {
        items.removeAllViews();
        for (a_2 item : list) {
            if (item == null) {
                continue;
            }
            Button b = new Button(getContext());
            b.setText(item.getTitle());
            b.setOnClickListener(v -> {
                if (callback != null) {
                    callback.c(item);
                }
            });
            items.addView(b);
        }
    }

    public void setRecommendItemClickCallback(c_2 c) {
        callback = c;
    }

    /** start/end margins of the items */
    public void p(int start, int end) {
        items.setPaddingRelative(start, 0, end, 0);
    }
}
