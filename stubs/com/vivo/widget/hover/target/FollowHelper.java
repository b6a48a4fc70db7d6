// Stand-in for com.vivo.widget.hover.target.FollowHelper (the vendor hover-pointer library, not served): the target
// follows the cursor at once.
package com.vivo.widget.hover.target;

import android.view.View;

import com.vivo.widget.hover.base.TargetEventHelper;

public class FollowHelper extends TargetEventHelper {
    @Override
    protected void translate(View view, float translationX, float translationY) {
        view.setTranslationX(translationX);
        view.setTranslationY(translationY);
    }
}
