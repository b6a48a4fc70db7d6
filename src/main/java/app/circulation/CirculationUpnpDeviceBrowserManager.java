/*
 * Collects the phone's current cast target, or the first connected car, together with unready DLNA
 * devices, and pushes them as UpnpCirculationDeviceInfo lists to remote BrowserListListener
 * callbacks. startBrowser broadcasts the current device at once and then, unless a car proxy is
 * ready, posts a device search to the main thread; stopBrowser removes the search listener again.
 * Each broadcast first resolves a casting package: a non-empty package sends an empty list with
 * casting state 1, otherwise the built list goes out with state 0. Both broadcast methods take one
 * static lock, so they run one at a time.
 */
package app.circulation;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.provider.Settings;
import android.text.TextUtils;

import com.vivo.castmodule.interfaces.impl.CastSinkManagerImpl;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.circulation.BrowserListListener;
import com.vivo.upnpserver.circulation.UpnpCirculationDeviceInfo;
import com.vivo.upnpserver.utils.UpnpUtils;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.MirroringUtils;

import car.cast.CarCastDevice;

import app.renderer.DlnaDevice;
import app.renderer.ZenlerenDevice;
import app.renderer.VivoCastDevice;
import app.presentation.BackgroundCastUtil;
import app.upnp.UpnpDeviceManager;
import app.upnp.CastManager;
import app.upnp.devices.UpnpDeviceUtils;
import app.cast.WifiDisplayController;
import app.device.RemoteDevice2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import search.DeviceSearchListener;

public final class CirculationUpnpDeviceBrowserManager {

    private static final String TAG = "CirculationUpnpDeviceBrowserManager";

    /**
     * Bound to the main looper in the constructor, so startDiscovery always runs on the main
     * thread.
     */
    private Handler handler;
    private List<RemoteDevice2> devices;
    /**
     * Static, yet replaced through the instance method setBrowserListeners;
     * broadcastConnectedDevice reads whatever list was set last.
     */
    private static RemoteCallbackList<BrowserListListener> browserListeners
            = new RemoteCallbackList<>();
    /**
     * Serializes the beginBroadcast/finishBroadcast pairs, since a RemoteCallbackList allows only
     * one broadcast at a time and throws if a second begins first.
     */
    private static Lock lock = new ReentrantLock();

    /**
     * Passed to CastManager.startSearch and removed in stopBrowser, so the same instance must be
     * used for both calls.
     */
    private DeviceSearchListener browseListener = (i) -> {
    };

    /**
     * Takes only the first connected car; a null list, an empty list or a null first entry yields
     * null. Both type codes are 9 for a car.
     */
    private static UpnpCirculationDeviceInfo getCarDeviceInfo() {
        List<CarCastDevice> carConnectedDevices = UpnpApplication.getInstance().getCarProxyInstance().getConnectedDevices();
        if (carConnectedDevices != null && !carConnectedDevices.isEmpty() && carConnectedDevices.get(0) != null) {
            return new UpnpCirculationDeviceInfo(carConnectedDevices.get(0).carName,
                    carConnectedDevices.get(0).carId, 9, 9, true,
                    UpnpDeviceUtils.getCarRecording2());
        }
        return null;
    }

    /**
     * With the car proxy ready, a missing car device yields null and remoteDevice is ignored.
     * Otherwise, after the background check, a device outside types 0, 1 and 2 keeps deviceType 0,
     * unless it is a ZenlerenDevice without a UPnP device. castDevice becomes 3 only for
     * VivoCastDevice.
     */
    private static UpnpCirculationDeviceInfo getConnectedDeviceInfo(RemoteDevice2 remoteDevice) {
        if (UpnpApplication.getInstance().isCarProxyReady()) {
            UpnpCirculationDeviceInfo info = getCarDeviceInfo();
            if (info != null) {
                return info;
            }
        } else {
            Logger2.c(TAG, "car not linked.return normal upnp device");
            if (remoteDevice != null) {
                int castDevice = 2;
                int deviceType = 0;
                // A non-null background cast package overrides every device check, so even a
                // VivoCastDevice reports deviceType 8 (while castDevice is still 3).
                String castPackage = BackgroundCastUtil.getCastPackage();
                if (castPackage != null) {
                    Logger2.c(TAG, "current is background");
                    deviceType = 8;
                } else if (remoteDevice instanceof ZenlerenDevice && ((ZenlerenDevice) remoteDevice).getUpnpDevice() == null) {
                    Logger2.i(TAG, "current is miracast");
                    deviceType = 2;
                } else if (remoteDevice.getType() == 0) {
                    Logger2.c(TAG, "current is dlna");
                    deviceType = 0;
                } else if (remoteDevice.getType() == 2 || remoteDevice.getType() == 1) {
                    Logger2.i(TAG, "current is miracast");
                    deviceType = 2;
                }
                if (remoteDevice instanceof VivoCastDevice) {
                    castDevice = 3;
                }
                return new UpnpCirculationDeviceInfo(remoteDevice.getUuid(),
                        remoteDevice.getDeviceId3(), castDevice, deviceType, true, isRemoteRecordingActive());
            }
        }
        return null;
    }

