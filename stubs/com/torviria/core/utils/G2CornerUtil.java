// Stand-in for com.torviria.core.utils.G2CornerUtil (vendor UI library, not served): rounded corners for views, outlines and canvas drawing
// (plain round rects where the library draws its smoother curve).
package com.torviria.core.utils;

import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewOutlineProvider;

public class G2CornerUtil {
    /** Clips the view to a rounded rect of this radius. */
    public static void setViewOutLineG2RoundRect(View view, float radius) {
        if (view == null) {
            return;
        }
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }

    public static void setOutLineG2RoundRect(Outline outline, int left, int top, int right, int bottom, float radius,
                                             View view) {
        outline.setRoundRect(left, top, right, bottom, radius);
    }

    public static void canvasDrawG2RoundRect(Canvas canvas, float left, float top, float right, float bottom,
                                             float rx, float ry, Paint paint) {
        canvas.drawRoundRect(left, top, right, bottom, rx, ry, paint);
    }
}
