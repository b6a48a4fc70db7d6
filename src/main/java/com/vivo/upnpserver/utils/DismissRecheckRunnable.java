/*
 * Runs 5000 ms after a placeholder's dialog closes unselected while a Miracast target waits. It
 * calls onDisconnected on the owner's device with the owner's position only if the manager has no
 * current or selecting device and the device is non-null.
 */
package com.vivo.upnpserver.utils;

import app.device.RemoteDevice2;
import app.upnp.UpnpDeviceManager;

// MediaRouter设备对话框关闭后的延迟检查Runnable
class DismissRecheckRunnable implements Runnable {
    final DismissMiracastListener listener;

    DismissRecheckRunnable(DismissMiracastListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        UpnpDeviceManager manager = UpnpDeviceManager.getInstance();
        RemoteDevice2 currentSelectingDevice = manager.getSelectingDevice();
        RemoteDevice2 currentDevice = manager.getCurrentDevice();
        if (null == currentSelectingDevice && null == currentDevice) {
            if (null != listener.owner.device) {
                // 当前没有已连接或正在选择的设备时, 处理目标设备
                listener.owner.device.onDisconnected(listener.owner.position);
            }
        }
    }
}
