package com.vivo.upnpserver.cling.devicesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.cast.LoopbackRenderer;
import app.playback2.PlaybackState;
import app.playback2.PositionInfo2;
import avtransport.PlayCallback;
import avtransport.PositionInfoCallback;

import com.vivo.upnpserver.cling.mediacontroller.bean.AVTransportInfo;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.jupnp.android.AndroidUpnpService;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.support.renderingcontrol.callback.SetVolume;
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
        System.setProperty(UpnpDeviceService.BIND_ADDRESS_PROPERTY, "127.0.0.1");
        renderer = new LoopbackRenderer("Loopback TV");
        controller = Robolectric.buildService(UpnpDeviceService.class).create();
    }

    @After
    public void tearDown() {
        controller.destroy();
        renderer.shutdown();
    }

    @Test
    public void boundStackControlsRendererAndReceivesItsEvents() throws Exception {
        AndroidUpnpService upnp = (AndroidUpnpService) controller.get().onBind(new Intent());
        renderer.handTo(upnp.get());
        Device device = upnp.getRegistry().getRemoteDevices().iterator().next();
        assertEquals("MediaRenderer", device.getType().getType());
        Service avTransport = device.findService(new UDAServiceType("AVTransport"));

        CountDownLatch subscribed = new CountDownLatch(1);
        CountDownLatch playing = new CountDownLatch(1);
        upnp.getControlPoint().execute(new AvTransportLastChangeHandler(avTransport) {
            @Override
            public void onTransportInfo(AVTransportInfo info) {
                subscribed.countDown();
                if ("PLAYING".equals(info.getTransportState())) {
                    playing.countDown();
                }
            }
        });
        assertTrue(subscribed.await(WAIT, TimeUnit.SECONDS));
        AtomicReference<String> failure = new AtomicReference<>();
        CountDownLatch played = new CountDownLatch(1);
        upnp.getControlPoint().execute(new PlayCallback(new UnsignedIntegerFourBytes(0), avTransport) {
            @Override
            public void onPlayed(String result) {
                played.countDown();
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                failure.set(defaultMsg);
                played.countDown();
            }
        });
        assertTrue(played.await(WAIT, TimeUnit.SECONDS));
        assertNull(failure.get());
        assertTrue(playing.await(WAIT, TimeUnit.SECONDS));

        AtomicReference<PositionInfo2> position = new AtomicReference<>();
        upnp.getControlPoint().execute(new PositionInfoCallback(new UnsignedIntegerFourBytes(0), avTransport) {
            @Override
            public void onPositionInfo(PositionInfo2 positionInfo2) {
                position.set(positionInfo2);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
            }
        }).get(WAIT, TimeUnit.SECONDS);
        assertNotNull(position.get());
        assertEquals(100, position.get().getDuration());
        assertTrue(LoopbackRenderer.actions.contains("Play"));

        // The renderer's own volume change comes back through its RenderingControl LastChange.
        AtomicReference<Integer> volume = new AtomicReference<>();
        CountDownLatch volumeSeen = new CountDownLatch(1);
        CountDownLatch renderingSubscribed = new CountDownLatch(1);
        Service rendering = device.findService(new UDAServiceType("RenderingControl"));
        upnp.getControlPoint().execute(new RenderingControlLastChangeHandler(rendering) {
            @Override
            public void onRenderingInfo(PlaybackState state) {
                renderingSubscribed.countDown();
                if (state.getChanges().get("Volume") && state.getVolume() == 35) {
                    volume.set(state.getVolume());
                    volumeSeen.countDown();
                }
            }
        });
        assertTrue(renderingSubscribed.await(WAIT, TimeUnit.SECONDS));
        upnp.getControlPoint().execute(new SetVolume(rendering, 35) {
            @Override
            public void success(ActionInvocation invocation) {
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                failure.set(defaultMsg);
            }
        }).get(WAIT, TimeUnit.SECONDS);
        assertTrue(volumeSeen.await(WAIT, TimeUnit.SECONDS));
        assertEquals(Integer.valueOf(35), volume.get());
    }
}
