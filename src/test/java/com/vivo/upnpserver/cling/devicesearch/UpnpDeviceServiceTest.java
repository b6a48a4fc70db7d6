package com.vivo.upnpserver.cling.devicesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.cast.LoopbackRenderer;
import app.playback2.PlaybackState;

import com.vivo.upnpserver.cling.mediacontroller.bean.AVTransportInfo;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.jupnp.android.AndroidUpnpService;
import org.jupnp.model.meta.Device;
import org.jupnp.model.types.UDAServiceType;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import upnp.lastchange.AvTransportLastChangeHandler;
import upnp.lastchange.RenderingControlLastChangeHandler;

@RunWith(RobolectricTestRunner.class)
public class UpnpDeviceServiceTest {
    /** Generous: the loopback exchanges are quick, but CI machines can be loaded. */
    private static final long WAIT = 60;
    private ServiceController<UpnpDeviceService> controller;
    private LoopbackRenderer renderer;

    @Before
    public void setUp() throws Exception {
        // Set before the service is created, so creation already sees the loopback address.
        System.setProperty(UpnpDeviceService.BIND_ADDRESS_PROPERTY, "127.0.0.1");
        renderer = new LoopbackRenderer("Loopback TV");
        controller = Robolectric.buildService(UpnpDeviceService.class).create();
    }

    @After
    public void tearDown() {
        controller.destroy();
        renderer.shutdown();
    }

    /** The bound stack finds the TV, and the app's LastChange handlers hear the TV's own events. */
    @Test
    public void boundStackFindsRendererAndReceivesItsEvents() throws Exception {
        // The service's binder is the jUPnP AndroidUpnpService, which exposes the registry and the
        // control point that the test uses.
        AndroidUpnpService upnp = (AndroidUpnpService) controller.get().onBind(new Intent());
        renderer.handTo(upnp.get());
        // The registry is read right after handTo with no wait, so the test relies on handTo
        // leaving the renderer registered; iterator().next() throws if the registry is empty.
        Device device = upnp.getRegistry().getRemoteDevices().iterator().next();
        assertEquals("MediaRenderer", device.getType().getType());

        CountDownLatch subscribed = new CountDownLatch(1);
        upnp.getControlPoint().execute(new AvTransportLastChangeHandler(device.findService(new UDAServiceType("AVTransport"))) {
            @Override
            public void onTransportInfo(AVTransportInfo info) {
                // A subscription's initial event carries the current state, so this latch confirms
                // that the subscription was set up.
                subscribed.countDown();
            }
        });
        assertTrue(subscribed.await(WAIT, TimeUnit.SECONDS));

        // The renderer's own volume change comes back through its RenderingControl LastChange.
        CountDownLatch renderingSubscribed = new CountDownLatch(1);
        CountDownLatch volumeSeen = new CountDownLatch(1);
        upnp.getControlPoint().execute(new RenderingControlLastChangeHandler(device.findService(new UDAServiceType("RenderingControl"))) {
            @Override
            public void onRenderingInfo(PlaybackState playback) {
                renderingSubscribed.countDown();
                // Only an event that marks Volume as changed and carries 35 releases volumeSeen,
                // so any other rendering event leaves it waiting.
                if (playback.getChanges().get("Volume") && playback.getVolume() == 35) {
                    volumeSeen.countDown();
                }
            }
        });
        // The subscription must exist before the volume turns, or the change could happen first
        // and its event would never be sent to this handler.
        assertTrue(renderingSubscribed.await(WAIT, TimeUnit.SECONDS));
        renderer.turnVolume(35);
        assertTrue(volumeSeen.await(WAIT, TimeUnit.SECONDS));
    }
}
