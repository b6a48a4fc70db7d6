/*
 * Builds the local UPnP MediaServer device, version 1, with one service bound from
 * MediaServerService's annotations. The UDN is a name-based UUID from a fixed string, so every
 * call yields the same device identity. Returns null when jupnp rejects the device model.
 */
package app.media;

import android.os.Build;

import com.vivo.upnpserver.utils.Logger2;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.UUID;

import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.ValidationException;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.meta.ManufacturerDetails;
import org.jupnp.model.meta.ModelDetails;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;

public class MediaShareLocalDevFactory {
    public static LocalDevice createLocalDevice2(String deviceName) {
        Logger2.debug("MediaShareLocalDevFactory", "  createLocalDevice    devName = " + deviceName);
        UDN udn = new UDN(UUID.nameUUIDFromBytes("GNaP-MediaServer".getBytes()));
        DeviceIdentity identity = new DeviceIdentity(udn);
        UDADeviceType type = new UDADeviceType("MediaServer", 1);

        try {
            // Escaping each percent sign as "%25" first lets URLDecoder turn "+" into a space
            // while keeping literal percent signs: "50%+off" becomes "50% off". A null deviceName
            // throws NullPointerException here.
            deviceName = URLDecoder.decode(deviceName.replaceAll("%", "%25"), "utf-8");
        } catch (UnsupportedEncodingException e) {
            Logger2.error("MediaShareLocalDevFactory", "  createLocalDevice() ," + e.getMessage());
        }

        // The manufacturer comes from the Android build; if decoding failed, the name passed in is
        // used unchanged.
        DeviceDetails details = new DeviceDetails(deviceName, new ManufacturerDetails(Build.MANUFACTURER), new ModelDetails("GNaP", "GNaP MediaServer for Android", "v1"));
        AnnotationLocalServiceBinder binder = new AnnotationLocalServiceBinder();
        LocalService service = binder.read(MediaServerService.class);
        // The manager lets jupnp create and call MediaServerService instances for this service's
        // actions.
        service.setManager(new DefaultServiceManager(service, MediaServerService.class));

        try {
            return new LocalDevice(identity, type, details, service);
        } catch (ValidationException e) {
            Logger2.error("MediaShareLocalDevFactory", "  createLocalDevice() ," + e.getMessage());
            return null;
        }
    }
}
