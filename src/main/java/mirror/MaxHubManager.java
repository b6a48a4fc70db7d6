/*
 * Coordinates a screen-mirroring connection described by a scanned QR string. setQrContent stores
 * that string; getDeviceInfo, isApOpen and isSameNetwork parse it again on every call, so it must
 * be set before them. connectDevice is the pre-check: it releases any current UPnP device,
 * remembers the WLAN in use and requests projection permission, while connectMirror attaches the
 * ScreenMirrorListener and starts the ScreenShare connection. recoverWifi rejoins the WLAN
 * remembered by connectDevice. The instance is a lazily created singleton; the remembered WLAN is
 * a static field.
 */
package mirror;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.evrebex.maxhub.aircode.AirCodeManager;
import com.evrebex.maxhub.aircode.QrcodeContent;
import com.evrebex.maxhub.screensharesdk.ScreenMirrorManager;
import com.evrebex.maxhub.screensharesdk.ScreenShare;
import com.evrebex.maxhub.screensharesdk.ScreenShareStatus;
import com.evrebex.maxhub.screensharesdk.ServerConnectCallback;
import com.evrebex.maxhub.screensharesdk.connection.ConnectionInfo;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.PermissionUtils;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.List;

import app.cast.AudioPushBiz;
import app.cast.ImagePushBiz;
import config.ReportConfig;
import app.device.RemoteDevice2;
import app.renderer.ZenlerenDevice;
import app.renderer.MaxHubDevice;
import app.upnp.UpnpDeviceManager;
import callback.ActionCallback2;

public class MaxHubManager {
    private static MaxHubManager instance;

    /**
     * Raw QR text; null until setQrContent is called, and isSameNetwork returns false while it is
     * null.
     */
    private String qrContent = null;

    /**
     * SSID as returned by CommonUtils.getWifiSsid, written by connectDevice and read by
     * recoverWifi.
     */
    private static String preConnectWlan;

    /**
     * Created on the first call and reused afterwards.
     */
    public static MaxHubManager getInstance() {
        if (instance == null) {
            instance = new MaxHubManager();
        }
        return instance;
    }

    /**
     * Nothing happens until checkWifiApVerify calls onConfirm; the QR content is read at that
     * moment, not when connectMirror is called.
     */
    public void connectMirror(ServerConnectCallback callback) {
        CommonUtils.checkWifiApVerify(new ActionCallback2() {
            @Override
            public void onConfirm() {
                Logger2.i("MaxHubManager", "connect confirmClick");
                ScreenMirrorManager screenMirrorManager = ScreenShare.getInstance().getScreenMirrorManager();
                ScreenMirrorListener screenMirrorListener = ScreenMirrorListener.getInstance();
                // On tablets the listener is still registered below but is not given the mirror
                // manager.
                if (!CommonUtils.isTabletDevice()){
                    screenMirrorListener.setScreenMirrorManager(screenMirrorManager);
                }
                screenMirrorManager.addListener(screenMirrorListener);
                // A session that is not IDLE is disconnected first, and the new listener keeps the
                // QR content and callback so its onError can connect afterwards. From IDLE an
                // empty listener is installed and the connect starts at once, with
                // connectStartTime stamped for the elapsed time in the success report.
                if (ScreenShare.getInstance().getStatus() != ScreenShareStatus.IDLE) {
                    ScreenShare.getInstance().setConnectListener(new MaxHubConnectListener(getQrContent(), true, callback));
                    ScreenShare.getInstance().disconnect();

                } else {
                    ScreenShare.getInstance().setConnectListener(new MaxHubConnectListener());
                    ReportConfig.connectStartTime = System.currentTimeMillis();
                    ScreenShare.getInstance().connect(getQrContent(), true, callback);
                }
            }
        });
    }

