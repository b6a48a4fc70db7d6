package app.ralvemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.cast.AudioPushBiz;
import app.cast.LoopbackRenderer;
import app.cast.UpnpServerManager;
import app.cast.WifiDisplayController;
import app.cast.WifiDisplayControllerTest;
import app.device.RemoteDevice2;
import app.floatball.FloatingBallManager;
import app.renderer.DlnaDevice;
import app.renderer.MiracastDevice;
import app.upnp.UpnpDeviceManager;
import history.HistoryManager;

import com.torviria.widget.vgearseekbar.VProgressSeekbarCompat;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.cling.devicesearch.UpnpDeviceService;
import com.vivo.upnpserver.receiver.MediaPushReceiver;
import com.vivo.upnpserver.utils.FlavorUtils;
import com.vivo.upnpserver.view.floatingball.FloatingBallService;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * J09: a DLNA TV (a loopback renderer) connected. The cast notification's panel button brings up the
 * idle panel while the TV shows the default picture (closing it brings the floating ball back), and
 * once a song is pushed and plays, the floating ball (the phone turned to landscape and back with it
 * up) whose tap opens the media panel: its title and times, and its play/pause, volume keys and
 * disconnect button reaching the TV; at the disconnect the ball goes. The phone is in touch mode, and
 * Back closes each panel (idle, media, a Miracast TV's cast panel), the ball coming back. On the
 * overseas build the connect raises the idle ball, which goes at either Disconnect and comes back at
 * the next connect.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiDisplayControllerTest.TvDisplayManager.class)     // a Miracast TV in range
public class ControlPanelTest {
    private LoopbackRenderer tv;
    private ServiceController<UpnpDeviceService> service;

