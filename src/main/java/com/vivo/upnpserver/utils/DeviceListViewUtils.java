/*
 * Drives the device list screen: it shows the found devices or a prompt to turn on WLAN and
 * Bluetooth, and it handles a tap on a device. onItemClick filters the tap, records the choice in
 * UpnpDeviceManager, and then either asks to switch away from the current device through a
 * DeviceConnectCallback dialog, or starts the device directly, first waiting for a selected
 * placeholder's dialog to close. setupDeviceList and refreshSearchResult use the network status
 * code to choose between a list refresh and showWLANOrBLENotOpenView, whose button later calls
 * refreshDeviceListWithSnap. sListReady is shared static state, and handler message 10001 is
 * posted after 10000 ms while the list is empty and removed once devices appear.
 */
package com.vivo.upnpserver.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torviria.widget.button.VButton;
import com.torviria.widget.recyclerview.VRecyclerView;
import com.vivo.upnpserver.activity.UpnpMainActivity;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.report.bean.MainDeviceConnectInfoBean;
import com.vivo.upnpserver.report.bean.SearchDeviceConnectInfoBean;
import com.vivo.upnpserver.snapcast.SnapCastManager;

import ui.adapter.DeviceListAdapter;
import app.ui2.DeviceListStatusAnimator;
import callback.DialogCallback;
import callback.StatusCallback;
import config.ReportConfig;
import app.device.RemoteDevice2;
import app.renderer.DlnaDevice;
import app.renderer.ZenlerenDevice;
import app.renderer.MaxHubDevice;
import app.renderer.MiracastDevice;
import app.renderer.PlaceholderDevice;
import app.renderer.VivoCastDevice;
import report.ReportManager2;
import app.report.EventTracker;
import app.upnp.UpnpDeviceManager;
import app.upnp.devices.UpnpDeviceUtils;

import java.util.List;

public class DeviceListViewUtils {

    private static final String TAG = "DeviceListViewUtils";

    /**
     * Set true at the start of refreshDeviceListView's animation when there are devices, and set
     * false when the user taps the WLAN/Bluetooth button; refreshDeviceListWithSnap leaves it as
     * it is.
     */
    public static volatile boolean sListReady = false;

    /**
     * Gives package-level access to the hint chosen from ReportManager2.networkType; the turn-on
     * button writes it into the status line.
     */
    static String getStatusText(Context context) {
        return buildHintText(context);
    }

