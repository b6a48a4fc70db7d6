// Stand-in for com.vivo.widget.common.AnimScaleButton (vendor system UI library, not served): a Button (the press
// scale animation is not rebuilt).
package com.vivo.widget.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class AnimScaleButton extends Button {
    public AnimScaleButton(Context context) {
        super(context);
    }

    public AnimScaleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimScaleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