    private static class InstanceHolder {
        private static final CirculationUpnpDeviceBrowserManager sInstance = new CirculationUpnpDeviceBrowserManager();

        static CirculationUpnpDeviceBrowserManager getInstance() {
            return sInstance;
        }
    }

    public static CirculationUpnpDeviceBrowserManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * True when remote recording is playing or the volume channel reads 0; either condition alone
     * is enough.
     */
    private static boolean isRemoteRecordingActive() {
        return CastSinkManagerImpl.getInstance().isRemoteRecordingPlaying()
                || UpnpUtils.getVolumeChannel(UpnpApplication.getInstance().getApplicationContext()) == 0;
    }

    private CirculationUpnpDeviceBrowserManager() {
        handler = new Handler(Looper.getMainLooper());
        devices = new ArrayList<>();
    }

    /**
     * The class check comes second, so isReady is called on every device, not only on DLNA ones.
     */
    private static boolean isUnconnectedDlnaDevice(RemoteDevice2 remoteDevice) {
        return !remoteDevice.isReady() && remoteDevice instanceof DlnaDevice;
    }

    /**
     * Precondition: remoteDevice must be a DlnaDevice, or the cast throws ClassCastException. The
     * shared set is both read and written, so for two devices with the same getDeviceId3 only the
     * first in stream order is emitted. Inside broadcastBrowseResult the ready flag passed on is
     * always false, because the filter admits only unready devices.
     */
    private static UpnpCirculationDeviceInfo toUnconnectedDeviceInfo(Set<String> currentConnectDevices, RemoteDevice2 remoteDevice) {
        final DlnaDevice dlnaDevice = (DlnaDevice) remoteDevice;
        if (!currentConnectDevices.contains(dlnaDevice.getDeviceId3())) {
            currentConnectDevices.add(dlnaDevice.getDeviceId3());
            return new UpnpCirculationDeviceInfo(dlnaDevice.getUuid(),
                    dlnaDevice.getDeviceId3(),
                    2, dlnaDevice.getType(), dlnaDevice.isReady(), false);
        } else {
            return null;
        }
    }

    private void startDiscovery() {
        // The steps run in this order: the list is pruned to the selected device and the Wi-Fi
        // display scan is stopped before the search begins. The searching flag is true only for
        // the duration of the startSearch call.
        UpnpDeviceManager.getInstance().clearDevicesOutOfSelected();
        WifiDisplayController.getInstance().stopWifiDisplayScan2();
        CastManager.getInstance().setSearching(true);
        CastManager.getInstance().startSearch(true, 1, browseListener);
        CastManager.getInstance().setSearching(false);
    }

    /**
     * broadcast 当前搜索到的DLNA设备
     */
    public static void broadcastBrowseResult(RemoteCallbackList<BrowserListListener> browserListeners) {
        // The listeners parameter shadows the static field, so callers pick which callback list
        // receives the result.
        String castPackageName = CirculationUpnpDeviceBrowserManager.resolveCastingPackage(MirroringUtils.getCastingThirdPartyAppName());
        int castingState;
        List<UpnpCirculationDeviceInfo> list = new ArrayList<>();
        if (TextUtils.isEmpty(castPackageName)) {
            final Set<String> currentConnectDevices = new HashSet<>();
            // With a car proxy ready, only the car entry is sent and no DLNA devices are listed,
            // even when the car list is empty.
            if (UpnpApplication.getInstance().isCarProxyReady()) {
                UpnpCirculationDeviceInfo info = CirculationUpnpDeviceBrowserManager.getCarDeviceInfo();
                if (info != null) {
                    list.add(info);
                }
            } else {
                UpnpCirculationDeviceInfo info = getConnectedDeviceInfo(UpnpDeviceManager.getInstance().getCurrentDevice());
                if (info != null) {
                    list.add(info);
                    // Seeds the dedup set with the connected entry's name, so a listed DLNA device
                    // whose getDeviceId3 equals that name is left out.
                    currentConnectDevices.add(info.getName());
                }
                // Flag 7 is passed through to UpnpDeviceManager unchanged; only unready DlnaDevice
                // entries of that result survive the filter.
                List<RemoteDevice2> remoteDevices = UpnpDeviceManager.getInstance().getDeviceListByFlag(7);
                list.addAll(
                        remoteDevices.stream().filter(CirculationUpnpDeviceBrowserManager::isUnconnectedDlnaDevice)
                                .map((remoteDevice) -> toUnconnectedDeviceInfo(currentConnectDevices, remoteDevice))
                                .filter(Objects::nonNull)
                                .collect(Collectors.toList())
                );
            }
            castingState = 0;
        } else {
            Logger2.i(TAG, "castingPackageName:" + castPackageName);
            // While casting, the list stays empty and listeners receive only the state and the
            // package name.
            castingState = 1;
        }
        Logger2.i(TAG, "return total UnConnected DLNA Device Size:" + list.size());
        lock.lock();
        int totalLen = browserListeners.beginBroadcast();
        try {
            // The catch sits outside the loop, so an exception from one listener skips all
            // remaining listeners for this broadcast.
            for (int i = 0; i < totalLen; i++) {
                BrowserListListener broadcastItem = browserListeners.getBroadcastItem(i);
                if (broadcastItem != null) {
                    Logger2.c(TAG, "listener onBrowser");
                    broadcastItem.onBrowseResult(list, castingState, castPackageName);
                } else {
                    Logger2.s(TAG, "listener null ");
                }
            }
        } catch (Exception e) {
            Logger2.f(TAG, "onBrowser with error: " + e.toString(), e);
        } finally {
            // finishBroadcast must run even after an exception, or the next beginBroadcast on this
            // list would fail; the lock is released only after it.
            browserListeners.finishBroadcast();
            lock.unlock();
        }
    }

