// Stand-in for com.eftimoff.androipathview.PathView (path-drawing view library, not served): a View.
package com.eftimoff.androipathview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PathView extends View {
    public PathView(Context context) {
        super(context);
    }

    public PathView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
