package app.cast;

import com.vivo.upnpserver.cling.devicesearch.UpnpDeviceService;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.servlet.Servlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.model.gena.LocalGENASubscription;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.meta.RemoteDeviceIdentity;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;
import org.jupnp.protocol.ProtocolFactory;
import org.jupnp.protocol.RetrieveRemoteDescriptors;
import org.jupnp.registry.Registry;
import org.jupnp.registry.RegistryImpl;
import org.jupnp.transport.impl.ServletStreamServerConfigurationImpl;
import org.jupnp.transport.impl.ServletStreamServerImpl;
import org.jupnp.transport.spi.NetworkAddressFactory;
import org.jupnp.transport.spi.ServletContainerAdapter;
import org.jupnp.transport.spi.StreamServer;
import org.jupnp.support.avtransport.AbstractAVTransportService;
import org.jupnp.support.avtransport.lastchange.AVTransportLastChangeParser;
import org.jupnp.support.avtransport.lastchange.AVTransportVariable;
import org.jupnp.support.lastchange.LastChangeAwareServiceManager;
import org.jupnp.support.model.Channel;
import org.jupnp.support.model.DeviceCapabilities;
import org.jupnp.support.model.MediaInfo;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.StorageMedium;
import org.jupnp.support.model.TransportAction;
import org.jupnp.support.model.TransportInfo;
import org.jupnp.support.model.TransportSettings;
import org.jupnp.support.model.TransportState;
import org.jupnp.support.renderingcontrol.AbstractAudioRenderingControl;
import org.jupnp.support.renderingcontrol.lastchange.ChannelVolume;
import org.jupnp.support.renderingcontrol.lastchange.RenderingControlLastChangeParser;
import org.jupnp.support.renderingcontrol.lastchange.RenderingControlVariable;

/**
 * Test peer: a UPnP MediaRenderer (AVTransport + RenderingControl) on 127.0.0.1, made with jUPnP,
 * that records the actions it receives (those of every TV in actions, its own in heard). No SSDP:
 * the app is handed its descriptor URL.
 */
public class LoopbackRenderer {
    /**
     * Static and shared by every renderer in the JVM, and cleared by each constructor, so a
     * renderer must be created before the actions a test checks.
     */
    public static final List<String> actions = new CopyOnWriteArrayList<>();
    /** The DIDL metadata of the last URI set (on any TV). */
    public static volatile String metaData;
    public final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * These fields are volatile because the action handlers write them on jUPnP's request threads
     * while other threads read them.
     */
    private volatile String uri = "";
    /**
     * Starts as NO_MEDIA_PRESENT; setting a URI moves it to STOPPED.
     */
    private volatile TransportState state = TransportState.NO_MEDIA_PRESENT;
    private volatile long volume = 20;
    /**
     * Position in hh:mm:ss, taken from seek targets and reported as both relative and absolute
     * time.
     */
    private volatile String position = "00:00:00";
    /**
     * Holds the Transport implementation and its LastChange buffer; fireLastChange sends the
     * buffered values to subscribers.
     */
    private final LastChangeAwareServiceManager<Transport> transportManager;
    private final LastChangeAwareServiceManager<Rendering> renderingManager;

    private final UpnpService upnpService;
    private final LocalDevice device;
    /**
     * Time of the latest GENA subscription, stamped by the registry override below and read by the
     * event timer.
     */
    private volatile long lastSubscribed;
    /**
     * One thread fires the LastChange events; shutdown stops it first.
     */
    private final ScheduledExecutorService eventTimer = Executors.newSingleThreadScheduledExecutor();

