/*
 * Same delayed check as DismissRecheckRunnable, but for a Miracast device tapped while nothing is
 * current: after 5000 ms it calls onDisconnected on the listener's device and role only when the
 * manager has neither a current nor a selecting device.
 */
package com.vivo.upnpserver.utils;

import app.device.RemoteDevice2;
import app.upnp.UpnpDeviceManager;

// MediaRouter设备对话框关闭后的延迟检查Runnable
class MediaRouterRecheckRunnable implements Runnable {
    final DismissMediaRouterListener listener;

    MediaRouterRecheckRunnable(DismissMediaRouterListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        UpnpDeviceManager manager = UpnpDeviceManager.getInstance();
        RemoteDevice2 currentSelectingDevice = manager.getSelectingDevice();
        RemoteDevice2 currentDevice = manager.getCurrentDevice();
        if (null == currentSelectingDevice && null == currentDevice) {
            // 当前没有已连接或正在选择的设备时, 处理目标设备
            if (null != listener.device) {
                listener.device.onDisconnected(listener.position);
            }
        }
    }
}
