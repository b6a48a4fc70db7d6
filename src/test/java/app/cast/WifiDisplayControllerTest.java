package app.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.display.DisplayManager;
import android.hardware.display.WifiDisplay;
import android.hardware.display.WifiDisplayStatus;
import android.os.Looper;
import android.os.PowerManager;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import app.device.RemoteDevice2;
import app.floatball.FloatingBallManager;
import app.renderer.MiracastDevice;
import app.upnp.UpnpDeviceManager;
import callout.DocumentManager;
import com.vivo.castmodule.interfaces.impl.CastSourceManagerImplTest;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.receiver.MediaPushReceiver;
import com.vivo.upnpserver.view.callout.CalloutToolsView;
import com.vivo.upnpserver.view.floatingball.FloatingBallService;
import history.HistoryManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * J15: Miracast scan, connect and disconnect run through WifiDisplayController to DisplayManager's
 * Wi-Fi display calls; the TV side is a stand-in DisplayManager that records the calls. The cast
 * panel's Annotate draws over the mirrored screen. The phone casts to pads too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CastSourceManagerImplTest.PadCastingPhone.class, shadows = WifiDisplayControllerTest.TvDisplayManager.class)
public class WifiDisplayControllerTest {
    private static final WifiDisplay TV = new WifiDisplay("aa:bb:cc:dd:ee:ff", "Living room TV", null,
            true, true, false);

    /** Stand-in for the system's Wi-Fi display side: one TV in range, connected on request. */
    @Implements(DisplayManager.class)
    public static class TvDisplayManager extends ShadowDisplayManager {
        public static final List<String> calls = new ArrayList<>();
        public static int state = WifiDisplayStatus.DISPLAY_STATE_NOT_CONNECTED;
        private static int tvDisplayId = -1;

        /** While connected, the TV is the one presentation display, as the platform adds it. */
        @Implementation
        protected Display[] getDisplays(String category) {
            if (!DisplayManager.DISPLAY_CATEGORY_PRESENTATION.equals(category)) {
                return new Display[] {getDisplay(Display.DEFAULT_DISPLAY)};
            }
            if (state != WifiDisplayStatus.DISPLAY_STATE_CONNECTED) {
                return new Display[0];
            }
            if (tvDisplayId < 0) {
                tvDisplayId = ShadowDisplayManager.addDisplay("w960dp-h540dp-land");
                shadowOf(getDisplay(tvDisplayId)).setFlags(Display.FLAG_PRESENTATION);
            }
            return new Display[] {getDisplay(tvDisplayId)};
        }

        private static Display getDisplay(int id) {
            return ((DisplayManager) RuntimeEnvironment.getApplication().getSystemService(Context.DISPLAY_SERVICE))
                    .getDisplay(id);
        }

        @Implementation
        protected void startWifiDisplayScan() {
            calls.add("scan");
            announce(WifiDisplayStatus.SCAN_STATE_SCANNING);
            announce(WifiDisplayStatus.SCAN_STATE_NOT_SCANNING);
        }

        @Implementation
        protected void stopWifiDisplayScan() {
            calls.add("stopScan");
        }

        @Implementation
        protected void connectWifiDisplay(String address) {
            calls.add("connect " + address);
            state = WifiDisplayStatus.DISPLAY_STATE_CONNECTING;
            announce(WifiDisplayStatus.SCAN_STATE_NOT_SCANNING);
            state = WifiDisplayStatus.DISPLAY_STATE_CONNECTED;
            announce(WifiDisplayStatus.SCAN_STATE_NOT_SCANNING);
        }

        @Implementation
        protected void disconnectWifiDisplay() {
            calls.add("disconnect");
            state = WifiDisplayStatus.DISPLAY_STATE_NOT_CONNECTED;
            announce(WifiDisplayStatus.SCAN_STATE_NOT_SCANNING);
        }

        /** Each change goes to the apps as the platform's status broadcast. */
        private static void announce(int scanState) {
            RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent("android.hardware.display.action.WIFI_DISPLAY_STATUS_CHANGED")
                            .putExtra("android.hardware.display.extra.WIFI_DISPLAY_STATUS", status(scanState)));
        }

