/*
 * Delayed last step of a confirmed switch: it makes the owner's device the selecting device, then
 * calls its onDisconnected with the owner's position.
 */
package com.vivo.upnpserver.utils;

// 设备选择并连接Runnable
// 用于设置选中设备并连接
class SelectAndConnectRunnable implements Runnable {
    final DeviceConnectCallback owner;

    SelectAndConnectRunnable(DeviceConnectCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.manager.setSelectingDevice(owner.device);
        owner.device.onDisconnected(owner.position);
    }
}
