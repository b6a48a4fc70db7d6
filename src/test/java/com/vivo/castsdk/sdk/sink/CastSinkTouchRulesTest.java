package com.vivo.castsdk.sdk.sink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.vivo.castsdk.sdk.common.gson.Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The sink's rules for touches near and outside the mirrored frame: a gesture that starts more
 * than 50 px outside is never sent (up to its end), one that starts in the 50 px band around the
 * frame is pulled onto the frame's edge and, if it also ends in the band, ends as a cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class CastSinkTouchRulesTest {
    private static final Size FRAME = new Size(1080, 2340);

    private final CastSink sink = CastSink.getInstance();

    private CastSink.PointerBean touch(MotionEvent event) {
        return sink.getPointerCoordsArray(event, FRAME, FRAME, 0, 0);
    }

    private static MotionEvent event(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    @Test
    public void gestureStartingFarOutsideIsDroppedUntilItEnds() {
        assertTrue(touch(event(MotionEvent.ACTION_DOWN, -80, 100)).isStopTouchEvent);
        assertTrue(touch(event(MotionEvent.ACTION_MOVE, 500, 100)).isStopTouchEvent);
        assertTrue(touch(event(MotionEvent.ACTION_UP, 500, 100)).isStopTouchEvent);

        CastSink.PointerBean next = touch(event(MotionEvent.ACTION_DOWN, 500, 100));
        assertFalse(next.isStopTouchEvent);
        assertEquals(500f, next.pointerCoordsArray[0].x, 0.01f);
        touch(event(MotionEvent.ACTION_UP, 500, 100));
    }

    @Test
    public void gestureStartingInTheEdgeBandIsPulledOnTheFrameAndEndsAsCancel() {
        CastSink.PointerBean down = touch(event(MotionEvent.ACTION_DOWN, 1100, 2350));
        assertFalse(down.isStopTouchEvent);
        assertEquals(1079f, down.pointerCoordsArray[0].x, 0.01f);
        assertEquals(2339f, down.pointerCoordsArray[0].y, 0.01f);

        MotionEvent up = event(MotionEvent.ACTION_UP, 1090, 2345);
        assertFalse(touch(up).isStopTouchEvent);
        assertEquals(MotionEvent.ACTION_CANCEL, up.getAction());

        // The band flag ends with that gesture: a later up in the band stays an up.
        touch(event(MotionEvent.ACTION_DOWN, 500, 500));
        MotionEvent laterUp = event(MotionEvent.ACTION_UP, 1090, 500);
        touch(laterUp);
        assertEquals(MotionEvent.ACTION_UP, laterUp.getAction());
    }
}
