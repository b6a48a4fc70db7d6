/*
 * Dismiss listener set on the current placeholder when a Miracast device is chosen in its place.
 * An unselected placeholder schedules DismissRecheckRunnable on the owner's handler; a placeholder
 * that is still selected clears the selecting device, so the switch is dropped.
 */
package com.vivo.upnpserver.utils;

import android.content.DialogInterface;

import app.renderer.PlaceholderDevice;

// 目标为Miracast设备时, MediaRouter设备对话框关闭监听器
class DismissMiracastListener implements DialogInterface.OnDismissListener {
    final DeviceConnectCallback owner;
    final PlaceholderDevice placeholder;

    DismissMiracastListener(DeviceConnectCallback owner, PlaceholderDevice placeholder) {
        this.owner = owner;
        this.placeholder = placeholder;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        Logger2.info("DeviceListViewUtils", " showConnectDlnaDialog device instanceof MiracastDevice and currentSelectedDevice instanceof MediaRouterDevice " + placeholder.getName() + " isSelected " + placeholder.isSelected());
        if (!placeholder.isSelected()) {
            // 如果设备未被选中,延迟5秒后再检查
            owner.handler.postDelayed(new DismissRecheckRunnable(this), 5000L);
        } else {
            owner.manager.setSelectingDevice(null);
        }
    }
}
