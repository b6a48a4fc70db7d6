package vivo.app.vivocast;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ComponentName;
import android.content.Context;
import android.os.ResultReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the vendor cast system service ("vivo_cast_service", not in android-all). This device
 * has no vendor cast framework: it reports SDK version 0 and no vivo display, answers no remote or
 * secure windows, and keeps what callers set (power mode, orientation, layer filters, registered
 * observers) so that later reads see it.
 */
public class VivoCastManager {
    public static final boolean SUPPORT_VIVO_DISPLAY = false;

    private final List<IVivoActivityObserver> activityObservers = new ArrayList<>();
    private final List<IVivoDragEventListener> dragListeners = new ArrayList<>();
    private final List<IVivoSystemEventCallback> systemCallbacks = new ArrayList<>();
    private final Map<Integer, Integer> orientations = new HashMap<>();
    private final Map<Integer, List<String>> filteredLayers = new HashMap<>();
    private final Map<String, Integer> virtualDisplays = new HashMap<>();
    private boolean fakePowerMode;

    public VivoCastManager(Context context) {
    }

    public int getSDKVersion() {
        return 0;
    }

    public boolean isFeatureSupport(String featureName) {
        return false;
    }

    public void commitInputText(String text, int newCursorPosition) {
    }

    public void setComposingText(String text, int newCursorPosition) {
    }

    public void deleteSurroundingText(int beforeLength, int afterLength) {
    }

    public boolean hideSoftInputFromCast(int flags, ResultReceiver resultReceiver) {
        return false;
    }

    public void dispatchDragEvent(int eventId, int x, int y, ClipDescription description, ClipData clipData,
            String extra) {
    }

    public String getRemoteWindowAtPoint(int x, int y) {
        return null;
    }

    public boolean isPasswordWindow(int windowId) {
        return false;
    }

    public boolean isSecureWindow(int windowId) {
        return false;
    }

    public synchronized boolean isFakePowerMode() {
        return fakePowerMode;
    }

    public synchronized void setFakePowerMode(boolean isFakePowerMode, String topAppName) {
        fakePowerMode = isFakePowerMode;
    }

    public void setFreezingScreen(boolean enable, int x, int y) {
    }

    public void removeAllTask(int taskId, boolean isResetFocus) {
    }

    public synchronized void setRequestOrientation(int displayId, int orientation) {
        orientations.put(displayId, orientation);
    }

    public synchronized void setFilterLayers(int displayId, List<String> layers) {
        filteredLayers.put(displayId, new ArrayList<>(layers));
    }

    public void setPrivacyProtectionL(int displayId, List<String> layers) {
        setFilterLayers(displayId, layers);
    }

    public ComponentName getForegroundApp(int displayId) {
        return null;
    }

    public boolean moveAppToDisplay(int displayId, int taskId, boolean force, String taskName) {
        return false;
    }

    /** Returns the number of virtual displays registered for the package so far. */
    public synchronized int registerVirtualDisplayInfo(String packageName, String displayName, int flags) {
        Integer count = virtualDisplays.get(packageName);
        int next = count == null ? 1 : count + 1;
        virtualDisplays.put(packageName, next);
        return next;
    }

    public synchronized void registerVivoActivityObserver(IVivoActivityObserver observer) {
        if (observer != null && !activityObservers.contains(observer)) {
            activityObservers.add(observer);
        }
    }

    public synchronized void unregisterVivoActivityObserver(IVivoActivityObserver observer) {
        activityObservers.remove(observer);
    }

    public synchronized void registerVivoDragEventListener(IVivoDragEventListener listener) {
        if (listener != null && !dragListeners.contains(listener)) {
            dragListeners.add(listener);
        }
    }

    public synchronized void unregisterVivoDragEventListener(IVivoDragEventListener listener) {
        dragListeners.remove(listener);
    }

    public synchronized void registerVivoSystemEventCallback(IVivoSystemEventCallback callback) {
        if (callback != null && !systemCallbacks.contains(callback)) {
            systemCallbacks.add(callback);
        }
    }

    public synchronized void unregisterVivoSystemEventCallback(IVivoSystemEventCallback callback) {
        systemCallbacks.remove(callback);
    }
}
