/*
 * Drives Miracast through the framework DisplayManager's Wi-Fi display calls and turns its
 * WifiDisplayStatus into the app's device list. Scan, connect and disconnect requests go straight
 * to a DisplayManager that is fetched from the application context on every call. A local scanning
 * flag records whether this object started a scan. Status snapshots, read on demand or passed in,
 * become MiracastDevice entries pushed to UpnpDeviceManager, and selectActiveRoute and
 * regulateSelectedDeviceStatus keep that manager's selected device in step with the active
 * display. The static state queries treat a missing DisplayManager or status as not connected.
 */
package app.cast;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.display.WifiDisplay;
import android.hardware.display.WifiDisplayStatus;

import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.utils.Logger2;

import java.util.ArrayList;
import java.util.List;

import app.device.RemoteDevice2;
import app.renderer.MiracastDevice;
import app.upnp.UpnpDeviceManager;

/**
 * Miracast through DisplayManager's Wi-Fi display calls: scan, connect, disconnect, and the found
 * displays handed to UpnpDeviceManager as MiracastDevices (type 4, keyed by display address).
 */
public final class WifiDisplayController {
    private static final String TAG = "WifiDisplayController";
    /**
     * Volatile, so threads that read it without the lock see the instance getInstance published
     * fully built.
     */
    private static volatile WifiDisplayController instance;
    /**
     * True from this object's start call until the next stop or resetState; it does not follow
     * scans started or ended elsewhere.
     */
    private boolean scanning;

    private WifiDisplayController() {
    }

    public static WifiDisplayController getInstance() {
        // The first check skips the lock once the instance exists; the second, inside the lock,
        // stops a thread that waited on the lock from building a second instance.
        if (instance == null) {
            synchronized (WifiDisplayController.class) {
                if (instance == null) {
                    instance = new WifiDisplayController();
                }
            }
        }
        return instance;
    }