    public LoopbackRenderer(String name) throws Exception {
        // Clears the JVM-wide log, so a test sees only the actions sent after its renderer was
        // made.
        actions.clear();
        // Uses the app's ServiceConfiguration on the loopback address, with only the stream server
        // replaced.
        upnpService = new UpnpServiceImpl(new UpnpDeviceService.ServiceConfiguration("127.0.0.1") {
            // Its own Jetty server: jUPnP's Jetty container is one per JVM and serves the app's stack.
            @Override
            public StreamServer createStreamServer(NetworkAddressFactory factory) {
                return new ServletStreamServerImpl(new ServletStreamServerConfigurationImpl(new OwnJetty(),
                        factory.getStreamListenPort()));
            }
        }) {
            @Override
            protected Registry createRegistry(ProtocolFactory protocolFactory) {
                // Stamps each new local subscription before registering it, so the timer can hold
                // events back right after a subscription.
                return new RegistryImpl(this) {
                    @Override
                    public synchronized void addLocalSubscription(LocalGENASubscription subscription) {
                        lastSubscribed = System.currentTimeMillis();
                        super.addLocalSubscription(subscription);
                    }
                };
            }
        };
        upnpService.startup();
        AnnotationLocalServiceBinder binder = new AnnotationLocalServiceBinder();
        // Reads Transport's annotations into a LocalService; the manager then creates the
        // Transport instance the service dispatches its actions to.
        LocalService<Transport> transport = binder.read(Transport.class);
        transportManager = new LastChangeAwareServiceManager<>(transport, Transport.class,
                new AVTransportLastChangeParser());
        transport.setManager(transportManager);
        LocalService<Rendering> rendering = binder.read(Rendering.class);
        renderingManager = new LastChangeAwareServiceManager<>(rendering, Rendering.class,
                new RenderingControlLastChangeParser());
        rendering.setManager(renderingManager);
        // The managers create the implementations, so the link back to this renderer is set on
        // them afterwards. Every handler uses tv, so this must come before any request arrives.
        transportManager.getImplementation().tv = this;
        renderingManager.getImplementation().tv = this;
        // nameUUIDFromBytes makes the UDN depend only on the name, so two renderers with the same
        // name share one UDN.
        device = new LocalDevice(new DeviceIdentity(new UDN(UUID.nameUUIDFromBytes(name.getBytes()))),
                new UDADeviceType("MediaRenderer", 1), new DeviceDetails(name),
                new LocalService[] {transport, rendering});
        upnpService.getRegistry().addDevice(device);
        // As renderers do: pending LastChange values go out every 500 ms (jUPnP drops events that
        // come faster than the variable's 200 ms moderation, counted from a subscription's initial
        // event too: values pending then wait for the next tick).
        eventTimer.scheduleWithFixedDelay(() -> {
            // Skips any tick within 250 ms of the latest subscription. For example, with a
            // subscription at t and a tick at t+100, nothing is fired, and the pending values wait
            // for the tick near t+600.
            if (System.currentTimeMillis() - lastSubscribed < 250) {
                return;
            }
            transportManager.fireLastChange();
            renderingManager.fireLastChange();
        }, 500, 500, TimeUnit.MILLISECONDS);
    }

    public URL descriptorUrl() throws Exception {
        int port = upnpService.getRouter().getActiveStreamServers(InetAddress.getByName("127.0.0.1")).get(0).getPort();
        return new URL("http://127.0.0.1:" + port
                + upnpService.getConfiguration().getNamespace().getDescriptorPathString(device));
    }

    /**
     * Hands this renderer to the app's UPnP stack as SSDP discovery would.
     */
    public void handTo(UpnpService app) throws Exception {
        // Max age 1800 s. RetrieveRemoteDescriptors.run fetches the descriptor from that URL on
        // the calling thread and adds the device to the app's registry.
        RemoteDevice remote = new RemoteDevice(new RemoteDeviceIdentity(device.getIdentity().getUdn(), 1800,
                descriptorUrl(), null, InetAddress.getByName("127.0.0.1")));
        new RetrieveRemoteDescriptors(app, remote).run();
    }

    /**
     * The TV's own stack, as a control point that browses media servers.
     */
    public UpnpService service() {
        return upnpService;
    }

