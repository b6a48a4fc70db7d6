/*
 * Sets the owner's device as selecting 800 ms into a switch from Miracast, before the later
 * SelectAndConnectRunnable step.
 */
package com.vivo.upnpserver.utils;

// 设备选择Runnable
// 用于延迟设置选中设备
class SelectDeviceRunnable implements Runnable {
    final DeviceConnectCallback owner;

    SelectDeviceRunnable(DeviceConnectCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.manager.setSelectingDevice(owner.device);
    }
}