    /**
     * A fresh device is built on each call from the parsed QR content, with fields copied across
     * as shown: password to mirror code, SSID to session token, AP IP to session key, IP to device
     * id, then port, type, and version to pin code.
     */
    public MaxHubDevice getDeviceInfo() {
        MaxHubDevice maxHubDevice = new MaxHubDevice(3);
        QrcodeContent qrcodeContent = AirCodeManager.parseQrcodeContent(qrContent);
        ConnectionInfo connectionInfo = ConnectionInfo.transformQrcodeContent(qrcodeContent);

        maxHubDevice.setMirrorCode(connectionInfo.getPassword());
        maxHubDevice.setSessionToken(connectionInfo.getSsid());
        maxHubDevice.setSessionKey(connectionInfo.getApIp());
        maxHubDevice.setDeviceId(connectionInfo.getIp());
        maxHubDevice.setMirrorPort(connectionInfo.getPort());
        maxHubDevice.setConnectType(connectionInfo.getType());
        maxHubDevice.setPinCode(connectionInfo.getVersion());
        return maxHubDevice;
    }

    public String getQrContent() {
        return qrContent;
    }

    public void setQrContent(String qrContent) {
        this.qrContent = qrContent;
    }

    /**
     * True when the SSID encoded in the QR content appears among the Wi-Fi scan results.
     */
    public boolean isApOpen() {
        QrcodeContent qrcodeContent = AirCodeManager.parseQrcodeContent(qrContent);
        ConnectionInfo connectionInfo = ConnectionInfo.transformQrcodeContent(qrcodeContent);
        boolean hasWifi = hasWifiSsid(UpnpApplication.getInstance(), connectionInfo.getSsid());
        Logger2.i("MaxHubManager", " MaxHubManager isApOpen ssid: " + hasWifi);
        return hasWifi;

    }

    private boolean hasWifiSsid(Context context, String stringSsid) {

        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        //开启wifi扫描
        wm.startScan();
        //获取扫描结果
        List<ScanResult> scanResults = wm.getScanResults();
        // Returns on the first exact, case-sensitive SSID match; an empty result list gives false.
        for (ScanResult scanResult : scanResults) {
            String wifiSsid = scanResult.SSID;
            if (wifiSsid.equals(stringSsid)) {
                Logger2.i("MaxHubManager", " MaxHubManager ScanWifiInfo has scanResult wifi ");
                return true;
            }
        }
        return false;
    }

    /**
     * Two checks in order: the connected SSID against ssid in quoted form, so ssid Room1 matches a
     * current SSID of "Room1"; otherwise a ping to ipAddress. A null current SSID returns false
     * without pinging.
     */
    public boolean isInSameLan(String ipAddress, String ssid) {
        Logger2.i("MaxHubManager", " MaxHubManager isInSameLAN,ipAddress: ");
        String currentConnectedSsid = CommonUtils.getWifiSsid(UpnpApplication.getInstance());
        if (null == currentConnectedSsid) {
            return false;
        }
        if (currentConnectedSsid.equals(String.format("\"%s\"", ssid))) {
            return true;
        }
        boolean flag = false;
        // Three echo requests with a one-second deadline; reading the output below waits for
        // ping's lines.
        String[] command = {"/system/bin/ping", "-c", "3", "-w", "1", String.valueOf(ipAddress)};
        Runtime runtime = Runtime.getRuntime();
        try {
            Process exec = runtime.exec(command);
            InputStreamReader inputStreamReader = new InputStreamReader(exec.getInputStream(), "utf-8");
            LineNumberReader lineNumberReader = new LineNumberReader(inputStreamReader);
            String strLine;

            while ((strLine = lineNumberReader.readLine()) != null) {
                // a reply line carries a ttl with one of the common default values
                if (strLine.contains("ttl")) {
                    // For example, a reply line ending in "ttl=64 time=2 ms" contains both "ttl"
                    // and "64", so the host counts as reachable.
                    if (strLine.contains("32") || strLine.contains("64") || strLine.contains("128") || strLine.contains("255")) {
                        flag = true;
                        break;
                    }
                }
            }

        } catch (Exception e) {
            // A failure to start ping or read its output is logged and leaves the result false.
            Logger2.e("MaxHubManager", e.getMessage());
        }
        return flag;
    }