    @Before
    public void setUp() throws Exception {
        System.setProperty(UpnpDeviceService.BIND_ADDRESS_PROPERTY, "127.0.0.1");
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);   // a phone, as after any tap
        tv = new LoopbackRenderer("Loopback TV");
        Context context = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(UpnpDeviceService.class).create();
        Intent bind = new Intent(context, UpnpDeviceService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(context, UpnpDeviceService.class), service.get().onBind(bind));
    }

    @After
    public void tearDown() {
        AudioPushBiz.getInstance(RuntimeEnvironment.getApplication()).stopAudioPush();
        UpnpServerManager.getInstance().stopUpnpService();          // the next test's stack finds its TV afresh
        UpnpDeviceManager.getInstance().clearAllDevices();
        service.destroy();
        tv.shutdown();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            // The app's delayed messages (the position poll) run as the clock moves on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static View panelShownByTheNotification(Context context, Class<?> type) throws InterruptedException {
        // The cast notification's "panel" button, as its PendingIntent sends it.
        context.sendBroadcast(new Intent(context, MediaPushReceiver.class).setAction("com.vivo.upnpserver.panel"));
        await(() -> type.isInstance(HistoryManager.getInstance(context).getScreenResult()));
        View view = HistoryManager.getInstance(context).getScreenResult().getView();
        await(view::isAttachedToWindow);
        return view;
    }

    /** A key pressed on the phone while the panel's window is in front. */
    private static void press(View panel, int keyCode) {
        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** Whether the ball's service was stopped since the last call. */
    private static boolean ballStopped() {
        boolean stopped = false;
        for (Intent s; (s = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null; ) {
            stopped |= FloatingBallService.class.getName().equals(s.getComponent().getClassName());
        }
        return stopped;
    }

    private RemoteDevice2 tvFound(Context context) throws Exception {
        UpnpServerManager manager = UpnpServerManager.getInstance();
        manager.initUpnpService2(context);
        shadowOf(Looper.getMainLooper()).idle();
        tv.handTo(manager.getUpnpService().get());
        await(() -> UpnpDeviceManager.getInstance().getDeviceListByFlag(1).stream().anyMatch(d -> d instanceof DlnaDevice));
        return UpnpDeviceManager.getInstance().getDeviceListByFlag(1).stream()
                .filter(d -> d instanceof DlnaDevice).findFirst().get();
    }

    @Test
    public void notificationShowsThePanelWhoseControlsReachTheTv() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        RemoteDevice2 found = tvFound(context);
        UpnpDeviceManager.getInstance().setCurrentSelectDevice(found);

        // Connected, nothing of the user's pushed (the TV shows the default picture): the idle
        // panel, which Back closes (the ball comes back), and whose Gallery button opens the gallery app.
        FlavorUtils.pushDefaultImageToServer();
        await(() -> LoopbackRenderer.actions.contains("Play"));
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        press(panelShownByTheNotification(context, IdleRalveMex.class), KeyEvent.KEYCODE_BACK);
        assertNull(HistoryManager.getInstance(context).getScreenResult());
        assertEquals(FloatingBallService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        View idle = panelShownByTheNotification(context, IdleRalveMex.class);
        assertEquals(context.getString(R.string.vivo_upnp_server_desc2, found.getName()),
                String.valueOf(((TextView) idle.findViewById(R.id.panel_title)).getText()));
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        idle.findViewById(R.id.gallery_button).performClick();
        Intent gallery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.vivo.gallery", gallery.getPackage());
        assertNull(HistoryManager.getInstance(context).getScreenResult());
        assertEquals(FloatingBallService.class.getName(),          // the ball is back
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        LoopbackRenderer.actions.clear();
        AudioPushBiz push = AudioPushBiz.getInstance(context);
        push.pushOnlineMedia2("http://127.0.0.1:8197/song.mp3", "song");
        await(() -> LoopbackRenderer.actions.contains("Play") && push.isPlaying());
        Intent ball = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FloatingBallService.class.getName(), ball.getComponent().getClassName()); // the TV plays it: the ball comes up
        ServiceController<FloatingBallService> running =
                Robolectric.buildService(FloatingBallService.class, ball).create().startCommand(0, 1);  // as Android starts it

        // The user turns the phone to landscape and back with the ball up, then taps the ball: its panel.
        for (String turn : new String[] {"+land", "+port"}) {
            RuntimeEnvironment.setQualifiers(turn);                 // the display turns, and the app hears it
            RuntimeEnvironment.getApplication().onConfigurationChanged(context.getResources().getConfiguration());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        View idleBall = FloatingBallManager.getInstance().getIdleViewPublic();
        await(() -> idleBall.getVisibility() == View.VISIBLE);
        long now = SystemClock.uptimeMillis();
        idleBall.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idleBall.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        await(() -> HistoryManager.getInstance(context).getScreenResult() instanceof MediaRalveMex);
        View view = HistoryManager.getInstance(context).getScreenResult().getView();
        await(view::isAttachedToWindow);
        assertEquals(View.VISIBLE, view.findViewById(R.id.bottombar_container_audio).getVisibility());
        assertEquals("song", String.valueOf(((TextView) view.findViewById(R.id.tv_text)).getText()));

        // The seek bar spans the song once the TV has told its length, shown as the seek bar's own label shows times.
        VProgressSeekbarCompat progress = view.findViewById(R.id.progress_bar);
        await(() -> progress.getProgressBar().getMax() == 100);
        assertEquals("01:40", String.valueOf(((TextView) view.findViewById(R.id.duration)).getText()));
        view.findViewById(R.id.first_action).performClick();
        await(() -> LoopbackRenderer.actions.contains("Pause") && !push.isPlaying());
        // The volume keys step the TV's volume: its 20 of 100 is the phone's step 3 of 15, up is 4, down 3.
        press(view, KeyEvent.KEYCODE_VOLUME_UP);
        await(() -> tv.heard.contains("SetVolume 26"));
        press(view, KeyEvent.KEYCODE_VOLUME_DOWN);
        await(() -> tv.heard.contains("SetVolume 20"));
        // Back closes the panel and the ball comes back; its tap opens the panel again.
        press(view, KeyEvent.KEYCODE_BACK);
        assertNull(HistoryManager.getInstance(context).getScreenResult());
        await(() -> idleBall.getVisibility() == View.VISIBLE);
        idleBall.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idleBall.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 10, 10, 0));
        await(() -> HistoryManager.getInstance(context).getScreenResult() instanceof MediaRalveMex);
        view = HistoryManager.getInstance(context).getScreenResult().getView();

        view.findViewById(R.id.upnp_full_btn).performClick();
        await(() -> LoopbackRenderer.actions.contains("Stop"));
        assertNull(UpnpDeviceManager.getInstance().getCurrentDevice());
        assertNull(HistoryManager.getInstance(context).getScreenResult());
        assertTrue(!view.isAttachedToWindow());
        assertEquals(FloatingBallService.class.getName(),          // and the ball goes with the TV
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        running.destroy();
    }

    /** Mirroring to a Miracast TV: Back closes its cast panel and the ball comes back. */
    @Test
    public void backClosesTheMiracastPanel() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WifiDisplayController.getInstance().startWifiDisplayScan2();
        WifiDisplayController.getInstance().initWifiDisplays2();
        MiracastDevice mirror = (MiracastDevice) UpnpDeviceManager.getInstance().getMiracastDevice("aa:bb:cc:dd:ee:ff");
        UpnpDeviceManager.getInstance().setSelectingDevice(mirror);
        mirror.startMiracast(context);
        try {
            View panel = panelShownByTheNotification(context, CastPanel.class);
            shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
            press(panel, KeyEvent.KEYCODE_BACK);
            assertNull(HistoryManager.getInstance(context).getScreenResult());
            assertEquals(FloatingBallService.class.getName(),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        } finally {
            mirror.stopMiracast(context);
            WifiDisplayControllerTest.TvDisplayManager.calls.clear();
        }
    }

    @Test
    public void overseasIdleBallGoesAtEitherDisconnectAndComesBackAtTheNextConnect() throws Exception {
        ShadowSystemProperties.override("ro.vivo.product.overseas", "yes");   // the overseas build
        Context context = RuntimeEnvironment.getApplication();
        RemoteDevice2 found = tvFound(context);
        for (int i = 0; i < 2; i++) {
            shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
            found.onDisconnected(0);                                   // picked on the home screen
            await(() -> UpnpDeviceManager.getInstance().getCurrentDevice() == found);
            Intent ball = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(FloatingBallService.class.getName(), ball.getComponent().getClassName()); // the idle ball (status 2)
            ServiceController<FloatingBallService> running =
                    Robolectric.buildService(FloatingBallService.class, ball).create().startCommand(0, 1);
            ballStopped();                                             // the stops so far are not the Disconnect's
            if (i == 0) {                                              // the idle panel's Disconnect, then the notification's
                panelShownByTheNotification(context, IdleRalveMex.class).findViewById(R.id.upnp_full_btn).performClick();
            } else {
                context.sendBroadcast(new Intent(context, MediaPushReceiver.class).setAction("com.vivo.upnpserver.disconnect"));
            }
            await(() -> UpnpDeviceManager.getInstance().getCurrentDevice() == null);
            assertTrue(ballStopped());                                 // the ball goes with the TV
            running.destroy();                                         // as Android stops it
        }
    }
}
