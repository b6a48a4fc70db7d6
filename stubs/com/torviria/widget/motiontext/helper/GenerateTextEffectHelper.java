// Stand-in for com.torviria.widget.motiontext.helper.GenerateTextEffectHelper (vendor UI library's animated text
// effects, not served): the text's own drawing stays; the per-letter "appear" effect adds nothing on top.
package com.torviria.widget.motiontext.helper;

import android.graphics.Canvas;

public class GenerateTextEffectHelper {
    private int validStart;

    /** Letters from validStart on take part in the effect. */
    public void setPerTextEffectValidStart(int validStart) {
        this.validStart = validStart;
    }

    public void onDraw(Canvas canvas) {
    }
}
