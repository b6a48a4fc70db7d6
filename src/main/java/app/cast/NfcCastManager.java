/*
 * Drives an NFC tap-to-cast to a Miracast device named by its MAC address. connectDevice stores
 * the MAC, starts a Wi-Fi display scan when nothing is casting, then polls once a second for a
 * discovered device with that MAC, with a 15 s timeout. A match cancels the timeout and hands the
 * device to the device manager; the timeout stops polling, clears the device list and reports
 * failure. The connection callbacks report status to the AIDL service and the SDK and clear
 * connectedMac, which is also what makes a second tap on the same MAC count as repeated.
 */
package app.cast;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.vivo.upnpserver.aidl.AIDLDeviceService;
import com.vivo.upnpserver.aidl.JoviNfcConnInfo;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.sdk.ConnInfo;
import com.vivo.upnpserver.sdk.UpnpSdkService;
import com.vivo.upnpserver.utils.LogUtils2;

import app.upnp.CastManager;
import app.upnp.UpnpDeviceManager;
import app.device.RemoteDevice2;

/**
 * NFC碰一碰投屏
 */
public class NfcCastManager {
    private static NfcCastManager instance;

    private Context appContext;
    /**
     * MAC of the pending NFC connection, or null when none is pending; cleared on success, on
     * failure and on timeout.
     */
    private String connectedMac = null;

    /**
     * Message 1001 is the one-second poll and 1002 the 15 s timeout, both scheduled by
     * connectDevice.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1001:
                    matchDevice2();
                    break;

                case 1002:
                    //如果超时15s还没有连接，认为是连接错误，清空状态
                    LogUtils2.debug("NfcCastBiz", "device not found");
                    // Drops any queued poll so matchDevice2 stops rescheduling itself after the
                    // timeout.
                    handler.removeMessages(1001);
                    //清除设备列表
                    CastManager.getInstance().clearDevices(4);
                    //通知jovi连接失败。
                    JoviNfcConnInfo nfcConnInfo = new JoviNfcConnInfo(connectedMac, 1);
                    // The timeout sends code 1 to the AIDL service but 3 to the SDK, while the
                    // not-connected path sends 1 to both.
                    ConnInfo nfcConnInfo2 = new ConnInfo(connectedMac, 3);
                    try {
                        AIDLDeviceService.notifyNfcConnectStatus(nfcConnInfo);
                        UpnpSdkService.notifyConnectResult2(nfcConnInfo2);
                    } catch (Exception e) {
                        LogUtils2.error("NfcCastBiz", "notifyNfcConnectStatus: " + e.toString());
                    }

                    // Cleared only after the notifications above, which are built from it.
                    connectedMac = null;
                    break;

                default:
                    break;
            }
        }
    };

    public static NfcCastManager getInstance() {
        if (instance == null) {
            instance = new NfcCastManager();
        }
        return instance;
    }

    public NfcCastManager() {
        appContext = UpnpApplication.getInstance().getApplicationContext();
    }


    /**
     * 扫描周边设备后，设备和MAC地址匹配上后，才可以连接设备
     */
    private void matchDevice2() {
        LogUtils2.debug("NfcCastBiz", "matchDevice() :");
        UpnpDeviceManager deviceManager = UpnpDeviceManager.getInstance();
        RemoteDevice2 miracastDevice2 = null;
        if (connectedMac != null) {
            // The lookup uses the lowercased MAC, whatever case the caller passed.
            miracastDevice2 = deviceManager.getMiracastDevice(connectedMac.toLowerCase());
        }
        if (miracastDevice2 != null) {
            LogUtils2.debug("NfcCastBiz", "start connect device");
            // A match cancels the pending timeout, so no failure is reported afterwards.
            handler.removeMessages(1002);
            deviceManager.setSelectingDevice(miracastDevice2);
            miracastDevice2.onDisconnected(0);
        } else {
            // No match yet, so it retries in one second; this repeats until a match or until the
            // timeout removes the message.
            handler.sendEmptyMessageDelayed(1001, 1000);
        }
    }


