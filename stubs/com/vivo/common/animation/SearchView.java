// Stand-in for com.vivo.common.animation.SearchView (vendor system UI library, not served): a search box.
package com.vivo.common.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

public class SearchView extends LinearLayout {
    private final EditText input;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        input = new EditText(context);
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** The box's text field, where the query is typed. */
    public EditText getInput() {
        return input;
    }

    public void setSearchHint(CharSequence hint) {
        input.setHint(hint);
    }
}
