/*
 * Reports the device the phone is connected to, whether the first connected car or the current
 * UPnP target, and tells remote ConnectDeviceListener callbacks when a device connects or
 * disconnects. getSelectedCirculationDevice builds a single UpnpCirculationDeviceInfo on request,
 * while the two notify methods fan events out to every registered callback. Cast and device type
 * codes are derived from the device class and getType, with the background-cast check taking
 * precedence. One static lock serializes all broadcasts over the shared static callback list.
 */
package app.circulation;

import android.os.RemoteCallbackList;

import com.vivo.castmodule.interfaces.impl.CastSinkManagerImpl;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.circulation.UpnpCirculationDeviceInfo;
import com.vivo.upnpserver.circulation.ConnectDeviceListener;
import com.vivo.upnpserver.utils.UpnpUtils;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.MirroringUtils;

import car.cast.CarCastDevice;
import car.cast.CarMediaInteractor;

import app.renderer.ZenlerenDevice;
import app.renderer.VivoCastDevice;
import app.device.RemoteDevice2;
import app.upnp.UpnpDeviceManager;
import app.upnp.devices.UpnpDeviceUtils;
import app.presentation.BackgroundCastUtil;

import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class UpnpCirculationDeviceManager {

    private static final String TAG = "UpnpCirculationDeviceManager";

    /**
     * Held across each beginBroadcast/finishBroadcast pair, so the two notify methods never
     * broadcast at the same time.
     */
    private static Lock lock = new ReentrantLock();

    /**
     * Static, and replaced by setListeners; both notify methods read whichever list was set last.
     */
    private static RemoteCallbackList<ConnectDeviceListener> listeners = new RemoteCallbackList<>();

    /**
     * Order matters here. A set background cast package wins over every device check, and a
     * ZenlerenDevice without a UPnP device returns 2 before its type is read. Unmatched types fall
     * back to 0.
     */
    private int resolveDeviceType(RemoteDevice2 remoteDevice) {
        if (BackgroundCastUtil.getCastPackage() != null) {
            Logger2.i(TAG, "current is background");
            return 8;
        }
        if (remoteDevice instanceof ZenlerenDevice && ((ZenlerenDevice) remoteDevice).getUpnpDevice() == null) {
            Logger2.i(TAG, "current is miracast");
            return 2;
        }
        if (remoteDevice.getType() == 0) {
            Logger2.i(TAG, "current is dlna");
            return 0;
        }
        if (remoteDevice.getType() == 2 || remoteDevice.getType() == 1) {
            Logger2.i(TAG, "current is miracast");
            return 2;
        }
        // A non-Zenleren device of type 9 reports 9 here, unless a background cast package was
        // found first. Because the VivoCastDevice check comes after the type checks, a
        // VivoCastDevice of type 0 returns 0, not 2.
        if (remoteDevice.getType() == 9) {
            Logger2.i(TAG, "current is car");
            return 9;
        }
        if (remoteDevice instanceof VivoCastDevice || remoteDevice.getType() == 4) {
            Logger2.i(TAG, "current is miracast");
            return 2;
        }
        return 0;
    }

    private boolean isRemoteRecordingActive() {
        return CastSinkManagerImpl.getInstance().isRemoteRecordingPlaying()
                || UpnpUtils.getVolumeChannel(UpnpApplication.getInstance().getApplicationContext()) == 0;
    }

    /**
     * 获取手机当前连接的设备
     */
    public UpnpCirculationDeviceInfo getSelectedCirculationDevice() {
        Logger2.i(TAG, "get SelectedCirculationDevice");
        // Uses isCarLinked instead of the isCarProxyReady check used by the browser manager. A
        // linked car with no usable device falls through to the final log and returns null.
        if (UpnpApplication.getInstance().isCarLinked()) {
            CarMediaInteractor carMediaInteractor = UpnpApplication.getInstance().getCarProxyInstance();
            if (carMediaInteractor != null) {
                List<CarCastDevice> carConnectedDevices = carMediaInteractor.getConnectedDevices();
                if (carConnectedDevices != null && !carConnectedDevices.isEmpty() && carConnectedDevices.get(0) != null) {
                    Logger2.c(TAG, "only return car device");
                    return new UpnpCirculationDeviceInfo(carConnectedDevices.get(0).carName,
                            carConnectedDevices.get(0).carId, 9, 9, true, UpnpDeviceUtils.getCarRecording2());
                }
            }
        } else if (MirroringUtils.isGalleryCasting()) {
            // Gallery casting returns null at once, without the final log line.
            return null;
        } else {
            RemoteDevice2 currentDevice = UpnpDeviceManager.getInstance().getCurrentDevice();
            if (currentDevice != null) {
                // castDevice is 3 for a VivoCastDevice and 2 for any other device; the deviceType
                // comes from resolveDeviceType.
                return new UpnpCirculationDeviceInfo(currentDevice.getUuid(), currentDevice.getDeviceId3()
                        , currentDevice instanceof VivoCastDevice ? 3 : 2
                        , resolveDeviceType(currentDevice), true, isRemoteRecordingActive());
            }
        }
        Logger2.i(TAG, "return no SelectedDeviceInfo");
        return null;
    }

    public void notifyDeviceConnected(RemoteDevice2 remoteDevice) {
        // A null device sends no broadcast and never takes the lock.
        if (remoteDevice != null) {
            Logger2.i(TAG, "notifyDevConnected :" + remoteDevice.getUuid());
            lock.lock();
            int len = listeners.beginBroadcast();
            try {
                for (int i = 0; i < len; i++) {
                    ConnectDeviceListener broadcastItem = listeners.getBroadcastItem(i);
                    if (broadcastItem != null) {
                        // A new info object is built for each listener; castDevice is 9 for type
                        // 9, otherwise 3 for a VivoCastDevice and 2 for the rest. For example, a
                        // type 9 VivoCastDevice gets 9.
                        UpnpCirculationDeviceInfo connectInfo = new UpnpCirculationDeviceInfo(remoteDevice.getUuid(),
                                remoteDevice.getDeviceId3(), remoteDevice.getType() == 9 ? 9 : remoteDevice instanceof VivoCastDevice ? 3 : 2, resolveDeviceType(remoteDevice), true, false);
                        // The constructor's false is overwritten here: car devices with a proxy
                        // available use the car recording flag, and every other device uses
                        // isRemoteRecordingActive.
                        if (remoteDevice.getType() == 9 &&
                                UpnpApplication.getInstance().getCarProxyInstance() != null) {
                            connectInfo.setOnline(UpnpDeviceUtils.getCarRecording2());
                        } else {
                            connectInfo.setOnline(isRemoteRecordingActive());
                        }
                        // Listeners receive the device change before the connect-finished
                        // callback. An exception from any listener skips all listeners after it,
                        // because the catch sits outside the loop.
                        broadcastItem.onDeviceChanged(connectInfo);
                        broadcastItem.onConnectFinished();
                    }
                }
            } catch (Exception remoteException) {
                Logger2.e(TAG, "onConnect with error: " + remoteException.toString());
            } finally {
                listeners.finishBroadcast();
                lock.unlock();
            }
        }
    }

    public void notifyDeviceDisconnected() {
        Logger2.i(TAG, "notifyDevDisconnected ");
        lock.lock();
        // The car-check flag is raised under the lock, before any listener is called, and is set
        // even when no listeners are registered.
        UpnpDeviceUtils.setNeedsCarCheck(true);
        int len = listeners.beginBroadcast();
        try {
            for (int i = 0; i < len; i++) {
                ConnectDeviceListener broadcastItem = listeners.getBroadcastItem(i);
                if (broadcastItem != null) {
                    Logger2.i(TAG, "callback onDisconnect");
                    broadcastItem.onDisconnected();
                }
            }
        } catch (Exception remoteException) {
            Logger2.e(TAG, "onDisconnect with error: " + remoteException.toString());
        } finally {
            listeners.finishBroadcast();
            lock.unlock();
        }
    }

    private static class InstanceHolder {
        private static final UpnpCirculationDeviceManager sInstance = new UpnpCirculationDeviceManager();

        static UpnpCirculationDeviceManager getInstance() {
            return sInstance;
        }
    }

    private UpnpCirculationDeviceManager() {
    }

    public static UpnpCirculationDeviceManager getInstance() {
        return UpnpCirculationDeviceManager.InstanceHolder.getInstance();
    }

    /**
     * Assigns the static field through the instance, so later broadcasts from every caller use
     * this list.
     */
    public void setListeners(RemoteCallbackList<ConnectDeviceListener> listeners) {
        this.listeners = listeners;
    }
}
