/*
 * Stand-in for jUPnP's Android module (org.jupnp.android, not served on Maven Central): the binder
 * interface of the Android service that hosts a UPnP stack. Called members only; the hosting
 * service is the app's own com.vivo.upnpserver.cling.devicesearch.UpnpDeviceService.
 */
package org.jupnp.android;

import org.jupnp.UpnpService;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.registry.Registry;

public interface AndroidUpnpService {

    UpnpService get();

    Registry getRegistry();

    ControlPoint getControlPoint();
}
