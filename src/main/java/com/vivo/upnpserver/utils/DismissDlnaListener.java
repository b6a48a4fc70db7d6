/*
 * Dismiss listener set on the current placeholder when a DLNA device is chosen in its place. Once
 * the dialog closes, an unselected placeholder lets the owner's device start at once through
 * onDisconnected with the owner's position; a placeholder that is still selected instead clears
 * the selecting device, dropping the switch.
 */
package com.vivo.upnpserver.utils;

import android.content.DialogInterface;

import app.renderer.PlaceholderDevice;

// 目标为DLNA设备时, MediaRouter设备对话框关闭监听器
class DismissDlnaListener implements DialogInterface.OnDismissListener {
    final DeviceConnectCallback owner;
    final PlaceholderDevice placeholder;

    DismissDlnaListener(DeviceConnectCallback owner, PlaceholderDevice placeholder) {
        this.owner = owner;
        this.placeholder = placeholder;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        Logger2.info("DeviceListViewUtils", " showConnectDlnaDialog device instanceof DlnaDevice and currentSelectedDevice instanceof MediaRouterDevice " + placeholder.getName() + " isSelected " + placeholder.isSelected());
        if (!placeholder.isSelected()) {
            owner.device.onDisconnected(owner.position);
        } else {
            owner.manager.setSelectingDevice(null);
        }
    }
}
