/*
 * Runs one jUPnP stack for the lifetime of the Android service. onCreate builds the stack from a
 * ServiceConfiguration and starts it, onBind hands out a binder whose getters all reach into that
 * same stack, and onDestroy shuts it down. Clients therefore use the registry and control point
 * only between creation and destruction. The bind-address property is read once, when the
 * configuration is built. With the property unset, the library's default address choice and
 * datagram handling apply unchanged.
 */
package com.vivo.upnpserver.cling.devicesearch;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.util.Collections;

import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceConfiguration;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.android.AndroidUpnpService;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.registry.Registry;
import org.jupnp.transport.impl.DatagramIOConfigurationImpl;
import org.jupnp.transport.impl.DatagramIOImpl;
import org.jupnp.transport.impl.NetworkAddressFactoryImpl;
import org.jupnp.transport.spi.DatagramIO;
import org.jupnp.transport.spi.NetworkAddressFactory;

/**
 * Hosts the UPnP stack (control point, registry, local devices) while bound; UpnpServerManager and
 * MediaShareManager bind it and talk to the stack through the AndroidUpnpService binder.
 */
public class UpnpDeviceService extends Service {

    /**
     * System property naming the only address the stack binds to (e.g. 127.0.0.1). When set, SSDP
     * multicast is not sent and peers are handed in by their descriptor URL.
     */
    public static final String BIND_ADDRESS_PROPERTY = "upnp.bind.address";

    /**
     * Assigned in onCreate and shared by every binder call. It is null before that, so the binder
     * getters depend on the service having been created.
     */
    protected UpnpService upnpService;
    protected Binder binder = new UpnpServiceBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        // Startup runs straight after construction. Because Android calls onCreate before onBind,
        // the stack is running before any client gets the binder.
        upnpService = new UpnpServiceImpl(createConfiguration());
        upnpService.startup();
    }

    protected UpnpServiceConfiguration createConfiguration() {
        return new ServiceConfiguration(System.getProperty(BIND_ADDRESS_PROPERTY));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // The stack is stopped before the base class tears down the service.
        upnpService.shutdown();
        super.onDestroy();
    }

    protected class UpnpServiceBinder extends Binder implements AndroidUpnpService {
        public UpnpService get() {
            return upnpService;
        }

        public UpnpServiceConfiguration getConfiguration() {
            return upnpService.getConfiguration();
        }

        public Registry getRegistry() {
            return upnpService.getRegistry();
        }

        public ControlPoint getControlPoint() {
            return upnpService.getControlPoint();
        }
    }

    /**
     * The default configuration without its desktop-runtime check; with a bind address it keeps to
     * that address alone.
     */
    public static class ServiceConfiguration extends DefaultUpnpServiceConfiguration {
        private final String bindAddress;

        public ServiceConfiguration(String bindAddress) {
            // The listen port is chosen once, when the configuration is built, so it stays fixed
            // for the stack's life.
            super(freePort(), 0, false);
            this.bindAddress = bindAddress;
        }

        /**
         * jUPnP's Jetty stream server announces the port it is given, so an unused one is picked
         * here rather than 0.
         */
        private static int freePort() {
            // Binding port 0 lets the system choose an unused port. The socket closes at the end
            // of the try block, and the port number is handed to the stack.
            try (ServerSocket socket = new ServerSocket(0)) {
                return socket.getLocalPort();
            } catch (java.io.IOException e) {
                // If no socket can be opened, construction fails with an unchecked exception, so
                // the stack never starts with an unknown port.
                throw new IllegalStateException(e);
            }
        }

        @Override
        protected NetworkAddressFactory createNetworkAddressFactory(int streamListenPort, int multicastResponsePort) {
            // Without a bind address, the library picks interfaces as it normally would.
            if (bindAddress == null) {
                return super.createNetworkAddressFactory(streamListenPort, multicastResponsePort);
            }
            return new NetworkAddressFactoryImpl(streamListenPort, multicastResponsePort) {
                @Override
                protected boolean isUsableNetworkInterface(NetworkInterface iface) {
                    // An interface is kept only if one of its addresses equals the bind address,
                    // e.g. the loopback interface for 127.0.0.1.
                    return Collections.list(iface.getInetAddresses()).contains(address());
                }

                @Override
                protected boolean isUsableAddress(NetworkInterface iface, InetAddress address) {
                    // Within a kept interface, only that one address is used; any other address on
                    // the same interface is skipped.
                    return address.equals(address());
                }
            };
        }

        @Override
        public DatagramIO createDatagramIO(NetworkAddressFactory networkAddressFactory) {
            if (bindAddress == null) {
                return super.createDatagramIO(networkAddressFactory);
            }
            return new DatagramIOImpl(new DatagramIOConfigurationImpl()) {
                @Override
                public synchronized void send(DatagramPacket datagram) {
                    if (!datagram.getAddress().isMulticastAddress()) {
                        super.send(datagram);
                    }
                }
            };
        }

        /**
         * Resolves the bind address on every call. A name that cannot be resolved throws
         * IllegalArgumentException carrying that name.
         */
        InetAddress address() {
            try {
                return InetAddress.getByName(bindAddress);
            } catch (java.net.UnknownHostException e) {
                throw new IllegalArgumentException(bindAddress, e);
            }
        }
    }
}
