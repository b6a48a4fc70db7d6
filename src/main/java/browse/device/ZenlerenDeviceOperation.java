/*
 * Wraps ZenlerenHelper's browse calls. Both start methods initialise the helper and then request a
 * delayed browse. Pause only stops browsing, while stop and forceStop also release the helper.
 * Since each start calls init() first, a start after a release re-initialises the helper before
 * browsing.
 */
package browse.device;

import android.os.Handler;

import app.zenleren.ZenlerenHelper;

import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.utils.LogBufferUtils;
import com.vivo.upnpserver.utils.Logger2;

/**
 * zenleren 设备的操作类
 */
public class ZenlerenDeviceOperation extends AbstractDeviceOperation {

    public ZenlerenDeviceOperation(Handler handler) {
        // Zenleren owns flag bit 2.
        super(2, handler);
    }

    @Override
    public void startBrowser() {
        Logger2.debug("ZenlerenDeviceOperationImpl", " browser ");
        LogBufferUtils.logWithTag("ZenlerenDeviceOperationImpl", "zenleren browser  start");

        // init() runs on every start, including when the helper is still initialised after a
        // pause.
        ZenlerenHelper.getInstance(UpnpApplication.getInstance()).init();
        ZenlerenHelper.getInstance(UpnpApplication.getInstance()).startBrowseDelayed();
    }

    @Override
    public void forceStopBrowser() {
        Logger2.debug("ZenlerenDeviceOperationImpl", " forceStopBrowser ");
        ZenlerenHelper.getInstance(UpnpApplication.getInstance()).stopBrowse2();
        ZenlerenHelper.getInstance(UpnpApplication.getInstance()).release();
    }

    @Override
    public void forceStartBrowser() {
        Logger2.debug("ZenlerenDeviceOperationImpl", " forceStartBrowser ");
        ZenlerenHelper.getInstance(UpnpApplication.getInstance()).init();
        ZenlerenHelper.getInstance(UpnpApplication.getInstance()).startBrowseDelayed();
    }

    @Override
    public void pauseBrowser() {
        Logger2.debug("ZenlerenDeviceOperationImpl", " pauseBrowser ");
        LogBufferUtils.logWithTag("ZenlerenDeviceOperationImpl", "pauseBrowser");
        // Leaves the helper initialised, unlike stopBrowser and forceStopBrowser, which also
        // release it.
        ZenlerenHelper.getInstance(UpnpApplication.getInstance()).stopBrowse2();
    }

    @Override
    public void stopBrowser() {
        Logger2.debug("ZenlerenDeviceOperationImpl", " stopBrowser ");
        LogBufferUtils.logWithTag("ZenlerenDeviceOperationImpl", "stopBrowser");
        ZenlerenHelper.getInstance(UpnpApplication.getInstance()).stopBrowse2();
        ZenlerenHelper.getInstance(UpnpApplication.getInstance()).release();
    }
}