    /**
     * Assigns the static field through an instance reference, so the new list is shared by every
     * caller of this class.
     */
    public void setBrowserListeners(RemoteCallbackList<BrowserListListener> browserListeners) {
        this.browserListeners = browserListeners;
    }

    private static String resolveCastingPackage(String castPackageName) {
        String musicSource = Settings.Secure.getString(UpnpApplication.getInstance().getContentResolver(),
                "MusicWidgetMix_MusicSource");
        // When the secure setting holds that one package name, an empty string is returned, and
        // callers then treat the phone as not casting and build the device list.
        if (!TextUtils.isEmpty(musicSource) && "com.qiyi.video".equals(musicSource)) {
            Logger2.i(TAG, "musicSource not null : " + musicSource);
            return "";
        }
        return castPackageName;
    }

    private void broadcastConnectedDevice() {
        String castPackageName = resolveCastingPackage(MirroringUtils.getCastingThirdPartyAppName());
        int castingState;
        List<UpnpCirculationDeviceInfo> list = new ArrayList<>();
        // Unlike broadcastBrowseResult, no DLNA devices are added; the list holds at most one
        // entry, the car or the current device from getConnectedDeviceInfo.
        if (TextUtils.isEmpty(castPackageName)) {
            UpnpCirculationDeviceInfo info = getConnectedDeviceInfo(UpnpDeviceManager.getInstance().getCurrentDevice());
            if (info != null) {
                list.add(info);
            }
            castingState = 0;
        } else {
            Logger2.i(TAG, "castingPackageName:" + castPackageName);
            castingState = 1;
        }
        Logger2.i(TAG, "return connected device size:" + list.size());
        lock.lock();
        int totalLen = browserListeners.beginBroadcast();
        try {
            for (int i = 0; i < totalLen; i++) {
                BrowserListListener broadcastItem = browserListeners.getBroadcastItem(i);
                if (broadcastItem != null) {
                    broadcastItem.onBrowseResult(list, castingState, castPackageName);
                }
            }
        } catch (Exception e) {
            // Only the message is logged here, without the stack trace; as in
            // broadcastBrowseResult, one failing listener ends the loop.
            Logger2.e(TAG, "return SelectDevice First onBrowser with error: " + e.toString());
        } finally {
            browserListeners.finishBroadcast();
            lock.unlock();
        }
    }

    public void startBrowser() {
        Logger2.i(TAG, "start browser");
        if (UpnpApplication.getInstance().isCarProxyReady()) {
            Logger2.i(TAG, "return car device only");
            // getConnectedDeviceInfo takes its car branch here, so listeners receive the car entry
            // or an empty list.
            broadcastConnectedDevice();
        } else {
            UpnpApplication.getInstance().sendNoKillNote(true, "com.vivo.upnpserver");
            devices.clear();
            // The connected device is broadcast before discovery starts; the post defers the
            // search until after the current main-thread message.
            broadcastConnectedDevice();
            handler.post(this::startDiscovery);
        }
    }

    public void stopBrowser() {
        Logger2.i(TAG, "stopBrowser");
        // Only detaches the listener; any search already started is left running.
        CastManager.getInstance().removeListener(browseListener);
    }

}
