/*
 * Maps the search calls onto the CastManager scan API under flag bit 8. startBrowser and
 * forceStartBrowser both scan with one shared listener and record search type "3" in
 * ReportManager2. stopBrowser, pauseBrowser and forceStopBrowser all just stop the scan.
 */
package browse.device;

import android.os.Handler;

import cast.connect.CastManager;
import cast.connect.CastScanListener;

import com.vivo.upnpserver.utils.LogBufferUtils;
import com.vivo.upnpserver.utils.Logger2;

import report.ReportManager2;

public class ProprietaryCastDeviceOperation extends AbstractDeviceOperation {

    /**
     * Created once in the constructor and passed to every scan call, so repeated starts reuse the
     * same listener instance.
     */
    private CastScanListener scanListener = null;

    public ProprietaryCastDeviceOperation(Handler handler) {
        super(8, handler);
        scanListener = new CastScanListener();
    }

    @Override
    public void startBrowser() {
        Logger2.debug("VivocastDeviceOperationImpl", "browser");
        LogBufferUtils.logWithTag("VivocastDeviceOperationImpl", "examplecast browser  start");
        CastManager.getInstance().scan(scanListener);

        // Stores the scan start time in milliseconds, then marks search type 3 active before
        // reporting the start.
        ReportManager2.connectDeviceAddress = System.currentTimeMillis();
        ReportManager2.searchType3Active = true;
        ReportManager2.reportStartSearch("3");
    }

    @Override
    public void forceStopBrowser() {
        Logger2.debug("VivocastDeviceOperationImpl", "forceStopBrowser");
        CastManager.getInstance().stopScan();
    }

    @Override
    public void forceStartBrowser() {
        Logger2.debug("VivocastDeviceOperationImpl", "forceStartBrowser");
        CastManager.getInstance().scan(scanListener);

        ReportManager2.connectDeviceAddress = System.currentTimeMillis();
        ReportManager2.searchType3Active = true;
        ReportManager2.reportStartSearch("3");
    }

    @Override
    public void pauseBrowser() {
        Logger2.debug("VivocastDeviceOperationImpl", "pauseBrowser");
        LogBufferUtils.logWithTag("VivocastDeviceOperationImpl", "pauseBrowser");
        CastManager.getInstance().stopScan();
    }

    @Override
    public void stopBrowser() {
        Logger2.debug("VivocastDeviceOperationImpl", "stopBrowser");
        LogBufferUtils.logWithTag("VivocastDeviceOperationImpl", "stopBrowser");
        CastManager.getInstance().stopScan();
    }
}
