/*
 * Drives DLNA discovery through the shared UPnP service. The start paths first consult
 * isBrowsingBlocked. They then either bring the service up or, when it already exists, send a UPnP
 * search for MediaRenderer devices. Pausing clears the found remote devices, and stopping also
 * shuts the service down. Both leave everything in place while UpnpDeviceManager's current device
 * is a DlnaDevice or ZenlerenDevice. Losing the network stops the service regardless. Only
 * startBrowser records search-start data in ReportManager2.
 */
package browse.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;

import app.cast.UpnpServerManager;
import app.device.IpUtil;
import app.device.RemoteDevice2;
import app.zenleren.ZenlerenHelper;
import app.renderer.DlnaDevice;
import app.renderer.ZenlerenDevice;
import app.upnp.UpnpDeviceManager;

import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.LogBufferUtils;
import com.vivo.upnpserver.utils.Logger2;

import org.jupnp.android.AndroidUpnpService;
import org.jupnp.model.message.header.UDADeviceTypeHeader;
import org.jupnp.model.types.UDADeviceType;

import report.ReportManager2;

/**
 * dlna 设备的操作类
 */
public class DlnaDeviceOperation extends AbstractDeviceOperation {

    public DlnaDeviceOperation(Handler handler) {
        // DLNA uses flag bit 1, so any nowFlag with bit 1 set (for example 3 or 5) matches it in
        // the inherited flag checks.
        super(1, handler);
    }

    @Override
    public void startBrowser() {

        Logger2.debug("DlnaDeviceOperationImpl", "browser  start");
        LogBufferUtils.logWithTag("DlnaDeviceOperationImpl", "dlna browser  start");
        if (isBrowsingBlocked()) {
            Logger2.debug("DlnaDeviceOperationImpl", "browser  return");
            return;
        }

        // When the service is not yet running, this call only refreshes the local address and
        // starts initialising the service. No search is sent until a later start finds the service
        // present.
        AndroidUpnpService androidUpnpService = UpnpServerManager.getInstance().getUpnpService();
        if (androidUpnpService == null) {
            Logger2.debug("DlnaDeviceOperationImpl", " browser ");
            IpUtil.refreshLocalAddress();
            UpnpServerManager.getInstance().initUpnpService2(UpnpApplication.getInstance());
        } else {
            Logger2.debug("DlnaDeviceOperationImpl", " search ");
            androidUpnpService.getControlPoint().search(new UDADeviceTypeHeader(new UDADeviceType("MediaRenderer")));
            // The start time and the active search-type marker are recorded only when a search was
            // actually sent, not when the service had to be initialised first.
            ReportManager2.dlnaSearchStartTime = System.currentTimeMillis();
            ReportManager2.searchType4Active = true;
            ReportManager2.reportStartSearch("4");
        }
    }

    @Override
    public void forceStopBrowser() {
        Logger2.debug("DlnaDeviceOperationImpl", " forceStopBrowser ");
        // Clears the found devices without checking the current device and without stopping the
        // UPnP service, unlike stopBrowser.
        UpnpServerManager.getInstance().clearRemoteDevices();
    }


    @Override
    public void forceStartBrowser() {
        // Same steps as startBrowser, but with no ring-buffer log entry and no ReportManager2
        // bookkeeping.
        Logger2.debug("DlnaDeviceOperationImpl", " forceStartBrowser ");
        if (isBrowsingBlocked()) {
            Logger2.debug("DlnaDeviceOperationImpl", "browser  return");
            return;
        }

        AndroidUpnpService androidUpnpService = UpnpServerManager.getInstance().getUpnpService();
        if (androidUpnpService == null) {
            Logger2.debug("DlnaDeviceOperationImpl", " browser ");
            IpUtil.refreshLocalAddress();
            UpnpServerManager.getInstance().initUpnpService2(UpnpApplication.getInstance());
        } else {
            androidUpnpService.getControlPoint().
                    search(new UDADeviceTypeHeader(new UDADeviceType("MediaRenderer")));
        }
    }

