/*
 * Finds a peer-to-peer MAC embedded in a text message and checks it against the known Miracast
 * devices. It connects by selecting the matching device and calling onDisconnected(0) on it.
 */
package app.cast;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.utils.LogUtils2;

import app.upnp.UpnpDeviceManager;
import app.device.RemoteDevice2;

/**
 * tcl独立投屏
 */
public class TclCastManager {

    private static TclCastManager instance;

    private Context appContext;

    public static TclCastManager getInstance() {
        if (instance == null) {
            instance = new TclCastManager();
        }
        return instance;
    }

    public TclCastManager() {
        appContext = UpnpApplication.getInstance().getApplicationContext();
    }



    //解析MacAddress："p2pMac=" 之后的17个字符
    public String parseP2pMac(String message) {
        // Example: "id=1 p2pMac=AA:BB:CC:DD:EE:FF" gives "aa:bb:cc:dd:ee:ff". Returns null when
        // the key is absent. substring throws if fewer than 17 characters follow the key.
        int macIndex;
        String deviceMac = null;
        if ((macIndex = message.indexOf("p2pMac=")) != -1) {
            deviceMac = message.substring(macIndex + 7, macIndex + 24).toLowerCase();
        }

        return deviceMac;
    }

    //判断是否有这台设备
    public boolean hasMatchingDevice(String message) {
        LogUtils2.info("TclCastBiz", " getMatchResult  scanResult ");
        int macIndex;
        String deviceMac = null;
        RemoteDevice2 miracastDevice = null;
        boolean isMatched = false;
        if ((macIndex = message.indexOf("p2pMac=")) != -1) {
            // Same extraction as parseP2pMac, lower-cased only for the lookup. Returns true only
            // when the Miracast device list holds that MAC.
            deviceMac = message.substring(macIndex + 7, macIndex + 24);
            miracastDevice = UpnpDeviceManager.getInstance().getMiracastDevice(deviceMac.toLowerCase());
            LogUtils2.info("TclCastBiz", " getMatchResult  miracastDevice " + miracastDevice);
            if (miracastDevice != null) {
                isMatched = true;
            }
        }
        return isMatched;
    }

    //连接指定的设备
    public void connectDevice(String matchedMacAddress) {
        if (TextUtils.isEmpty(matchedMacAddress)) {
            return;
        }
        UpnpDeviceManager deviceManager = UpnpDeviceManager.getInstance();
        // The selection is cleared first, so a MAC with no Miracast device leaves nothing
        // selected. The lookup uses the string as given, without lower-casing.
        deviceManager.setSelectingDevice(null);
        RemoteDevice2 miracastDevice = deviceManager.getMiracastDevice(matchedMacAddress);
        if(miracastDevice != null){
            deviceManager.setSelectingDevice(miracastDevice);
            miracastDevice.onDisconnected(0);
        }
    }
}