    private static DisplayManager displayManager(Context context) {
        return (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
    }

    private static WifiDisplayStatus status(Context context) {
        DisplayManager dm = displayManager(context);
        // Null when no DisplayManager is available; every caller reads null as no status.
        return dm == null ? null : dm.getWifiDisplayStatus();
    }

    private static int activeState(Context context) {
        WifiDisplayStatus status = status(context);
        // With no status the state reads as not connected, so isCasting and isConnected both
        // return false.
        return status == null ? WifiDisplayStatus.DISPLAY_STATE_NOT_CONNECTED : status.getActiveDisplayState();
    }

    /**
     * A display is connected or being connected.
     */
    public static boolean isCasting(Context context) {
        // A display that is still connecting also counts, so any state other than not connected
        // returns true, unlike isConnected.
        return activeState(context) != WifiDisplayStatus.DISPLAY_STATE_NOT_CONNECTED;
    }

    public static boolean isConnected(Context context) {
        return activeState(context) == WifiDisplayStatus.DISPLAY_STATE_CONNECTED;
    }

    public static boolean isMirroring(Context context) {
        return isConnected(context);
    }

    private Context context() {
        return UpnpApplication.getInstance();
    }

    public void startWifiDisplayScan2() {
        Logger2.debug(TAG, "startWifiDisplayScan");
        scanning = true;
        displayManager(context()).startWifiDisplayScan();
    }

    public void stopWifiDisplayScan2() {
        Logger2.debug(TAG, "stopWifiDisplayScan");
        // A scan this object did not start, or one already stopped, is left alone, so repeated
        // stops reach the framework at most once per start.
        if (scanning) {
            scanning = false;
            displayManager(context()).stopWifiDisplayScan();
        }
    }

    public boolean isDisplayScanning() {
        WifiDisplayStatus status = status(context());
        // True if this object started a scan or the framework reports SCAN_STATE_SCANNING, e.g.
        // flag false with framework scanning gives true; a null status falls back to the flag
        // alone.
        return scanning || status != null && status.getScanState() == WifiDisplayStatus.SCAN_STATE_SCANNING;
    }

    public void resetState() {
        // Clears only the local flag; a framework scan that is running keeps running.
        scanning = false;
    }

    public void connectWifiDisplay(String address) {
        Logger2.info(TAG, "connectWifiDisplay " + address);
        // A null address is logged and otherwise ignored.
        if (address != null) {
            displayManager(context()).connectWifiDisplay(address);
        }
    }

    /**
     * A configured device that needs this phone as group owner; the framework's connect decides
     * the group roles.
     */
    public void connectByGo(String address) {
        connectWifiDisplay(address);
    }

    public void disconnectWifiDisplay2() {
        Logger2.info(TAG, "disconnectWifiDisplay");
        displayManager(context()).disconnectWifiDisplay();
    }

    /**
     * Reads the current status once, e.g. when the device list opens.
     */
    public void initWifiDisplays2() {
        WifiDisplayStatus status = status(context());
        // Without a status the device list is left as it was.
        if (status != null) {
            updateWifiDisplayStatus2(status);
        }
    }

    /**
     * The available displays of a WifiDisplayStatus become the Miracast device list.
     */
    public void updateWifiDisplayStatus2(Object status) {
        // Any other object, null included, is ignored and the device list is left unchanged.
        if (!(status instanceof WifiDisplayStatus)) {
            return;
        }
        List<RemoteDevice2> devices = new ArrayList<>();
        for (WifiDisplay display : ((WifiDisplayStatus) status).getDisplays()) {
            // Unavailable displays are left out; if none are available, an empty list is still
            // handed over.
            if (display.isAvailable()) {
                devices.add(toDevice(display));
            }
        }
        UpnpDeviceManager.getInstance().addMiracastDevices(devices);
    }

    private static MiracastDevice toDevice(WifiDisplay display) {
        // The friendly name is used both in the constructor and as the name; the device address
        // becomes the id that isDifferentActiveDevice compares.
        MiracastDevice device = new MiracastDevice(display.getFriendlyDisplayName(), 4);
        device.setDeviceId(display.getDeviceAddress());
        device.setName(display.getFriendlyDisplayName());
        return device;
    }

    /**
     * True when a display is active and it is not the given device.
     */
    public boolean isDifferentActiveDevice(RemoteDevice2 device) {
        WifiDisplayStatus status = status(context());
        // With no active display nothing counts as different, so selectActiveRoute keeps the
        // current selection.
        if (status == null || status.getActiveDisplay() == null) {
            return false;
        }
        // A non-Miracast device, null included, counts as different; a Miracast device matches
        // only when its id equals the active address, e.g. active "A" with id "A" gives false and
        // with id "B" gives true.
        return !(device instanceof MiracastDevice)
                || !status.getActiveDisplay().getDeviceAddress().equals(((MiracastDevice) device).getDeviceId2());
    }

    /**
     * Selects the Miracast device of the active display, so the list shows it connected.
     */
    public void selectActiveRoute() {
        WifiDisplayStatus status = status(context());
        // Only a fully connected display is selected; one that is still connecting leaves the
        // selection alone.
        if (status == null || status.getActiveDisplay() == null
                || status.getActiveDisplayState() != WifiDisplayStatus.DISPLAY_STATE_CONNECTED) {
            return;
        }
        RemoteDevice2 current = UpnpDeviceManager.getInstance().getCurrentDevice();
        if (isDifferentActiveDevice(current)) {
            // The new selection is built anew from the active display by toDevice.
            UpnpDeviceManager.getInstance().setCurrentSelectDevice(toDevice(status.getActiveDisplay()));
        }
    }

    /**
     * A selected Miracast device whose display is no longer connected is dropped.
     */
    public void regulateSelectedDeviceStatus() {
        RemoteDevice2 current = UpnpDeviceManager.getInstance().getCurrentDevice();
        // Because isCasting also counts connecting, a Miracast selection is kept while its display
        // is still connecting; a selection that is not a Miracast device is never touched.
        if (current instanceof MiracastDevice && !isCasting(context())) {
            UpnpDeviceManager.getInstance().setCurrentSelectDevice(null);
        }
    }
}
