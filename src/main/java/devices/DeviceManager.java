package devices;

import com.vivo.upnpserver.utils.SharedPrefUtils;

import app.device.RemoteDevice2;
import app.upnp.UpnpDeviceManager;
import media.MediaPusher;

/**
 * The selected cast device, as UpnpDeviceManager holds it, and the previous one: the last connected
 * device (SharedPrefUtils) while it is still in the found list.
 */
public final class DeviceManager {
    private static final DeviceManager INSTANCE = new DeviceManager();

    private DeviceManager() {
    }

    public static DeviceManager getInstance() {
        return INSTANCE;
    }

    public MediaPusher getSelectedDevice() {
        return UpnpDeviceManager.getInstance().getCurrentDevice();
    }

    public MediaPusher getPreviousDevice() {
        String lastId = SharedPrefUtils.getLastConnectedDevice();
        if (lastId == null) {
            return null;
        }
        for (RemoteDevice2 device : UpnpDeviceManager.getInstance().getAllDeviceList()) {
            if (lastId.equals(device.getDeviceId3())) {
                return device;
            }
        }
        return null;
    }
}
