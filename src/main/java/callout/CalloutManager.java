package callout;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.vivo.upnpserver.R;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.Logger2;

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
    private final Context context;
    /** The inflated tools window (a view.callout.CalloutToolsView), null while off screen. */
    private View toolsView;

    private CalloutManager(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public static synchronized CalloutManager getInstance(Context context) {
        if (instance == null) {
            instance = new CalloutManager(context);
        }
        return instance;
    }

    /** Puts the tools window on screen at the last position (called on the main thread). */
    private void addToolsWindow() {
        if (toolsView != null || context == null) {
            return;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = x;
        params.y = y;
        params.setTitle("CalloutToolsView");
        try {
            View view = LayoutInflater.from(context).inflate(R.layout.callout_tools_view, null);
            view.setVisibility(visibility);
            windowManager().addView(view, params);
            toolsView = view;
        } catch (RuntimeException e) {
            Logger2.error("CalloutManager", "show callout tools failed: " + e);
        }
    }

    private void removeToolsWindow() {
        if (toolsView != null) {
            try {
                windowManager().removeView(toolsView);
            } catch (RuntimeException e) {
                Logger2.error("CalloutManager", "remove callout tools failed: " + e);
            }
            toolsView = null;
        }
    }

    private WindowManager windowManager() {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public synchronized void start() {
        active = true;
        shown = true;
        visibility = View.VISIBLE;
        addToolsWindow();
    }

    /** Ends the session: the tools are gone until the next start(). */
    public synchronized void stop() {
        active = false;
        shown = false;
        removeToolsWindow();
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
        removeToolsWindow();
    }

    /** Drops what is drawn; the session stays active and refresh() brings the tools back. */
    public synchronized void clear() {
        shown = false;
        removeToolsWindow();
    }

    public synchronized void refresh() {
        if (active) {
            shown = true;
            // Back with the screen on (after a lock), the tools show, as at start().
            visibility = CommonUtils.isScreenInteractive(context) ? View.VISIBLE : visibility;
            addToolsWindow();
        }
    }

    public synchronized void setVisibility(int visibility) {
        this.visibility = visibility;
        if (toolsView != null) {
            // As CalloutToolsView.setToolsViewVisible: showing undoes a fade-out's alpha.
            if (visibility == View.VISIBLE) {
                toolsView.setAlpha(1.0f);
            }
            toolsView.setVisibility(visibility);
        }
    }

    public synchronized void moveTo(int x, int y) {
        this.x = x;
        this.y = y;
        if (toolsView != null && toolsView.getLayoutParams() instanceof WindowManager.LayoutParams) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) toolsView.getLayoutParams();
            params.x = x;
            params.y = y;
            windowManager().updateViewLayout(toolsView, params);
        }
    }

    /** The tools are up: a session not cleared or hidden (closing the tools lets Annotate start them again). */
    public synchronized boolean isActive() {
        return active && shown;
    }

    public synchronized boolean isEnabled() {
        return active;
    }

    public synchronized boolean isShown() {
        return shown;
    }

    /** The tools are up, whether or not setVisibility hides them (the screen is off). */
    public synchronized boolean isShowing() {
        return isActive();
    }
}
