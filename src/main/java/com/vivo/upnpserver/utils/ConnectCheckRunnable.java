/*
 * Delayed check posted 5000 ms after a Miracast device is disconnected for a placeholder target.
 * If by then no device is current or being selected, it stores the owner's device as the selected
 * media-router device and calls its onDisconnected with the owner's position.
 */
package com.vivo.upnpserver.utils;

import app.device.RemoteDevice2;
import app.upnp.UpnpDeviceManager;

// 连接检查Runnable,用于检查设备连接状态
class ConnectCheckRunnable implements Runnable {
    final DeviceConnectCallback owner;

    ConnectCheckRunnable(DeviceConnectCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        UpnpDeviceManager upnpDeviceManager = UpnpDeviceManager.getInstance();
        RemoteDevice2 selected = upnpDeviceManager.getSelectingDevice();
        RemoteDevice2 current = upnpDeviceManager.getCurrentDevice();
        if (null == selected && null == current && null != owner.device) {
            UpnpDeviceManager.getInstance().setSelectedMediaRouterDevice(owner.device);
            owner.device.onDisconnected(owner.position);
        }
    }
}
