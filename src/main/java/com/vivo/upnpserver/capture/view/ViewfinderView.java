/*
 * Paints the scanner overlay around ActivityRouter's framing rectangle on each draw. It dims
 * everything outside the rectangle, draws L-shaped corner marks, draws a middle laser line only
 * while scanning and the laser are both on, and draws the tip text below. The public methods only
 * change these flags or the text and then ask for a redraw.
 */
package com.vivo.upnpserver.capture.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import camera.ActivityRouter;

/**
 * Darkens the camera preview outside the framing square, marks the square's corners, draws the
 * laser line while scanning, and shows the tip text under the square.
 */
public final class ViewfinderView extends View {
    private static final int MASK_COLOR = 0x99000000;
    private static final int CORNER_COLOR = 0xFF42A5F5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String tipText;
    private boolean scanning;
    private boolean laserVisible = true;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTipText(String text) {
        tipText = text;
        invalidate();
    }

    public void resetViewfinder() {
        laserVisible = true;
        invalidate();
    }

    public void startViewfinder() {
        scanning = true;
        invalidate();
    }

    public void hiddenLaserLine() {
        laserVisible = false;
        scanning = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        ActivityRouter router = ActivityRouter.getInstance();
        // With no router, nothing is drawn, not even the mask.
        if (router == null) {
            return;
        }
        Rect frame = router.getFramingRect();
        int width = getWidth();
        int height = getHeight();
        paint.setColor(MASK_COLOR);
        // Four rectangles cover the area outside the frame: the full-width bands above and below
        // it, and the left and right strips at the frame's height.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);
        paint.setColor(CORNER_COLOR);
        // Each corner arm is a tenth of the frame width and 6 pixels thick. A 500-pixel frame gets
        // 50-pixel arms.
        int len = frame.width() / 10;
        int thick = 6;
        canvas.drawRect(frame.left, frame.top, frame.left + len, frame.top + thick, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + len, paint);
        canvas.drawRect(frame.right - len, frame.top, frame.right, frame.top + thick, paint);
        canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + len, paint);
        canvas.drawRect(frame.left, frame.bottom - thick, frame.left + len, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - len, frame.left + thick, frame.bottom, paint);
        canvas.drawRect(frame.right - len, frame.bottom - thick, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - thick, frame.bottom - len, frame.right, frame.bottom, paint);
        // startViewfinder turns scanning on and hiddenLaserLine turns both flags off, so the line
        // needs startViewfinder again after it is hidden. resetViewfinder alone brings back only
        // the laser flag.
        if (scanning && laserVisible) {
            int middle = frame.centerY();
            canvas.drawRect(frame.left + thick, middle - 1, frame.right - thick, middle + 2, paint);
        }
        if (tipText != null) {
            paint.setColor(Color.WHITE);
            paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
            paint.setTextAlign(Paint.Align.CENTER);
            // The text is centred across the view, with its baseline two text heights below the
            // frame's bottom edge.
            canvas.drawText(tipText, width / 2f, frame.bottom + paint.getTextSize() * 2, paint);
        }
    }
}
