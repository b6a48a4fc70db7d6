package callout;

import android.content.Context;
import android.view.View;

/**
 * State of the callout (laser pointer) tools shown over a document cast: started with the document
 * session, hidden while the screen is off or a note plays, cleared on configuration changes. The
 * tools view (CalloutToolsView) reads and moves it.
 */
public class CalloutManager {
    private static CalloutManager instance;

    private boolean active;
    private boolean shown;
    private int visibility = View.VISIBLE;
    private int x;
    private int y;

    public static synchronized CalloutManager getInstance(Context context) {
        if (instance == null) {
            instance = new CalloutManager();
        }
        return instance;
    }

    public synchronized void start() {
        active = true;
        shown = true;
        visibility = View.VISIBLE;
    }

    /** Ends the session: the tools are gone until the next start(). */
    public synchronized void stop() {
        active = false;
        shown = false;
    }

    public synchronized void cancel() {
        stop();
    }

    public synchronized void release() {
        stop();
        instance = null;
    }

    public synchronized void hide() {
        shown = false;
    }

    /** Drops what is drawn; the session stays active and refresh() brings the tools back. */
    public synchronized void clear() {
        shown = false;
    }

    public synchronized void refresh() {
        if (active) {
            shown = true;
        }
    }

    public synchronized void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public synchronized void moveTo(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public synchronized boolean isActive() {
        return active;
    }

    public synchronized boolean isEnabled() {
        return active;
    }

    public synchronized boolean isShown() {
        return shown;
    }

    /** Up and not hidden by setVisibility. */
    public synchronized boolean isShowing() {
        return active && shown && visibility == View.VISIBLE;
    }
}
