package vivo.app.vivocast;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ComponentName;
import android.content.Context;
import android.os.ResultReceiver;

import java.util.List;

/**
 * Stand-in for the vendor cast system service ("vivo_cast_service", not in android-all). This device
 * has no vendor cast framework: it reports SDK version 0 and no vivo display, answers no remote or
 * secure windows, registers no virtual display (0), and keeps the fake power mode that callers set
 * so that later reads see it. Registered observers are never called: no vendor framework is here.
 */
public class VivoCastManager {
    public static final boolean SUPPORT_VIVO_DISPLAY = false;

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

    public void setRequestOrientation(int displayId, int orientation) {
    }

    public void setFilterLayers(int displayId, List<String> layers) {
    }

    public void setPrivacyProtectionL(int displayId, List<String> layers) {
    }

    public ComponentName getForegroundApp(int displayId) {
        return null;
    }

    public boolean moveAppToDisplay(int displayId, int taskId, boolean force, String taskName) {
        return false;
    }

    /** The registered display's id; 0, none, as no vendor framework registers one here. */
    public int registerVirtualDisplayInfo(String packageName, String displayName, int flags) {
        return 0;
    }

    public void registerVivoActivityObserver(IVivoActivityObserver observer) {
    }

    public void unregisterVivoActivityObserver(IVivoActivityObserver observer) {
    }

    public void registerVivoDragEventListener(IVivoDragEventListener listener) {
    }

    public void unregisterVivoDragEventListener(IVivoDragEventListener listener) {
    }

    public void registerVivoSystemEventCallback(IVivoSystemEventCallback callback) {
    }

    public void unregisterVivoSystemEventCallback(IVivoSystemEventCallback callback) {
    }
}
