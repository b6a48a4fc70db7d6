package app.cast;

import android.content.Context;

import com.vivo.upnpserver.utils.PushStatusMarkUtils;

import app.device.RemoteDevice2;
import app.upnp.UpnpDeviceManager;

/**
 * Builds the current device's control panel again (after a configuration change), for the push
 * state the panel shows.
 */
public final class CastPanelHelper {
    private static volatile CastPanelHelper instance;

    private CastPanelHelper() {
    }

    public static CastPanelHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (CastPanelHelper.class) {
                if (instance == null) {
                    instance = new CastPanelHelper();
                }
            }
        }
        return instance;
    }

    public void refreshPanel() {
        RemoteDevice2 device = UpnpDeviceManager.getInstance().getCurrentDevice();
        if (device != null) {
            device.setVolume(PushStatusMarkUtils.getCurrentStatus());
        }
    }
}
