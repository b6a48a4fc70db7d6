package base;

import android.content.Context;
import android.graphics.Canvas;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of the light effects drawn on a view's canvas: each has its own id, draws itself in
 * onDraw, hears its size in onSizeChanged, and asks its view to draw again through the redraw
 * action that its binder sets.
 */
public class BaseEffect {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    protected final Context context;
    private final int id = NEXT_ID.incrementAndGet();
    private Runnable redrawAction;

    public BaseEffect(Context context) {
        this.context = context;
    }

    public int getId() {
        return id;
    }

    public void setRedrawAction(Runnable redrawAction) {
        this.redrawAction = redrawAction;
    }

    /** Asks the bound view to draw the effect again. */
    protected void redraw() {
        if (redrawAction != null) {
            redrawAction.run();
        }
    }

    /** Draws the effect; the base effect draws nothing. */
    public void onDraw(Canvas canvas) {
    }

    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
    }

    /** The settings that an effect's shader parameters carry with them. */
    public static class Config {
    }
}
