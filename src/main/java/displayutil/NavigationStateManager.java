/*
 * Holds shared navigation state: whether a navigation bar exists, probed once at construction
 * through NavigationBarChecker, the current navigation mode number, and a landscape flag. The
 * setters store a value and notify the registered listeners only when it differs from the current
 * one. DisplayInfo2 reads the mode and availability to size the bar.
 */
package displayutil;

import android.content.Context;

import com.vivo.upnpserver.utils.Logger2;

import java.util.ArrayList;
import java.util.List;

public class NavigationStateManager {

    private static NavigationStateManager instance;
    /**
     * addListener rejects duplicates, so each listener is notified once per change.
     */
    private List<StateChangeListener> listeners = new ArrayList<>();

    private boolean navBarAvailable;
    private int navMode;
    private boolean landscapeAlwaysRight = false;
    /**
     * Copies availability at construction, and no shown method changes it afterwards.
     */
    private boolean navBarVisibleOnInit;

    private NavigationStateManager(Context context) {
        navBarAvailable = NavigationBarChecker.hasNavigationBar2(context);
        // Starts in mode 0, which isNavModeNormal treats as normal.
        navMode = 0;
        navBarVisibleOnInit = navBarAvailable;
    }

    public static NavigationStateManager getInstance(Context context) {
        if (instance == null) {
            synchronized (NavigationStateManager.class) {
                if (instance == null) {
                    instance = new NavigationStateManager(context);
                }
            }
        }
        return instance;
    }

    public void addListener(StateChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * True only when a bar is available and the mode is either normal with the bar visible at
     * init, or gesture; any other mode value, such as 1, gives false.
     */
    public boolean shouldShowNavBar() {
        boolean modeNormalWithNavBarVisible = isNavModeNormal() && navBarVisibleOnInit;
        boolean navModeGesture = isNavModeGesture();
        final boolean ret = (navBarAvailable && (modeNormalWithNavBarVisible || navModeGesture));
        return ret;
    }

    public boolean isLandscapeAlwaysRight() {
        return this.landscapeAlwaysRight;
    }

    public boolean isNavModeNormal() {
        return navMode == 0; // 三键导航
    }

    public boolean isNavBarAvailable() {
        return navBarAvailable;
    }

    public boolean isNavModeGesture() {
        return navMode == 3; // 全面屏导航
    }

    public void removeListener(StateChangeListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public void setLandscapeAlwaysRight(boolean landscapeAlwaysRight) {
        Logger2.i("StateUtils", "setLandscapeAlwaysRight >> landscapeAlwaysRight = " + landscapeAlwaysRight);
        if (this.landscapeAlwaysRight == landscapeAlwaysRight) {
            return;
        }
        this.landscapeAlwaysRight = landscapeAlwaysRight;
        // Listeners are called in registration order on the calling thread, and null entries are
        // skipped.
        for (StateChangeListener listener : listeners) {
            if (listener != null) {
                listener.onStateChanged();
            }
        }
    }

    /**
     * Any int is stored; only 0 and 3 have meaning to the mode checks.
     */
    public void setNavigationMode(int mode) {
        Logger2.i("StateUtils", "setNavigationMode >> navMode = " + mode);
        if (this.navMode != mode) {
            this.navMode = mode;
            for (StateChangeListener listener : listeners) {
                if (listener != null) {
                    listener.onStateChanged();
                }
            }
        }
    }


    /**
     * The callback carries no data, so listeners read the new state back through the getters.
     */
    public interface StateChangeListener {
        void onStateChanged();
    }
}
