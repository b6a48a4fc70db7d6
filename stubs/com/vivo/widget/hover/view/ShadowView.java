// Stand-in for com.vivo.widget.hover.view.ShadowView (the vendor hover-pointer library, not served): the rounded
// shadow drawn over one parent's targets; it replaces the system pointer over that parent.
package com.vivo.widget.hover.view;

import android.content.Context;
import android.view.ViewGroup;

import com.vivo.widget.hover.base.AbsHoverView;

public class ShadowView extends AbsHoverView {
    public ShadowView(Context context, ViewGroup parent) {
        super(context);
        mPointerHost = parent;
    }
}
