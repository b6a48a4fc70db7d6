// Stand-in for com.vivo.widget.hover.view.RadialView (the vendor hover-pointer library, not served): a round light at
// the cursor (setAxis), drawn over the target it lies on.
package com.vivo.widget.hover.view;

import android.content.Context;
import android.graphics.Canvas;

import com.vivo.widget.hover.base.AbsHoverView;

public class RadialView extends AbsHoverView {
    public RadialView(Context context) {
        super(context);
    }

    /** The view starts where its target stands. */
    public void initTranslation(float translationX, float translationY) {
        setTranslationX(translationX);
        setTranslationY(translationY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int radius = mRadius > 0 ? mRadius : Math.min(getWidth(), getHeight()) / 2;
        canvas.drawCircle(mAxisX, mAxisY, radius, fill());
    }
}
