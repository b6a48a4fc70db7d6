/*
 * Controls Miracast (Wi-Fi Display) scanning through WifiDisplayController under flag bit 4. Both
 * start paths need Wi-Fi Display enabled and no cast in progress, but they differ in which
 * foreground processes count. Stop, pause and forceStop do the same two steps: refresh the
 * Miracast device in UpnpDeviceManager, then stop the scan.
 */
package browse.device;

import android.os.Handler;

import app.device.RemoteDevice2;
import app.upnp.CastManager;
import app.upnp.UpnpDeviceManager;

import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.LogBufferUtils;
import com.vivo.upnpserver.utils.Logger2;

import app.cast.WifiDisplayController;

public class MiracastDeviceOperation extends AbstractDeviceOperation {

    public MiracastDeviceOperation(Handler handler) {
        super(4, handler);
    }

    @Override
    public void startBrowser() {
        if (!CommonUtils.isWfdEnabled()) {
            return;
        }
        Logger2.debug("MiracastDeviceOperationImpl", " browser ");
        LogBufferUtils.logWithTag("MiracastDeviceOperationImpl", "miracast browser  start");
        RemoteDevice2 remoteDevice2 = UpnpDeviceManager.getInstance().getCurrentDevice();
        //当WFD开启，直接开启搜索设备
        boolean isBackground = !CommonUtils.isProcessForeground(UpnpApplication.getInstance(),
                UpnpApplication.getInstance().getPackageName())
                && !CommonUtils.isProcessForeground(UpnpApplication.getInstance(), "com.vivo.obvezo.obdeto")
                && !CommonUtils.isProcessForeground(UpnpApplication.getInstance(), "com.android.systemui");
        // The device part reduces to one of three cases: no current device, a current device whose
        // type is not 4, or CastManager reporting open. So a type-4 current device with
        // CastManager closed blocks the scan.
        if (!WifiDisplayController.isCasting(UpnpApplication.getInstance()) && !isBackground
                && (remoteDevice2 == null || remoteDevice2.getType() != 4
                || remoteDevice2.getType() == 4
                && CastManager.getInstance().isOpen())) { //当前不处于投屏中的时候，开始搜索
            WifiDisplayController.getInstance().startWifiDisplayScan2();
        }
    }

    @Override
    public void forceStopBrowser() {
        Logger2.debug("MiracastDeviceOperationImpl", " forceStopBrowser ");
        UpnpDeviceManager.getInstance().updateMiracastDevice();
        WifiDisplayController.getInstance().stopWifiDisplayScan2();
    }


    @Override
    public void forceStartBrowser() {
        if (!CommonUtils.isWfdEnabled()) {
            return;
        }
        Logger2.debug("MiracastDeviceOperationImpl", " forceStartBrowser ");
        // Stricter than startBrowser: the system UI process does not count as foreground here, and
        // the current device is not consulted.
        if (!WifiDisplayController.isCasting(UpnpApplication.getInstance())
                && (CommonUtils.isProcessForeground(UpnpApplication.getInstance(),
                UpnpApplication.getInstance().getPackageName())
                || CommonUtils.isProcessForeground(UpnpApplication.getInstance(),
                "com.vivo.obvezo.obdeto"))) {
            WifiDisplayController.getInstance().startWifiDisplayScan2();
        }
    }

    @Override
    public void pauseBrowser() {
        Logger2.debug("MiracastDeviceOperationImpl", " pauseBrowser ");
        LogBufferUtils.logWithTag("MiracastDeviceOperationImpl", "pauseBrowser");
        UpnpDeviceManager.getInstance().updateMiracastDevice();
        WifiDisplayController.getInstance().stopWifiDisplayScan2();
    }

    @Override
    public void stopBrowser() {
        Logger2.debug("MiracastDeviceOperationImpl", " stopBrowser ");
        LogBufferUtils.logWithTag("MiracastDeviceOperationImpl", "stopBrowser");
        UpnpDeviceManager.getInstance().updateMiracastDevice();
        WifiDisplayController.getInstance().stopWifiDisplayScan2();
    }

}
