// Stand-in for com.vivo.widget.hover.view.RadialRoundRectView (the vendor hover-pointer library, not served): the
// round light kept inside the target's rounded rect.
package com.vivo.widget.hover.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;

public class RadialRoundRectView extends RadialView {
    private final Path mClip = new Path();

    public RadialRoundRectView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float corner = Math.min(getWidth(), getHeight()) / 4f;
        mClip.reset();
        mClip.addRoundRect(0, 0, getWidth(), getHeight(), corner, corner, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
