// Stand-in for com.vivo.widget.hover.target.SmoothAnimHelper (the vendor hover-pointer library, not served): the
// target eases toward the cursor.
package com.vivo.widget.hover.target;

import android.view.View;

import com.vivo.widget.hover.base.TargetEventHelper;

public class SmoothAnimHelper extends TargetEventHelper {
    private static final long FOLLOW_DURATION = 100;

    @Override
    protected void translate(View view, float translationX, float translationY) {
        view.animate().translationX(translationX).translationY(translationY).setDuration(FOLLOW_DURATION).start();
    }
}
