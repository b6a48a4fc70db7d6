package com.vivo.upnpserver.connectcenter.scan;

import com.vivo.obvezo.obdeto.bean.ScanDevice;

import app.device.RemoteDevice2;

/**
 * A found cast device as the connection center lists it, holding the device it stands for.
 */
public class UpnpScanDevice extends ScanDevice {

    private RemoteDevice2 remoteDevice;

    public RemoteDevice2 getRemoteDevice() {
        return remoteDevice;
    }

    public void setRemoteDevice(RemoteDevice2 remoteDevice) {
        this.remoteDevice = remoteDevice;
    }

    public void disconnect() {
        if (remoteDevice != null) {
            remoteDevice.disconnect();
        }
    }
}
