/*
 * Dismiss listener that onItemClick sets on a selected placeholder row when a device is tapped
 * while nothing is current. If the placeholder ends up unselected, a Miracast target is rechecked
 * after 5000 ms by MediaRouterRecheckRunnable, the placeholder itself is only logged, and any
 * other target calls onDisconnected with the role at once. If it stays selected, the selecting
 * device is cleared.
 */
package com.vivo.upnpserver.utils;

import android.content.DialogInterface;
import android.os.Handler;

import app.device.RemoteDevice2;
import app.renderer.MiracastDevice;
import app.renderer.PlaceholderDevice;
import app.upnp.UpnpDeviceManager;

// MediaRouter设备对话框关闭监听器
// 用于在MediaRouter设备对话框关闭后的处理
class DismissMediaRouterListener implements DialogInterface.OnDismissListener {
    final PlaceholderDevice placeholder;
    final RemoteDevice2 device;
    final Handler handler;
    final int position;
    final UpnpDeviceManager manager;

    DismissMediaRouterListener(PlaceholderDevice placeholder, RemoteDevice2 device, Handler handler, int position, UpnpDeviceManager manager) {
        this.placeholder = placeholder;
        this.device = device;
        this.handler = handler;
        this.position = position;
        this.manager = manager;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        Logger2.info("DeviceListViewUtils", " showConnectDlnaDialog findSelectedMediaRouterDevice " + placeholder.getName() + " isSelected " + placeholder.isSelected());
        if (!placeholder.isSelected()) {
            if (device instanceof MiracastDevice) {
                handler.postDelayed(new MediaRouterRecheckRunnable(this), 5000L);
            } else if (device == placeholder) {
                Logger2.info("DeviceListViewUtils", " showConnectDlnaDialog findSelectedMediaRouterDevice device == mediaRouterDevice ");
            } else {
                device.onDisconnected(position);
            }
        } else {
            manager.setSelectingDevice(null);
        }
    }
}
