/*
 * Drives a video push end to end under Robolectric, against a LoopbackRenderer running in the same
 * JVM. The push starts with no TV connected, so the test first expects the device search to open
 * and the push to stay inactive. It then starts the app's UPnP stack, hands it the renderer and
 * picks the discovered DLNA device. Each control call on AudioPushBiz must then arrive at the
 * renderer as a recorded action. setUp answers binds to UpnpDeviceService with the created
 * service's binder, and tearDown stops the push before destroying the service and the renderer.
 */
package app.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.device.RemoteDevice2;
import app.renderer.DlnaDevice;
import app.upnp.UpnpDeviceManager;

import com.vivo.upnpserver.activity.UpnpDeviceSearchActivity;
import com.vivo.upnpserver.cling.devicesearch.UpnpDeviceService;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * J08: a video URL pushed to a DLNA TV (a loopback renderer) and controlled from the phone, through
 * UpnpServerManager, the device registry, AudioPushBiz and MediaController. Pushed before any TV is
 * connected, the video waits for the device search's pick.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPushBizTest {
    /**
     * A fresh renderer for each test; its constructor clears the static action list, so only this
     * test's actions are checked.
     */
    private LoopbackRenderer tv;
    /**
     * Kept so tearDown can destroy the service created in setUp.
     */
    private ServiceController<UpnpDeviceService> service;

    @Before
    public void setUp() throws Exception {
        // Set before any UPnP service is created, so the app's stack binds to the loopback address
        // the renderer listens on.
        System.setProperty(UpnpDeviceService.BIND_ADDRESS_PROPERTY, "127.0.0.1");
        tv = new LoopbackRenderer("Loopback TV");
        Context context = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(UpnpDeviceService.class).create();
        Intent bind = new Intent(context, UpnpDeviceService.class);
        // Robolectric does not start services on bindService, so this registers the created
        // service's binder as the answer to a bind with this intent; a bind from the app then
        // reaches this same instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(context, UpnpDeviceService.class), service.get().onBind(bind));
    }

    @After
    public void tearDown() {
        // Stops any push a failed test left running before the service and renderer are shut down.
        AudioPushBiz.getInstance(RuntimeEnvironment.getApplication()).stopAudioPush();
        service.destroy();
        tv.shutdown();
    }

    /**
     * Polls up to 600 times, 100 ms apart (about 60 s). Each round idles the main looper, because
     * callbacks posted to the main thread run only when the shadow looper is idled. The final
     * assert fails the test if the condition never held.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void pushedUrlPlaysAndIsControlledOnTheTv() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AudioPushBiz push = AudioPushBiz.getInstance(context);
        // No TV is connected yet, so this push is expected to open the device search instead of
        // reaching a renderer.
        push.pushOnlineMedia2("http://127.0.0.1:8197/movie.mp4", "movie");
        Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UpnpDeviceSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(1, search.getIntExtra("device_search_source_key", -1));   // a push's search
        assertFalse(push.isPushActive());

        UpnpServerManager manager = UpnpServerManager.getInstance();
        // Idling after the start runs the main-thread work it posted before getUpnpService is
        // read.
        manager.initUpnpService2(context);
        shadowOf(Looper.getMainLooper()).idle();
        // Gives the app's registry the renderer's description directly, as SSDP discovery would.
        tv.handTo(manager.getUpnpService().get());
        // Registration is reported through the main looper, so the flag-1 list is polled until a
        // DlnaDevice appears.
        await(() -> UpnpDeviceManager.getInstance().getDeviceListByFlag(1).stream().anyMatch(d -> d instanceof DlnaDevice));
        RemoteDevice2 found = UpnpDeviceManager.getInstance().getDeviceListByFlag(1).stream()
                .filter(d -> d instanceof DlnaDevice).findFirst().get();
        found.onDisconnected(1);                                    // picked in that search's sheet
        // Once the device is picked, the waiting push must reach the renderer as Play, and
        // AudioPushBiz must report playing.
        await(() -> LoopbackRenderer.actions.contains("Play") && push.isPlaying());
        assertTrue(LoopbackRenderer.actions.contains("SetAVTransportURI http://127.0.0.1:8197/movie.mp4"));
        assertEquals("movie", push.getMediaTitle());

        push.toggleRemotePlay();
        await(() -> LoopbackRenderer.actions.contains("Pause") && !push.isPlaying());
        // 30000 ms is expected to reach the renderer as the target 00:00:30.
        push.seekTo(30000);
        await(() -> LoopbackRenderer.actions.contains("Seek 00:00:30"));
        // A fraction of 0.4 is expected as volume 40, so the renderer's scale runs 0 to 100.
        push.setRemoteVolume(0.4f);
        await(() -> LoopbackRenderer.actions.contains("SetVolume 40"));
        push.stopAudioPush();
        await(() -> LoopbackRenderer.actions.contains("Stop"));
    }
}
