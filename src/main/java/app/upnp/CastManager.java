package app.upnp;

import android.os.Handler;
import android.os.Looper;

import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.device.RemoteDevice2;
import browse.DeviceOperation;
import callback.CastStateCallback;
import browse.DeviceSearchListener;
import browse.device.DlnaDeviceOperation;
import browse.device.MiracastDeviceOperation;
import browse.device.ProprietaryCastDeviceOperation;
import browse.device.ZenlerenDeviceOperation;
import upnp.CastModeManager;

/**
 * Runs device searches for all cast protocols. A search names its protocols by flag bits (1 DLNA,
 * 2 LeLink, 4 Miracast, 8 vivo cast); each protocol's DeviceOperation browses while an observer
 * that asked for it is active. Found devices go to UpnpDeviceManager.
 */
public final class CastManager implements CastStateCallback {
    private static final String TAG = "CastManager";
    private static volatile CastManager instance;

    private final List<DeviceOperation> operations = new ArrayList<>();
    private final List<DeviceObserver> observers = new CopyOnWriteArrayList<>();
    private volatile boolean searching;
    // Set around a search that must restart browsing even where it already runs.
    private volatile boolean forceSearch;
    private int status;
    private int castType;
    private int locationMode;
    private int locationStatus;

    private CastManager() {
        Handler handler = new Handler(Looper.getMainLooper());
        operations.add(new DlnaDeviceOperation(handler));
        operations.add(new ZenlerenDeviceOperation(handler));
        operations.add(new MiracastDeviceOperation(handler));
        // The pad/PC scan needs the cast module, which UpnpApplication sets up only where pad/PC
        // casting is supported.
        if (CommonUtils.isSupportPadConnect()) {
            operations.add(new ProprietaryCastDeviceOperation(handler));
        }
    }

    public static CastManager getInstance() {
        if (instance == null) {
            synchronized (CastManager.class) {
                if (instance == null) {
                    instance = new CastManager();
                }
            }
        }
        return instance;
    }

    /**
     * Registers the listener for the flagged protocols (replacing its earlier search) and starts
     * their browsing; force restarts a search that is already running.
     */
    public void startSearch(boolean force, int flag, DeviceSearchListener listener) {
        Logger2.debug(TAG, "startSearch flag " + flag + " force " + force);
        removeListener(listener);
        DeviceObserver observer = new DeviceObserver(flag, listener);
        observers.add(observer);
        searching = true;
        for (DeviceOperation operation : operations) {
            if ((flag & operation.getFlags()) == operation.getFlags()) {
                operation.replaceObserver(observer);
                if (force || forceSearch) {
                    operation.forceStartBrowser();
                }
            }
        }
        if (listener != null) {
            listener.onScanStateChanged(1);
        }
    }

    /**
     * The listener's protocols stop browsing unless another active observer still wants them.
     */
    public void stopSearch(DeviceSearchListener listener) {
        Logger2.debug(TAG, "stopSearch");
        removeListener(listener);
        for (DeviceOperation operation : operations) {
            operation.removeObserverAndStop(listener);
        }
        searching = !observers.isEmpty();
        if (listener != null) {
            listener.onScanStateChanged(0);
        }
    }

    public void removeListener(DeviceSearchListener listener) {
        for (DeviceObserver observer : observers) {
            if (observer.getObserver() == listener) {
                observer.setActive(false);
                observers.remove(observer);
            }
        }
    }

    /**
     * Stops browsing of every protocol whose observers are gone; flag 31 means all protocols.
     */
    public void stopSearch() {
        for (DeviceObserver observer : observers) {
            stopSearch(observer.getObserver());
        }
        for (DeviceOperation operation : operations) {
            operation.stopBrowser();
        }
        searching = false;
    }

    /**
     * Browsing restarts where an observer is active, e.g. after the list was cleared.
     */
    public void refresh() {
        for (DeviceOperation operation : operations) {
            operation.restartIfObserved();
        }
    }

    public void onWifiOn() {
        for (DeviceOperation operation : operations) {
            operation.startBrowserOnWifiOpen();
        }
    }

    @Override
    public void onNetStateChanged(boolean connected) {
        for (DeviceOperation operation : operations) {
            operation.autoUpdateSearchByNetChange(connected);
        }
    }

    /**
     * Clears the found devices of the flagged protocols and browses them again.
     */
    public void clearDevices(int flag) {
        UpnpDeviceManager manager = UpnpDeviceManager.getInstance();
        if ((flag & 1) != 0) {
            manager.clearDlnaDevice();
        }
        if ((flag & 2) != 0) {
            manager.clearZenlerenDevice();
        }
        if ((flag & 8) != 0) {
            manager.clearVivoCastDevice();
        }
        for (DeviceOperation operation : operations) {
            if ((flag & operation.getFlags()) == operation.getFlags()) {
                operation.forceStopBrowser();
                operation.startIfFlag(flag);
            }
        }
    }

    /**
     * A screen in front again: the flagged protocols browse on where an observer is active.
     */
    public void registerReceiver(int flag) {
        for (DeviceOperation operation : operations) {
            operation.startIfFlag(flag);
        }
    }

    /**
     * A screen gone to the back: the flagged protocols pause browsing.
     */
    public void unregisterReceiver(int flag) {
        for (DeviceOperation operation : operations) {
            operation.pauseOnFlag(flag);
        }
    }

    /**
     * Ends the cast to the current device (e.g. the up-slide mirror switch was turned off).
     */
    public void disconnectCast() {
        RemoteDevice2 device = UpnpDeviceManager.getInstance().getCurrentDevice();
        if (device != null) {
            device.disconnect();
        }
    }

    /**
     * Connects again to the device being selected (after a failed Miracast connect was confirmed).
     */
    public void retryConnect() {
        RemoteDevice2 device = UpnpDeviceManager.getInstance().getSelectingDevice();
        if (device != null) {
            device.onDisconnected(device.getType());
        }
    }

    public void setForceSearch(boolean forceSearch) {
        this.forceSearch = forceSearch;
    }

    /**
     * Browsing of the flagged protocols starts now, observed or not.
     */
    public void startDeviceType(int flag) {
        for (DeviceOperation operation : operations) {
            operation.startOnFlag(flag);
        }
    }

    public boolean isOpen() {
        return searching;
    }

    public void setSearching(boolean searching) {
        this.searching = searching;
    }

    public void updateStatus(int status) {
        Logger2.debug(TAG, "updateStatus " + status);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setCastType(int castType) {
        this.castType = castType;
    }

    public int getCastType() {
        return castType;
    }

    /**
     * The cast about to start goes by the flagged protocols (3 DLNA and LeLink for a scanned LeLink
     * code, 4 Miracast for a TCL code): they browse now, so that its device can be found. The mode
     * is kept in CastModeManager.
     */
    public void setCastMode(int castMode) {
        CastModeManager.getInstance().setCastMode(castMode);
        startDeviceType(castMode);
    }

    /**
     * Goes back to no mode only when the given mode is the current one.
     */
    public void resetCastMode(int castMode) {
        if (getCastMode() == castMode) {
            CastModeManager.getInstance().resetCastMode();
        }
    }

    public int getCastMode() {
        return CastModeManager.getInstance().getCastMode();
    }

    public void setLocationMode(int locationMode) {
        this.locationMode = locationMode;
    }

    public void setLocationStatus(int locationStatus) {
        this.locationStatus = locationStatus;
    }
}