    /**
     * Handles a tap on row postion. groupOwnerRole is passed on as the position argument of
     * onDisconnected on every start path, and it also picks report codes and the Zenleren rules.
     */
    public static void onItemClick(View view,
                                   DeviceListAdapter deviceListAdapter,
                                   Activity activity,
                                   int groupOwnerRole,
                                   int postion,
                                   ItemClickCallback callback,
                                   Handler handler) {
        // A car link blocks casting outright: the dialog is shown and the method returns before
        // any state changes.
        if (UpnpApplication.getInstance().isCarLinked()) {
            Logger2.debug("Circulation", " CarLinked , not allow upnp ");
            FlavorDialogUtils.showSimpleDialogAlt(UpnpApplication.getInstance(), null);
            return;
        }
        if (null == deviceListAdapter) {
            Logger2.info(TAG, "deviceListAdapter == null");
            return;
        }
        List<RemoteDevice2> data = deviceListAdapter.getDevices();
        // Guards the index: with 3 devices, postion 3 meets data.size() <= postion, so the method
        // returns.
        if (UpnpUtils.isListEmpty(data) || data.size() <= postion) {
            Logger2.info(TAG, "UpnpUtils.isListEmpty(data) or IndexOutOfBounds");
            return;
        }

        UpnpDeviceManager deviceManager = UpnpDeviceManager.getInstance();

        RemoteDevice2 currentDevice = deviceManager.getCurrentDevice();
        RemoteDevice2 selectingDevice = deviceManager.getSelectingDevice();
        // Only one selection runs at a time; while another device is still being selected, taps
        // are ignored.
        if (null != selectingDevice) {
            Logger2.info(TAG, "upnpDeviceManager.getSelectingDevice() != null");
            return;
        }
        RemoteDevice2 device = data.get(postion);
        if (device == null) {
            return;
        }
        Logger2.info(TAG, "onItemClick: " + device.getUuid() + ", deviceId: " + device.getDeviceId3());
        LogBufferUtils.logWithTag(TAG, "onItemClick: " + device.getUuid() + ", deviceId: " + device.getDeviceId3());
        // Tapping the device that is already current only notifies the callback; nothing is
        // selected or reported.
        if (UpnpDeviceUtils.isSameUpnpDevice(device, deviceManager.getCurrentDevice())) {
            if (null != callback) {
                callback.onSameDevice();
            }
            Logger2.info(TAG, "isSameUpnpDevice");
            return;
        }

        // The tap goes on when the phone is a tablet and the target is a VivoCastDevice, or when
        // the activity has no virtual display, or when needsDirectConnect holds. Otherwise a toast
        // is shown with a cooldown and nothing changes. Example: a non-tablet with a virtual
        // display that taps a Miracast device gets the toast.
        if (!((UpnpUtils.isTabletDevice()
                && (!UpnpUtils.isTabletDevice() || device instanceof VivoCastDevice))
                || !UpnpUtils.hasVirtualDisplay(activity)
                || needsDirectConnect(device, groupOwnerRole))) {
            UpnpUtils.showToastWithCooldown(activity, 2131755566);
            return;
        }
        // From here the tap is accepted: any earlier placeholder selection is cleared and the
        // report fields are reset for a new connect attempt.
        UpnpDeviceManager.getInstance().setSelectedMediaRouterDevice(null);
        ReportManager2.groupOwnerRole = groupOwnerRole;
        ReportManager2.connectErrorCode = "-1";
        ReportManager2.searchSource = "-1";
        ReportConfig.entryType = "1";
        ReportConfig.pageType = "2";

        device.setReady(true);

        // DLNA targets, and Zenleren targets with a UPnP device in role 1, become the selecting
        // device only when something is already connected, so the switch dialog can follow; with
        // nothing connected the selection is cleared. Placeholders go to the separate media-router
        // slot, and every other type becomes the selecting device at once.
        if (device instanceof DlnaDevice || ((device instanceof ZenlerenDevice) && (((ZenlerenDevice) device).getUpnpDevice() != null) && groupOwnerRole == 1)) {
            if (currentDevice != null) {
                deviceManager.setSelectingDevice(device);
            } else {
                deviceManager.setSelectingDevice(null);
            }
        } else if (device instanceof PlaceholderDevice) {
            Logger2.info(TAG, " onItemClick device is MediaRouterDevice ");
            UpnpDeviceManager.getInstance().setSelectedMediaRouterDevice(device);
        } else {
            deviceManager.setSelectingDevice(device);
        }

        // Redraws the rows so the new selection shows, then announces a fixed string for
        // accessibility.
        deviceListAdapter.notifyDataSetChanged();
        AccessibilityUtils.sendAnnouncement(view, ItemTextViews.getString(2131755825));
        // With a current device the user must confirm the switch: DeviceConnectCallback runs it on
        // confirm, or clears the selection on cancel.
        if (null != currentDevice) {
            if (UpnpDeviceUtils.isSameUpnpDevice(currentDevice, device)) {
                Logger2.info(TAG, "click same device");
                return;
            }

            // 创建一个回调, 用于管理设备连接流程
            DeviceConnectCallback connectCallback = new DeviceConnectCallback(
                    device,
                    groupOwnerRole,
                    deviceManager,
                    activity,
                    currentDevice,
                    handler,
                    deviceListAdapter
            );

            String btnOk = UpnpApplication.getInstance().getResources().getString(2131755124);
            String btnCancel = UpnpApplication.getInstance().getResources().getString(2131755233);
            // The template is filled with the current device's UUID first and the tapped device's
            // UUID second.
            String content = String.format(UpnpApplication.getInstance().getResources().getString(2131755290),
                    currentDevice.getUuid(), device.getUuid());
            String title = UpnpApplication.getInstance().getResources().getString(2131755576);
            DialogUtils.showReconnectDialog(true, UpnpApplication.getInstance(), btnCancel, btnOk, content, title, connectCallback);

        } else {
            // Nothing is connected. On a lower-resolution display outside role 1, a notice dialog
            // comes first: confirming calls onDisconnected on the device, and cancelling clears
            // the selection and redraws the rows.
            if (UpnpUtils.isLowerResolutionDisplay(activity) && groupOwnerRole != 1) {
                DialogUtils.showNoticeDialog(activity, new DialogCallback() {
                    @Override
                    public void onConfirm() {
                        device.onDisconnected(groupOwnerRole);
                    }

                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        deviceManager.setSelectingDevice(null);
                        deviceListAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                // Otherwise, if a placeholder row is selected, the start waits for its dialog to
                // close (DismissMediaRouterListener); with none selected, onDisconnected is called
                // straight away.
                PlaceholderDevice mediaRouterDevice = findSelectedMediaRouterDevice(data);
                if (null != mediaRouterDevice) {
                    mediaRouterDevice.setOnDismissListener(new DismissMediaRouterListener(mediaRouterDevice, device, handler, groupOwnerRole, deviceManager));
                } else {
                    device.onDisconnected(groupOwnerRole);
                }
            }
        }

        // Reporting runs for every accepted tap, even while a dialog is still open. Taps from the
        // main activity and from other screens log different events and set connectResultState and
        // dlnaGuideState to "0" or "1" respectively.
        if (activity instanceof UpnpMainActivity) {
            EventTracker.trackTraceEvent("A108|2|3|10", new MainDeviceConnectInfoBean(
                    getDeviceTypeCode(device, groupOwnerRole),
                    device.getUuid(), ReportConfig.sourceCode, ReportManager2.searchSource));
            ReportManager2.connectResultState = "0";
            ReportManager2.dlnaGuideState = "0";
        } else {
            EventTracker.trackTraceEvent("A108|22|2|10", new SearchDeviceConnectInfoBean(
                    ReportConfig.sourceCode, getDeviceTypeCode(device,
                    groupOwnerRole), ReportManager2.searchSource, device.getUuid()));
            ReportManager2.connectResultState = "1";
            ReportManager2.dlnaGuideState = "1";
        }
        // Keeps the tapped view as the application's root view, stamps connectStartTime, and
        // stores the target's type code as cancelDeviceName.
        UpnpApplication.getInstance().setRootView(view);
        ReportManager2.connectStartTime = System.currentTimeMillis();
        ReportManager2.cancelDeviceName = getDeviceTypeCode(device, groupOwnerRole);
    }

    /**
     * Linear scan that returns the first placeholder row whose isSelected() is true, or null if
     * there is none; the list is the adapter's current devices.
     */
    private static PlaceholderDevice findSelectedMediaRouterDevice(List<RemoteDevice2> data) {
        for (int i = 0; i < data.size(); i++) {
            RemoteDevice2 remoteDevice2 = data.get(i);
            if (remoteDevice2 instanceof PlaceholderDevice && ((PlaceholderDevice) remoteDevice2).isSelected()) {
                return (PlaceholderDevice) remoteDevice2;
            }
        }
        return null;
    }

    /**
     * Report type codes: Miracast "1", Zenleren "2" in role 1 and "3" otherwise, MaxHub "4", DLNA
     * "2", VivoCast "5", Placeholder "9", and null for anything else. Checks run top down, so a
     * class matching several types takes the first code.
     */
    private static String getDeviceTypeCode(RemoteDevice2 device, int groupOwnerRole) {
        if (device instanceof MiracastDevice) {
            return "1";
        }

        if (device instanceof ZenlerenDevice) {
            return groupOwnerRole == 1 ? "2" : "3";
        }

        if (device instanceof MaxHubDevice) {
            return "4";
        }

        if (device instanceof DlnaDevice) {
            return "2";
        }

        if (device instanceof VivoCastDevice) {
            return "5";
        }
        if (device instanceof PlaceholderDevice) {
            return "9";
        }

        return null;
    }

    /**
     * Chooses the hint from ReportManager2.networkType: 1, 2 and 4 give the same plain string, 3
     * and 5 fill a shared template with their own string, and any other value, 0 included, fills
     * it with a third string.
     */
    private static String buildHintText(Context context) {
        int status = ReportManager2.networkType;
        if (status == 1 || status == 2) {
            return context.getResources().getString(2131755883);
        }
        if (status == 3) {
            return String.format(context.getString(2131755882),
                    context.getResources().getString(2131755373));
        }
        if (status == 4) {
            return context.getResources().getString(2131755883);
        }
        if (status == 5) {
            return String.format(context.getString(2131755882),
                    context.getResources().getString(2131755387));
        }
        return String.format(context.getString(2131755882),
                context.getResources().getString(2131755576));
    }

    /**
     * True for every DlnaDevice, and for a ZenlerenDevice with a UPnP device when groupOwnerRole is
     * 1; false otherwise.
     */
    private static boolean needsDirectConnect(RemoteDevice2 device, int groupOwnerRole) {
        boolean book = false;
        if (device instanceof DlnaDevice) {
            book = true;
        } else if (device instanceof ZenlerenDevice) {
            ZenlerenDevice zenlerenDevice = (ZenlerenDevice) device;
            if (zenlerenDevice.getUpnpDevice() != null && groupOwnerRole == 1) {
                book = true;
            }
        }
        return book;
    }

    /**
     * 根据网络状况，设置和刷新提示信息
     */
    private static void applyHintTexts(Context context, VButton button,
                                       TextView configWifiDes, String negative,
                                       boolean isManual) {
        // Defaults for a status code that matches no case: an empty button label and the caller's
        // message.
        String buttonText = "";
        String configText = negative;
        // Codes 2, 5 and 6 choose the description by isManual, which the caller sets for scene 3;
        // the other cases ignore it.
        switch (UpnpUtils.getNetworkStatusCode(context)) {
            case 1:
                buttonText = context.getString(2131755038);
                configText = context.getString(2131755057);
                break;
            case 2:
                buttonText = context.getString(2131755037);
                configText = isManual ? context.getString(2131755059) :
                        context.getString(2131755058);
                break;
            case 3:
                buttonText = context.getString(2131755039);
                configText = context.getString(2131755060);
                break;
            case 4:
                buttonText = context.getString(2131755035);
                configText = context.getString(2131755054);
                break;
            case 5:
                buttonText = context.getString(2131755687);
                configText = isManual ? context.getString(2131755062) :
                        context.getString(2131755061);
                break;
            case 6:
                buttonText = context.getString(2131755036);
                configText = isManual ? context.getString(2131755056) :
                        context.getString(2131755055);
                break;
            case 7:
                buttonText = context.getString(2131755200);
                configText = context.getString(2131755625);
                break;
            // 不做处理
            default:
                break;
        }
        configWifiDes.setText(configText);
        button.setText(buttonText);
    }

    /**
     * 当Wlan和蓝牙都没有打开的情况下，提示打开Wlan和蓝牙
     */
    public static void showWLANOrBLENotOpenView(Context context,
                                                int scene,
                                                Handler handler,
                                                TextView status,
                                                VButton button,
                                                VRecyclerView recycler,
                                                TextView hint,
                                                DeviceListAdapter adapter,
                                                ImageView image,
                                                TextView configWifiDes,
                                                TextView overlayDes,
                                                DeviceListStatusAnimator animator) {
        // The texts are set first, then one of two branches runs: radios blocked (airplane mode,
        // or a hotspot on a single interface) hides the button, or radios off installs a button
        // that turns them on.
        Logger2.debug(TAG, "showWLANOrBLENotOpenView");

        boolean isWifiOff;
        String messageText;

        final boolean isDualWifi = UpnpUtils.isDualWifiInterface(context);
        final boolean isOverseas = UpnpUtils.isOverseas();
        final boolean isBluetoothEnabled = UpnpUtils.isBluetoothEnabled();

        // With a single Wi-Fi interface, an open hotspot counts as Wi-Fi off, as does airplane
        // mode; with dual interfaces only airplane mode does, and a different message is used.
        if (!isDualWifi) {
            isWifiOff = UpnpUtils.isAirplaneModeOn(context) || UpnpUtils.isWifiApOpen(context);
            messageText = context.getString(2131755053);
        } else {
            isWifiOff = UpnpUtils.isAirplaneModeOn(context);
            messageText = context.getString(2131755061);
        }
        final boolean shouldOpenWifi = !UpnpUtils.isWifiOpen(context);
        // Bluetooth is requested only when isOverseas is false and Bluetooth is off.
        final boolean shouldOpenBt = !isOverseas && !isBluetoothEnabled;

        // The hotspot is closed first only on dual-interface phones where it is open.
        final boolean shouldCloseWifiAp = UpnpUtils.isWifiApOpen(context) && UpnpUtils.isDualWifiInterface(context);

        applyHintTexts(context, button, configWifiDes, messageText, scene == 3);
        // In this branch the button is hidden and no click listener is set here.
        if (isWifiOff) {
            animator.startStatusChange(null,
                    new StatusCallback() {
                        @Override
                        public void onStart() {
                            button.setVisibility(View.INVISIBLE);
                            image.setVisibility(View.GONE);
                        }

                        @Override
                        public void onEnd() {

                        }
                    },
                    4);
        } else {
            // Otherwise the pending message 10001 is cancelled, the image shows only while
            // SharedPrefUtils.isMirrorServiceOn() is true and stays disabled, and the button gets
            // its listener.
            if (null != handler) {
                handler.removeMessages(10001);
            }
            animator.startStatusChange(new StatusCallback() {
                @Override
                public void onStart() {
                    if (SharedPrefUtils.isMirrorServiceOn()) {
                        image.setVisibility(View.VISIBLE);
                    } else {
                        image.setVisibility(View.GONE);
                    }

                    image.setEnabled(false);
                }

                @Override
                public void onEnd() {

                }
            }, null, 4);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shouldCloseWifiAp) {
                        UpnpUtils.closeWifiAp(context);
                    }
                    // 关闭热点后延时打开WLAN
                    long wifiDelayedTime = shouldCloseWifiAp ? 1000 : 0;
                    if (shouldOpenWifi) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // With device flag 1, the search page is also reported as shown
                                // just before Wi-Fi is enabled.
                                if (1 == UpnpDeviceManager.getInstance().getDeviceFlag()) {
                                    ReportManager2.reportSearchPageShow();
                                }
                                UpnpUtils.enableWifi(context);
                            }
                        }, wifiDelayedTime);
                    }
                    // Bluetooth waits 1000 ms only when the hotspot is closed and Wi-Fi is
                    // enabled. Example: hotspot open and Wi-Fi off gives 1000 ms for both; Wi-Fi
                    // off alone gives 0 for both.
                    long btDelayedTime = shouldOpenWifi && shouldCloseWifiAp ? 1000 : 0;
                    if (shouldOpenBt) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The context is cast to Activity here, so this button needs an
                                // Activity context.
                                UpnpUtils.enableBluetooth((Activity) context);
                            }
                        }, btDelayedTime);
                    }
                    // After the requests, the status line shows the hint, sListReady drops to
                    // false, and the list is rebuilt from the scene's devices through
                    // refreshDeviceListWithSnap.
                    String hintText = getStatusText(context);
                    status.setText(hintText);
                    sListReady = false;
                    refreshDeviceListWithSnap(UpnpDeviceManager.getInstance().getDeviceListByFlag(scene), handler, recycler, hint, overlayDes, adapter, animator);
                    ReportManager2.reportSearchButtonClick(context);
                }
            });
        }
    }

    /**
     * The home screen's list: with WLAN and Bluetooth usable (network status 0), the scene's found
     * devices; otherwise the view that offers to turn them on.
     */
    public static void setupDeviceList(Context context, int scene, Handler handler, TextView status,
                                       VButton button, VRecyclerView recycler, TextView hint,
                                       DeviceListAdapter adapter, ImageView image, TextView configWifiDes,
                                       TextView overlayDes, DeviceListStatusAnimator animator) {
        // Only status 0 shows the list; codes 1 to 7 each get their own texts in applyHintTexts.
        if (UpnpUtils.getNetworkStatusCode(context) == 0) {
            refreshDeviceListView(recycler, UpnpDeviceManager.getInstance().getDeviceListByFlag(scene), handler,
                    hint, adapter, image, overlayDes, animator);
        } else {
            showWLANOrBLENotOpenView(context, scene, handler, status, button, recycler, hint, adapter, image,
                    configWifiDes, overlayDes, animator);
        }
    }

    /**
     * The search sheet's list: as setupDeviceList, with the sheet's refresh of the found devices.
     */
    public static void refreshSearchResult(Context context, int scene, Handler handler, TextView status,
                                           VButton button, VRecyclerView recycler, TextView hint,
                                           DeviceListAdapter adapter, ImageView image, TextView configWifiDes,
                                           TextView overlayDes, DeviceListStatusAnimator animator) {
        if (UpnpUtils.getNetworkStatusCode(context) == 0) {
            refreshDeviceListWithSnap(UpnpDeviceManager.getInstance().getDeviceListByFlag(scene), handler, recycler,
                    hint, overlayDes, adapter, animator);
        } else {
            showWLANOrBLENotOpenView(context, scene, handler, status, button, recycler, hint, adapter, image,
                    configWifiDes, overlayDes, animator);
        }
    }

    /**
     * Shows the given devices, or the empty state when UpnpUtils.isListEmpty is true. With an
     * empty list, message 10001 is posted after 10000 ms and state 1 is animated; otherwise the
     * message is cancelled, state 3 is animated and the adapter receives the list. setupDeviceList
     * passes overlayDes as configWifiDes.
     */
    public static void refreshDeviceListView(VRecyclerView recycler,
                                             List<RemoteDevice2> deviceList,
                                             Handler handler,
                                             TextView hint,
                                             DeviceListAdapter adapter,
                                             ImageView image,
                                             TextView configWifiDes,
                                             DeviceListStatusAnimator animator) {
        Logger2.info(TAG, "   updateDeviceList   ");

        if (UpnpUtils.isListEmpty(deviceList)) {
            // no devices found
            if (null != handler) {
                handler.sendEmptyMessageDelayed(10001, 10000L);
            }
            animator.startStatusChange(null, null, 1);
        } else {
            if (null != handler) {
                handler.removeMessages(10001);
            }
            animator
                    .startStatusChange(new StatusCallback() {
                        @Override
                        public void onStart() {
                            // The start of the animation enables the image and marks the list
                            // ready.
                            image.setEnabled(true);
                            sListReady = true;
                        }

                        @Override
                        public void onEnd() {
                            Logger2.info(TAG, " updateDeviceList " + recycler.getVisibility() + " count " + deviceList.size());
                            recycler.setVisibility(View.VISIBLE);
                            UpnpDeviceManager upnpDeviceManager = UpnpDeviceManager.getInstance();
                            RemoteDevice2 currentDevice = upnpDeviceManager.getCurrentDevice();
                            RemoteDevice2 selectingDevice = upnpDeviceManager.getSelectingDevice();
                            // While a device is connected or being selected, the description is
                            // hidden, unless a snap-screen cast is running, in which case it stays
                            // visible.
                            if (null != currentDevice || null != selectingDevice) {
                                configWifiDes.setVisibility(View.GONE);
                                if (SnapCastManager.INSTANCE.isCastingToSnapScreen()) {
                                    configWifiDes.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }, null, 3);

            adapter.setDevices(deviceList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Like refreshDeviceListView, but it first hands the list to
     * SnapCastManager.removeSnapDeviceFromList, announces the empty state when accessibility is
     * on, and leaves the image and sListReady untouched. With devices, it asks for accessibility
     * focus on the first child view of the recycler after 500 ms.
     */
    public static void refreshDeviceListWithSnap(List<RemoteDevice2> deviceList,
                                                 Handler handler,
                                                 VRecyclerView recycler,
                                                 TextView hint,
                                                 TextView configWifiDes,
                                                 DeviceListAdapter adapter,
                                                 DeviceListStatusAnimator animator) {
        Logger2.info(TAG, "   updateDeviceList   ");
        SnapCastManager.INSTANCE.removeSnapDeviceFromList(deviceList);
        if (UpnpUtils.isListEmpty(deviceList)) {
            // no devices found
            if (null != handler) {
                handler.sendEmptyMessageDelayed(10001, 10000L);
            }
            if (AccessibilityUtils.isAccessibilityEnabled()) {
                AccessibilityUtils.sendAnnouncement(hint, UpnpApplication.getInstance().getString(2131755267));
            }
            animator.startStatusChange(null, null, 1);
        } else {
            if (null != handler) {
                handler.removeMessages(10001);
            }
            animator
                    .startStatusChange(new StatusCallback() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onEnd() {
                            UpnpDeviceManager upnpDeviceManager = UpnpDeviceManager.getInstance();
                            RemoteDevice2 currentDevice = upnpDeviceManager.getCurrentDevice();
                            RemoteDevice2 selectingDevice = upnpDeviceManager.getSelectingDevice();
                            if (null != currentDevice || null != selectingDevice) {
                                configWifiDes.setVisibility(View.GONE);
                                if (SnapCastManager.INSTANCE.isCastingToSnapScreen()) {
                                    configWifiDes.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }, null, 3);

            adapter.setDevices(deviceList);
            adapter.notifyDataSetChanged();

            AccessibilityUtils.requestFocusDelayed(recycler.getChildAt(0), 500L);
        }
    }

    /**
     * Lets the caller react when the tapped row is the device that is already current.
     */
    public interface ItemClickCallback {
        void onSameDevice();
    }
}
