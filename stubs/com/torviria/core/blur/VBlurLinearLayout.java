// Stand-in for com.torviria.core.blur.VBlurLinearLayout (vendor UI library, not served): a LinearLayout; without
// system blur the blur and material alpha is its background's alpha.
package com.torviria.core.blur;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class VBlurLinearLayout extends LinearLayout {
    public VBlurLinearLayout(Context context) {
        this(context, null);
    }

    public VBlurLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlurAlphaAndMaterialAlpha(float alpha) {
        if (getBackground() != null) {
            getBackground().setAlpha((int) (alpha * 255));
        }
    }
}
