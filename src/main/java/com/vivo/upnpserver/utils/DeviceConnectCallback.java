/*
 * Confirm and cancel handler for the switch dialog shown when a device is tapped while another is
 * current. onConfirm picks a path from the types of the current and target devices: start at once,
 * wait for a placeholder's dialog to close, or disconnect the current device and post
 * SelectDeviceRunnable, SelectAndConnectRunnable or ConnectCheckRunnable on the handler. Those
 * helpers and listeners read this object's fields directly, so all of them are fixed at
 * construction.
 */
package com.vivo.upnpserver.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;

import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.service.LocalPushServiceManager;

import ui.adapter.DeviceListAdapter;
import callback.DialogCallback;
import app.cast.AudioPushBiz;
import app.cast.ImagePushBiz;
import app.device.RemoteDevice2;
import app.renderer.DlnaDevice;
import app.renderer.ZenlerenDevice;
import app.renderer.MiracastDevice;
import app.renderer.PlaceholderDevice;
import report.ReportManager2;
import app.upnp.UpnpDeviceManager;

// 设备连接回调
// 用于处理设备的连接流程 , 包括设备选择、断开连接、切换设备等功能
class DeviceConnectCallback implements DialogCallback {
    /**
     * Target device, the device that was current at tap time, and the group-owner role from
     * onItemClick stored as position; every helper runnable and listener reads these fields.
     */
    final RemoteDevice2 device;
    final RemoteDevice2 currentDevice;
    final int position;
    final UpnpDeviceManager manager;
    final Activity activity;
    final Handler handler;
    final DeviceListAdapter adapter;

    DeviceConnectCallback(RemoteDevice2 device, int position, UpnpDeviceManager manager, Activity activity, RemoteDevice2 currentDevice, Handler handler, DeviceListAdapter adapter) {
        this.device = device;
        this.position = position;
        this.manager = manager;
        this.activity = activity;
        this.currentDevice = currentDevice;
        this.handler = handler;
        this.adapter = adapter;
    }

    // 处理连接确认
    @Override
    public void onConfirm() {
        // A Zenleren target with a UPnP device in role 1 is marked and connected at once, without
        // disconnecting the current device.
        if ((device instanceof ZenlerenDevice) &&
                (((ZenlerenDevice) device).getUpnpDevice() != null) && position == 1) {
            manager.setCurrentSelectDevice(device);
            LocalPushServiceManager.getInstance().showConnectNotificationNoPanel(activity);
            device.onDisconnected(position);
        } else {
            // 对于MediaRouter设备的特殊处理
            // 处理从Miracast切换到MediaRouter设备的情况
            if (device instanceof PlaceholderDevice && currentDevice instanceof MiracastDevice) {
                // Placeholder after Miracast: the current device is disconnected, and 5000 ms
                // later ConnectCheckRunnable selects the placeholder only if nothing is current or
                // being selected by then.
                currentDevice.disconnect();
                handler.postDelayed(new ConnectCheckRunnable(this), 5000L);
                return;
            }
            // 处理从DLNA切换到MediaRouter设备的情况
            if (device instanceof PlaceholderDevice && currentDevice instanceof DlnaDevice) {
                currentDevice.disconnect();
                // Unlike the Miracast case, a switch from DLNA selects the placeholder and calls
                // onDisconnected right away, with no delay.
                UpnpDeviceManager.getInstance().setSelectedMediaRouterDevice(device);
                device.onDisconnected(position);
                return;
            }
            // Leaving a placeholder for Miracast or DLNA does nothing now; the listener set on the
            // current placeholder finishes or drops the switch when its dialog is dismissed.
            if (device instanceof MiracastDevice && currentDevice instanceof PlaceholderDevice) {
                ((PlaceholderDevice) currentDevice).setOnDismissListener(new DismissMiracastListener(this, (PlaceholderDevice) currentDevice));
                return;
            }
            if (device instanceof DlnaDevice && currentDevice instanceof PlaceholderDevice) {
                ((PlaceholderDevice) currentDevice).setOnDismissListener(new DismissDlnaListener(this, (PlaceholderDevice) currentDevice));
                return;
            }
            // 如果没有音频或图片正在推送, 或者目标设备不是DLNA设备，则断开当前设备
            if (!AudioPushBiz.getInstance(UpnpApplication.getInstance()).isPushActive() && !ImagePushBiz.getInstance(UpnpApplication.getInstance()).isPushing() || !(device instanceof DlnaDevice)) {
                currentDevice.disconnect();
            }
            // 当前为Miracast设备时, 延迟设置选中设备
            if (currentDevice instanceof MiracastDevice) {
                handler.postDelayed(new SelectDeviceRunnable(this), 800L);
            }

            // 设置新设备并开始连接
            handler.postDelayed(new SelectAndConnectRunnable(this), currentDevice instanceof MiracastDevice ? 5000L : 800L);
        }
    }

    // 处理连接取消
    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancel clears the selection made by the tap, redraws the rows so it no longer shows, and
        // reports cancel reason "3" for the target's device category.
        dialog.dismiss();
        manager.setSelectingDevice(null);
        adapter.notifyDataSetChanged();
        ReportManager2.reportConnectCancelReason(ReportManager2.getDeviceCategory(device), "3");
    }
}