        private static WifiDisplayStatus status(int scanState) {
            return new WifiDisplayStatus(WifiDisplayStatus.FEATURE_STATE_ON, scanState,
                    state, state == WifiDisplayStatus.DISPLAY_STATE_CONNECTED ? TV : null,
                    new WifiDisplay[] {TV}, null);
        }

        @Implementation
        protected WifiDisplayStatus getWifiDisplayStatus() {
            return status(WifiDisplayStatus.SCAN_STATE_NOT_SCANNING);
        }
    }

    @Test
    public void foundTvIsConnectedAndDisconnectedThroughDisplayManager() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        CastSourceManagerImplTest.nearby(context, "pad-1|Study pad|1");
        WifiDisplayController controller = WifiDisplayController.getInstance();
        controller.startWifiDisplayScan2();
        controller.initWifiDisplays2();
        controller.stopWifiDisplayScan2();

        RemoteDevice2 found = UpnpDeviceManager.getInstance().getMiracastDevice("aa:bb:cc:dd:ee:ff");
        assertTrue(found instanceof MiracastDevice);
        MiracastDevice tv = (MiracastDevice) found;
        assertEquals("Living room TV", tv.getName());              // what the panels say it is
        assertFalse(WifiDisplayController.isCasting(context));

        // Picked as another app picks it: the connect starts no pad/PC scan, so the pad is not found.
        UpnpDeviceManager.getInstance().connectDevice("aa:bb:cc:dd:ee:ff", 2);
        for (int i = 0; i < 20; i++) {
            idle(100);
            Thread.sleep(20);
        }
        assertTrue(WifiDisplayController.isCasting(context));
        assertTrue(UpnpDeviceManager.getInstance().getVivoCastDevices().isEmpty());
        assertFalse(controller.isDifferentActiveDevice(tv));
        tv.stopMiracast(context);
        assertFalse(WifiDisplayController.isCasting(context));
        assertEquals(List.of("scan", "stopScan", "connect aa:bb:cc:dd:ee:ff", "disconnect"), TvDisplayManager.calls);
    }

    private static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Whether the view draws any pixel in the colour (a colour resource). */
    private static boolean draws(View view, int colorRes) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int color = view.getContext().getColor(colorRes);
        return Arrays.stream(pixels).anyMatch(p -> p == color);
    }

    private static void stroke(View overlay, float x, float y) {
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + 100, y + 50, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + 200, y, 0));
    }

    /** Starts the floating ball's service as Android does at the app's request; returns the ball. */
    private static View ball(Application app) {
        Intent start;
        do {
            start = shadowOf(app).getNextStartedService();
        } while (!FloatingBallService.class.getName().equals(start.getComponent().getClassName()));
        Robolectric.buildService(FloatingBallService.class, start).create().startCommand(0, 1);
        return FloatingBallManager.getInstance().getIdleViewPublic();
    }

    /** Opens the cast panel as the notification does (or a tap on the ball) and taps Annotate; returns the windows on screen. */
    private static List<View> annotate(Application app, View ball) {
        if (ball == null) {
            app.sendBroadcast(new Intent(app, MediaPushReceiver.class).setAction("com.vivo.upnpserver.panel"));
        } else {
            ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            ball.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
        }
        for (int i = 0; i < 50 && HistoryManager.getInstance(app).getScreenResult() == null; i++) {
            idle(100);
        }
        HistoryManager.getInstance(app).getScreenResult().getView().findViewById(R.id.cast_mark).performClick();
        idle(200);
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
    }

    /**
     * Annotate on the mirroring TV's cast panel: the pen draws on the screen's overlay in its
     * colours, undo and redo take back and restore the last stroke, a turn keeps the tools, so does a
     * lock in portrait after it, and closing them clears it and brings the floating ball back.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void annotateDrawsOverTheMirroredScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiDisplayController.getInstance().startWifiDisplayScan2();
        WifiDisplayController.getInstance().initWifiDisplays2();
        MiracastDevice tv = (MiracastDevice) UpnpDeviceManager.getInstance().getMiracastDevice("aa:bb:cc:dd:ee:ff");
        UpnpDeviceManager.getInstance().setSelectingDevice(tv);
        tv.startMiracast(app);
        idle(1000);
        View ball = ball(app);
        try {
            List<View> windows = annotate(app, null);
            CalloutToolsView tools = (CalloutToolsView) windows.stream().filter(v -> v instanceof CalloutToolsView).findFirst().get();
            View overlay = windows.stream().filter(v -> v.getClass().getEnclosingClass() == DocumentManager.class).findFirst().get();
            // The laser, the tools' first pick, tells its use in a bubble, not over the whole screen.
            View tip = windows.stream().filter(v -> v.getClass().getEnclosingClass() == PopupWindow.class).findFirst().get();
            assertTrue(tip.getWidth() < overlay.getWidth() && tip.getHeight() < overlay.getHeight());

            tools.onClick(tools.findViewById(R.id.fountain_pen));
            tools.onClick(tools.findViewById(R.id.blue_pen));
            stroke(overlay, 50, 100);
            tools.onClick(tools.findViewById(R.id.yellow_pen));
            stroke(overlay, 50, 300);
            assertTrue(draws(overlay, R.color.pen_blue) && draws(overlay, R.color.pen_yellow));
            tools.onClick(tools.findViewById(R.id.about_to_undo));
            assertTrue(draws(overlay, R.color.pen_blue) && !draws(overlay, R.color.pen_yellow));
            tools.onClick(tools.findViewById(R.id.about_to_redo));
            assertTrue(draws(overlay, R.color.pen_yellow));
            // The screen goes off and the user unlocks: the tools and the strokes show again.
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            idle(500);
            app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
            idle(500);
            assertTrue(overlay.getVisibility() == View.VISIBLE && tools.getVisibility() == View.VISIBLE);
            assertTrue(draws(overlay, R.color.pen_blue) && draws(overlay, R.color.pen_yellow));

            // A turn keeps the tools up, the ball hidden.
            RuntimeEnvironment.setQualifiers("+land");
            tools.dispatchConfigurationChanged(app.getResources().getConfiguration());
            idle(500);
            windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
            tools = (CalloutToolsView) windows.stream().filter(v -> v instanceof CalloutToolsView).findFirst().get();
            overlay = windows.stream().filter(v -> v.getClass().getEnclosingClass() == DocumentManager.class).findFirst().get();
            assertTrue(DocumentManager.getInstance(app).isPenMode() && ball.getVisibility() != View.VISIBLE);
            // Off in landscape, the lock screen's portrait reaches the tools; after the unlock they show and draw.
            shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            shadowOf(app.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
            RuntimeEnvironment.setQualifiers("+port");
            tools.dispatchConfigurationChanged(app.getResources().getConfiguration());
            shadowOf(app.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(false);
            shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(true);
            app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
            idle(500);
            windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
            tools = (CalloutToolsView) windows.stream().filter(v -> v instanceof CalloutToolsView).findFirst().get();
            overlay = windows.stream().filter(v -> v.getClass().getEnclosingClass() == DocumentManager.class).findFirst().get();
            assertTrue(overlay.getVisibility() == View.VISIBLE && tools.getVisibility() == View.VISIBLE);
            tools.onClick(tools.findViewById(R.id.fountain_pen));
            tools.onClick(tools.findViewById(R.id.blue_pen));
            stroke(overlay, 50, 100);
            assertTrue(draws(overlay, R.color.pen_blue));

            tools.onClick(tools.findViewById(R.id.callout_close));
            idle(500);
            assertFalse(overlay.isAttachedToWindow() || DocumentManager.getInstance(app).isPenMode());
            // Closed, the ball is back; its tap opens the panel, whose Annotate starts the tools again.
            assertEquals(View.VISIBLE, ball.getVisibility());
            assertTrue(annotate(app, ball).stream().anyMatch(v -> v instanceof CalloutToolsView));
            // The office app starts its slide show (its play-state broadcast): the tools go, the ball comes back.
            app.sendBroadcast(new Intent("com.vivo.upnpserver.document.play.state.changed").putExtra("enterPlay", true));
            idle(500);
            windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
            assertTrue(windows.stream().noneMatch(v -> v instanceof CalloutToolsView) && ball.getVisibility() == View.VISIBLE);
        } finally {
            tv.stopMiracast(app);
            TvDisplayManager.calls.clear();
        }
    }
}