    @Override
    public void pauseBrowser() {
        Logger2.debug("DlnaDeviceOperationImpl", " pauseBrowser ");
        LogBufferUtils.logWithTag("DlnaDeviceOperationImpl", "pauseBrowser");
        RemoteDevice2 remoteDevice2 = UpnpDeviceManager.getInstance().getCurrentDevice();
        // A null current device also clears the found devices. Only an active DLNA or Zenleren
        // device keeps them.
        if (remoteDevice2 == null
                || (!(remoteDevice2 instanceof DlnaDevice)
                && !(remoteDevice2 instanceof ZenlerenDevice))) {
            //当前不是dlna被投屏，也不是自己的镜像模式，就关闭搜索
            UpnpServerManager.getInstance().clearRemoteDevices();
        }
    }

    @Override
    public void pauseOnFlag(int nowFlag) {
        // Same check as the inherited pauseOnFlag, with the mask read through getFlags().
        if ((nowFlag & getFlags()) == getFlags()) {
            pauseBrowser();
        }
    }

    /**
     * 网络变化时更新dlna搜索状态，无网络时关闭dlna服务
     *
     * @param isConnect true : 有网络连接， false ： 无网络
     */
    @Override
    public void autoUpdateSearchByNetChange(boolean isConnect) {
        Logger2.debug("DlnaDeviceOperationImpl", "autoUpdateSearchByNetChange isConnect : " + isConnect);

        if (isConnect) {
            super.autoUpdateSearchByNetChange(true);
        } else {
            // Unlike stopBrowser, losing the network stops the UPnP service even while a DLNA or
            // Zenleren device is current.
            UpnpServerManager.getInstance().stopUpnpService();
        }
    }

    @Override
    public void stopBrowser() {
        Logger2.debug("DlnaDeviceOperationImpl", " stopBrowser "
                + ZenlerenHelper.getInstance(UpnpApplication.getInstance()).isMirroring2());
        LogBufferUtils.logWithTag("DlnaDeviceOperationImpl", "stopBrowser");
        RemoteDevice2 remoteDevice2 = UpnpDeviceManager.getInstance().getCurrentDevice();
        // instanceof is false for null, so with no current device the else branch clears the
        // devices and stops the service.
        if ((remoteDevice2 instanceof DlnaDevice)
                || (remoteDevice2 instanceof ZenlerenDevice)) {
            //当前是dlna被投屏或自己的镜像模式，不关闭dlna监听
        } else {
            UpnpServerManager.getInstance().clearRemoteDevices();
            UpnpServerManager.getInstance().stopUpnpService();
        }
    }

    /**
     * wifi没有打开，或当前非wifi网络需要屏蔽dlna搜索时，返回 true
     */
    private boolean isBrowsingBlocked() {
        // Searching is blocked when CommonUtils reports Wi-Fi networking not enabled. Otherwise
        // the active connection type decides.
        if (!CommonUtils.isNetworkEnabledFor(ConnectivityManager.TYPE_WIFI, UpnpApplication.getInstance())) {
            Logger2.debug("DlnaDeviceOperationImpl", "checkWifiOrApSupport return");
            return true;
        } else {
            ConnectivityManager cm;
            cm = (ConnectivityManager) UpnpApplication.getInstance()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Without a connectivity manager or an active network, the search is allowed rather
            // than blocked.
            if (cm == null || cm.getActiveNetworkInfo() == null) {
                return false;
            }

            int type = cm.getActiveNetworkInfo().getType();
            Logger2.debug("DlnaDeviceOperationImpl", " browser type " + type);
            // For example, if Wi-Fi is enabled but the active network is mobile and the
            // application's block-DLNA setting is on, the search is refused. If the active network
            // is Wi-Fi, this check never blocks.
            if (type != ConnectivityManager.TYPE_WIFI && UpnpApplication.getInstance().isBlockDlnaSearch()) {
                //之前不能投屏的网络，那么直接不能搜索设备
                Logger2.debug("DlnaDeviceOperationImpl", "needBlockDlnaSearch return ");
                return true;
            }
        }
        return false;
    }

}
