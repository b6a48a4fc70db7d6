package cast.connect;

import com.vivo.castmodule.common.p2p.DeviceScanInfo;

import java.util.List;

import app.upnp.UpnpDeviceManager;

/**
 * Hands each vivo-cast scan result (pads and PCs) to the device registry.
 */
public class CastScanListener implements ScanCallback {
    @Override
    public void onDevicesRefresh(List<DeviceScanInfo> list) {
        if (list != null) {
            UpnpDeviceManager.getInstance().addVivoCastDevices(list);
        }
    }
}
