/*
 * Receives device-browse results from the cast SDK. On result code 1 it adds the found services to
 * UpnpDeviceManager on the handler's thread.
 */
package zenleren.callbacks;

import android.os.Handler;

import com.hpplay.sdk.source.browse.api.IBrowseListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.vivo.upnpserver.utils.Logger2;

import app.upnp.UpnpDeviceManager;

import java.util.List;

public class ZenlerenBrowseListener implements IBrowseListener {

    private Handler handler;

    public ZenlerenBrowseListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onBrowse(int resultCode, List<LelinkServiceInfo> services) {
        Logger2.debug("ZenlerenBrowserListener", "onBrowse resultCode : " + resultCode);
        // Any result code other than 1 is only logged.
        switch (resultCode) {
            case 1:
                // The add is posted to the handler, so it runs on the handler's looper thread
                // after this callback returns, using the list as received.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        UpnpDeviceManager.getInstance().addZenlerenDevices(services);
                    }
                });
                break;
        }
    }
}
