package w8;

import android.os.Handler;

import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.registry.DefaultRegistryListener;
import org.jupnp.registry.Registry;

import app.renderer.DlnaDevice;

/**
 * Hands each remote device the registry adds (what 0) or removes (what 1) to the handler as a
 * DlnaDevice of type 1.
 */
public class DeviceRegistryListener extends DefaultRegistryListener {
    private final Handler handler;

    public DeviceRegistryListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
        handler.obtainMessage(0, new DlnaDevice(device, 0)).sendToTarget();
    }

    @Override
    public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
        handler.obtainMessage(1, new DlnaDevice(device, 0)).sendToTarget();
    }
}
