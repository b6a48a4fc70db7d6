// Stand-in for com.vivo.vivowidget.AnimButton (vendor system UI library, not served): a Button.
package com.vivo.vivowidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class AnimButton extends Button {
    public AnimButton(Context context) {
        super(context);
    }

    public AnimButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
