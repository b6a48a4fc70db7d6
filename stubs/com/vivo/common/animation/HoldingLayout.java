// Stand-in for com.vivo.common.animation.HoldingLayout (vendor system UI library, not served): a vertical layout
// whose header holds a BbkTitleView and a SearchView above the layout's own children.
package com.vivo.common.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.vivo.common.BbkTitleView;

import java.util.HashMap;
import java.util.Map;

public class HoldingLayout extends LinearLayout {
    private final Map<String, View> header = new HashMap<>();

    public HoldingLayout(Context context) {
        this(context, null);
    }

    public HoldingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        BbkTitleView title = new BbkTitleView(context);
        SearchView search = new SearchView(context);
        addView(title);
        addView(search);
        header.put("BbkTitleView", title);
        header.put("SearchView", search);
    }

    public Map<String, View> getHeaderSubViews() {
        return header;
    }
}
