// Stand-in for com.torviria.widget.motiontext.helper.ReplaceTextEffectHelper (vendor UI library's animated text
// effects, not served): the text's own drawing stays; the "replace" transition adds nothing on top.
package com.torviria.widget.motiontext.helper;

import android.graphics.Canvas;

public class ReplaceTextEffectHelper {
    public void onDraw(Canvas canvas) {
    }
}