    /**
     * Uses the local IP and SSID carried in the QR content.
     */
    public boolean isSameNetwork() {
        if (getQrContent() != null) {
            QrcodeContent parseQrcodeContent = AirCodeManager.parseQrcodeContent(qrContent);
            String localIp = parseQrcodeContent.getLocalIp();
            String ssid = parseQrcodeContent.getSSID();
            Logger2.i("MaxHubManager", " MaxHubManager localIp ");
            boolean flag = isInSameLan(localIp, ssid);
            Logger2.i("MaxHubManager", " MaxHubManager isSameNetWork result: " + flag);
            return flag;
        }
        return false;
    }


    /**
     * 镜像预检查，当前是否有音视频推送
     */
    public void connectDevice(ServerConnectCallback callback) {
        Logger2.i("MaxHubManager", "MaxHubManager connect");
        AudioPushBiz audioPushBiz = AudioPushBiz.getInstance(UpnpApplication.getInstance());
        ImagePushBiz imagePushBiz = ImagePushBiz.getInstance(UpnpApplication.getInstance());

        UpnpDeviceManager upnpDeviceManager = UpnpDeviceManager.getInstance();
        // Any current UPnP device is released first: audio and image pushes stop, the device
        // disconnects, and a ZenlerenDevice clears the current slot while others clear the
        // selection.
        if (null != upnpDeviceManager.getCurrentDevice()) {
            Logger2.i("MaxHubManager", " MaxHubManager connect CurrentSelectDevice != null");
            if (audioPushBiz.isPushActive()) {
                audioPushBiz.stopAudioPush();
            }
            if (imagePushBiz.isPushing()) {
                imagePushBiz.stopImagePush();
            }

            //将当前AVTransporter外连服务解除
            RemoteDevice2 currentDevice = upnpDeviceManager.getCurrentDevice();
            currentDevice.disconnect();
            if (currentDevice instanceof ZenlerenDevice) {
                upnpDeviceManager.setCurrentZenlerenSelectDevice(null);
            } else {
                upnpDeviceManager.setCurrentSelectDevice(null);
            }
        }

        Logger2.i("MaxHubManager", " MaxHubManager getQRInfo(): " + getQrContent() + " status " + ScreenShare.getInstance().getStatus());
        //记录预连接wlan
        preConnectWlan = CommonUtils.getWifiSsid(UpnpApplication.getInstance());
        Logger2.i("MaxHubManager", " MaxHubManager connect mPreConnectWLAN: " + preConnectWlan);
        // Requesting projection permission is the last step, after the current device has been
        // released.
        ProjectionUtils.applyProjectionPermission();
    }

    /**
     * Reconnects to the WLAN recorded before mirroring started.
     */
    public void recoverWifi(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // Without fine location permission the method returns before reading configured networks.
        if (!PermissionUtils.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION, context)) {
            return;
        }
        List<WifiConfiguration> wifiConfigurations = wifiManager.getConfiguredNetworks();

        // Only the first configuration whose SSID equals preConnectWlan is used; the comparison is
        // exact, so both must use the same quoting. A null preConnectWlan matches nothing.
        for (WifiConfiguration conf : wifiConfigurations) {
            if (conf.SSID.equals(preConnectWlan)) {
                int netId = conf.networkId;
                //WIFI开启的情况下，才允许连接已有配置
                if (!wifiManager.isWifiEnabled()) {
                    // Wi-Fi is switched on through CommonUtils before the saved network is
                    // enabled.
                    CommonUtils.enableWifi(context);
                }
                // With attemptConnect true, enableNetwork also tries to connect; a false result is
                // only logged.
                if (wifiManager.enableNetwork(netId, true)) {
                    Logger2.i("MaxHubManager", " MaxHubManager has recovered wifi: ");
                } else {
                    Logger2.i("MaxHubManager", " MaxHubManager failed to recovery wifi: ");
                }
                break;
            }
        }
    }
}
