package callback;

import app.device.RemoteDevice2;

import java.util.List;

/** Told when the device list of its kind (the device flag it names) changes. */
public interface ObdeToObserver {
    int getDeviceFlag();

    void onDeviceListChanged(List<RemoteDevice2> devices);
}
