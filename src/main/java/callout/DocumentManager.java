package callout;

import android.content.Context;
import android.view.View;

/**
 * State of the pen (drawing) tools over a document cast: the session, pen mode, whether the pen
 * draws and its colour. The strokes themselves live in the drawing surface, which the tree lacks,
 * so undo and redo have nothing to act on here.
 */
public class DocumentManager {
    private static DocumentManager instance;

    private boolean active;
    private boolean penMode;
    private boolean penEnabled;
    private int penColor;
    private int visibility = View.VISIBLE;

    public static synchronized DocumentManager getInstance(Context context) {
        if (instance == null) {
            instance = new DocumentManager();
        }
        return instance;
    }

    public synchronized void start() {
        active = true;
        visibility = View.VISIBLE;
    }

    public synchronized void stop() {
        exit();
        active = false;
    }

    public synchronized void cancel() {
        stop();
    }

    public synchronized void release() {
        stop();
        instance = null;
    }

    /** Enters pen mode on a clean page. */
    public synchronized void prepare() {
        penMode = true;
    }

    /** Leaves pen mode; what was drawn goes with it. */
    public synchronized void exit() {
        penMode = false;
        penEnabled = false;
    }

    public synchronized void refresh() {
        if (active) {
            visibility = View.VISIBLE;
        }
    }

    public synchronized void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public synchronized void setPenEnabled(boolean enabled) {
        penEnabled = enabled;
    }

    public synchronized void setPenColor(int color) {
        penColor = color;
    }

    public void undo() {
    }

    public void redo() {
    }

    public synchronized boolean isActive() {
        return active;
    }

    public synchronized boolean isPenMode() {
        return penMode;
    }

    public synchronized boolean isShowing() {
        return active && visibility == View.VISIBLE;
    }
}
