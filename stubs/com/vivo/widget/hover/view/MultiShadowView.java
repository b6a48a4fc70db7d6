// Stand-in for com.vivo.widget.hover.view.MultiShadowView (the vendor hover-pointer library, not served): the rounded
// shadow drawn over the whole decor (setDecor) for several groups of targets.
package com.vivo.widget.hover.view;

import android.content.Context;

import com.vivo.widget.hover.base.AbsHoverView;

public class MultiShadowView extends AbsHoverView {
    public MultiShadowView(Context context) {
        super(context);
    }
}