    /**
     * Hands a device of the app's stack to this TV, as SSDP discovery would.
     */
    public RemoteDevice discover(UpnpService app, org.jupnp.model.meta.LocalDevice appDevice) throws Exception {
        // Same as descriptorUrl, but for the app's stack: the port of its first loopback stream
        // server plus the app device's descriptor path.
        int port = app.getRouter().getActiveStreamServers(InetAddress.getByName("127.0.0.1")).get(0).getPort();
        URL url = new URL("http://127.0.0.1:" + port
                + app.getConfiguration().getNamespace().getDescriptorPathString(appDevice));
        RemoteDevice remote = new RemoteDevice(new RemoteDeviceIdentity(appDevice.getIdentity().getUdn(), 1800,
                url, null, InetAddress.getByName("127.0.0.1")));
        new RetrieveRemoteDescriptors(upnpService, remote).run();
        // Looks the device up by UDN with rootOnly true, in the TV's own registry after the fetch.
        return upnpService.getRegistry().getRemoteDevice(appDevice.getIdentity().getUdn(), true);
    }

    /** The TV's own remote sets its volume (a change the TV announces by itself). */
    public void turnVolume(int level) {
        // Calls the handler directly instead of going through UPnP, so the change is still
        // recorded as a SetVolume action and evented to subscribers.
        renderingManager.getImplementation().setVolume(new UnsignedIntegerFourBytes(0), "Master",
                new UnsignedIntegerTwoBytes(level));
    }

    private void hear(String action) {
        heard.add(action);
        actions.add(action);
    }

    public void shutdown() {
        // The timer stops first, so no event is fired through a stack that is shutting down.
        eventTimer.shutdownNow();
        upnpService.shutdown();
    }

    /**
     * A minimal ServletContainerAdapter around one Jetty Server for each renderer; jUPnP calls
     * addConnector, registerServlet and startIfNotRunning on it to serve this stack.
     */
    static class OwnJetty implements ServletContainerAdapter {
        private final Server server = new Server();

        /**
         * Jetty keeps its own thread pool, so the executor jUPnP offers is not used.
         */
        @Override
        public void setExecutorService(ExecutorService executorService) {
        }

        @Override
        public int addConnector(String host, int port) throws IOException {
            // The connector is opened at once, so if the port asked for is 0 the system picks one.
            // The port actually bound is returned, and jUPnP uses it as the stream server's port.
            ServerConnector connector = new ServerConnector(server);
            connector.setHost(host);
            connector.setPort(port);
            connector.open();
            server.addConnector(connector);
            return connector.getLocalPort();
        }

        @Override
        public void registerServlet(String contextPath, Servlet servlet) {
            // Each call replaces the server's handler, so only the last servlet registered is
            // served, at every path under its context.
            ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
            handler.setContextPath(contextPath);
            ServletHolder holder = new ServletHolder(servlet);
            // jUPnP's servlet handles requests asynchronously, which needs async support on its
            // holder.
            holder.setAsyncSupported(true);
            handler.addServlet(holder, "/*");
            server.setHandler(handler);
        }