    public void connectDevice(String mac) {
        LogUtils2.debug("NfcCastBiz", "connectDevice: ");
        // With connectedMac null, equalsIgnoreCase returns false and the first tap goes ahead; mac
        // itself must not be null.
        if (mac.equalsIgnoreCase(connectedMac)) {
            LogUtils2.debug("NfcCastBiz", "nfc connect repeated");
            onNfcConnectRepeated(mac);
            return;
        }
        // Stored before the casting check, so the result callbacks below can match against it.
        connectedMac = mac;

        UpnpDeviceManager upnpDeviceManager = UpnpDeviceManager.getInstance();
        if (!WifiDisplayController.getInstance().isCasting(appContext)) {
            //no wifiDisplay casting
            LogUtils2.debug("NfcCastBiz", " Miracast clear devices and start device browser ");
            upnpDeviceManager.updateMiracastDevice();
            WifiDisplayController.getInstance().startWifiDisplayScan2();
        } else {
            LogUtils2.debug("NfcCastBiz", "one miracast device has connected");
            RemoteDevice2 selectDevice = upnpDeviceManager.getCurrentDevice();
            // Already casting to the same MAC reports success at once without polling; casting to
            // another device falls through to polling without a new scan.
            if (selectDevice != null && connectedMac.equalsIgnoreCase(selectDevice.getDeviceId3())) {
                LogUtils2.debug("NfcCastBiz", "mConnectingMac device has  connected");
                onMiracastDeviceConnected(connectedMac);
                return;
            }
        }


        // First poll after 1 s, failure at 15 s unless matchDevice2 finds the device first.
        handler.sendEmptyMessageDelayed(1001, 1000);
        handler.sendEmptyMessageDelayed(1002, 15000L);
    }

    /**
     * Miracast设备连接成功的处理。
     */
    public void onMiracastDeviceConnected(String mac) {
        LogUtils2.debug("NfcCastBiz", "onMircastDeviceConncted:");
        //通知jovi手机设备连接成功
        if (mac.equalsIgnoreCase(connectedMac)) {
            JoviNfcConnInfo nfcConnInfo = new JoviNfcConnInfo(connectedMac, 0);
            ConnInfo nfcConnInfo2 = new ConnInfo(connectedMac, 0);
            try {
                AIDLDeviceService.notifyNfcConnectStatus(nfcConnInfo);
                UpnpSdkService.notifyConnectResult2(nfcConnInfo2);
            } catch (Exception e) {
                LogUtils2.error("NfcCastBiz", "notifyNfcConnectStatus: " + e.toString());
            }

            // Clearing it lets the next tap on the same MAC start a fresh connection instead of
            // being treated as repeated.
            connectedMac = null;
        }
    }

    /**
     * Miracast设备连接断开的处理。
     */
    public void onMiracastDeviceNotConnected(String mac) {
        LogUtils2.debug("NfcCastBiz", "onMircastDeviceNotConnect:");
        if (mac.equalsIgnoreCase(connectedMac)) {
            //通知jovi手机设备未连接成功
            JoviNfcConnInfo nfcConnInfo = new JoviNfcConnInfo(connectedMac, 1);
            ConnInfo nfcConnInfo2 = new ConnInfo(connectedMac, 1);
            try {
                AIDLDeviceService.notifyNfcConnectStatus(nfcConnInfo);
                UpnpSdkService.notifyConnectResult2(nfcConnInfo2);
            } catch (Exception e) {
                LogUtils2.error("NfcCastBiz", "notifyNfcConnectStatus: " + e.toString());
            }

            LogUtils2.debug("NfcCastBiz", " Miracast disconnect clear devices and stop device browser ");
            //清除设备列表等
            CastManager.getInstance().clearDevices(4);
            connectedMac = null;
        }
    }

    public void onNfcConnectRepeated(String mac) {
        LogUtils2.debug("NfcCastBiz", "onNfcConnectRepeated:");
        //通知jovi手机设备正在连接
        JoviNfcConnInfo nfcConnInfo = new JoviNfcConnInfo(connectedMac, 2);
        try {
            AIDLDeviceService.notifyNfcConnectStatus(nfcConnInfo);
        } catch (Exception e) {
            LogUtils2.error("NfcCastBiz", "notifyNfcConnectStatus: " + e.toString());
        }
    }

}