        @Override
        public void startIfNotRunning() {
            try {
                if (!server.isStarted()) {
                    server.start();
                }
            } catch (Exception e) {
                // Checked Jetty exceptions are rethrown unchecked, because the adapter's methods
                // declare none.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void stopIfRunning() {
            try {
                server.stop();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * AVTransport implementation created by its manager, with tv set by the LoopbackRenderer
     * constructor right after. SetAVTransportURI, Play, Pause, Stop, Seek and GetPositionInfo are
     * recorded; the actions that are not needed do nothing.
     */
    public static class Transport extends AbstractAVTransportService {
        LoopbackRenderer tv;

        /**
         * Updates the state the queries report and buffers it as a LastChange value, which
         * subscribers get on the timer's next firing rather than at once.
         */
        private void change(TransportState newState) {
            tv.state = newState;
            getLastChange().setEventedValue(getDefaultInstanceID(), new AVTransportVariable.TransportState(newState));
        }

        @Override
        public void setAVTransportURI(UnsignedIntegerFourBytes id, String currentURI, String metaData) {
            tv.hear("SetAVTransportURI " + currentURI);
            tv.uri = currentURI;
            LoopbackRenderer.metaData = metaData;
            // A new URI leaves the renderer STOPPED until Play arrives.
            change(TransportState.STOPPED);
        }

        @Override
        public void setNextAVTransportURI(UnsignedIntegerFourBytes id, String nextURI, String metaData) {
        }

        @Override
        public MediaInfo getMediaInfo(UnsignedIntegerFourBytes id) {
            return new MediaInfo(tv.uri, "");
        }

        @Override
        public TransportInfo getTransportInfo(UnsignedIntegerFourBytes id) {
            return new TransportInfo(tv.state);
        }

        @Override
        public PositionInfo getPositionInfo(UnsignedIntegerFourBytes id) {
            tv.hear("GetPositionInfo");
            // Reports track 1 with a fixed duration of 00:01:40, and the last seek target as both
            // relative and absolute time. Each poll is recorded, so GetPositionInfo entries build
            // up in both logs while a controller polls.
            return new PositionInfo(1, "00:01:40", tv.uri, tv.position, tv.position);
        }

        @Override
        public DeviceCapabilities getDeviceCapabilities(UnsignedIntegerFourBytes id) {
            return new DeviceCapabilities(new StorageMedium[] {StorageMedium.NETWORK});
        }

        @Override
        public TransportSettings getTransportSettings(UnsignedIntegerFourBytes id) {
            return new TransportSettings();
        }

        @Override
        public void stop(UnsignedIntegerFourBytes id) {
            tv.hear("Stop");
            change(TransportState.STOPPED);
        }

        @Override
        public void play(UnsignedIntegerFourBytes id, String speed) {
            tv.hear("Play");
            change(TransportState.PLAYING);
        }

        @Override
        public void pause(UnsignedIntegerFourBytes id) {
            tv.hear("Pause");
            change(TransportState.PAUSED_PLAYBACK);
        }

        @Override
        public void record(UnsignedIntegerFourBytes id) {
        }

        @Override
        public void seek(UnsignedIntegerFourBytes id, String unit, String target) {
            // Records the target as sent, for example Seek 00:00:30 for a seek to 30 s, and
            // reports it as the position from then on without changing the transport state.
            tv.hear("Seek " + target);
            tv.position = target;
        }

        @Override
        public void next(UnsignedIntegerFourBytes id) {
        }

        @Override
        public void previous(UnsignedIntegerFourBytes id) {
        }

        @Override
        public void setPlayMode(UnsignedIntegerFourBytes id, String newPlayMode) {
        }

        @Override
        public void setRecordQualityMode(UnsignedIntegerFourBytes id, String newRecordQualityMode) {
        }

        @Override
        protected TransportAction[] getCurrentTransportActions(UnsignedIntegerFourBytes id) {
            // Play, Stop and Pause are offered whatever the current state.
            return new TransportAction[] {TransportAction.Play, TransportAction.Stop, TransportAction.Pause};
        }

        @Override
        public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
            // Only the default instance id exists.
            return new UnsignedIntegerFourBytes[] {getDefaultInstanceID()};
        }
    }

    /**
     * RenderingControl implementation for the Master channel only; mute always reads false and
     * setMute does nothing.
     */
    public static class Rendering extends AbstractAudioRenderingControl {
        LoopbackRenderer tv;

        @Override
        public boolean getMute(UnsignedIntegerFourBytes id, String channel) {
            return false;
        }

        @Override
        public void setMute(UnsignedIntegerFourBytes id, String channel, boolean desiredMute) {
        }

        @Override
        public UnsignedIntegerTwoBytes getVolume(UnsignedIntegerFourBytes id, String channel) {
            return new UnsignedIntegerTwoBytes(tv.volume);
        }

        @Override
        public void setVolume(UnsignedIntegerFourBytes id, String channel, UnsignedIntegerTwoBytes desiredVolume) {
            tv.hear("SetVolume " + desiredVolume.getValue());
            tv.volume = desiredVolume.getValue();
            // Buffers the new Master volume as a LastChange value that goes out on the timer's
            // next tick; the value is stored as received, with no range check.
            getLastChange().setEventedValue(getDefaultInstanceID(),
                    new RenderingControlVariable.Volume(new ChannelVolume(Channel.Master, (int) tv.volume)));
        }

        @Override
        protected Channel[] getCurrentChannels() {
            return new Channel[] {Channel.Master};
        }

        @Override
        public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
            return new UnsignedIntegerFourBytes[] {getDefaultInstanceID()};
        }
    }
}
