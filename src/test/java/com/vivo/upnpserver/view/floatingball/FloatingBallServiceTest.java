package com.vivo.upnpserver.view.floatingball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;

import app.cast.IdlePushManager;
import app.cast.LoopbackRenderer;
import app.cast.UpnpServerManager;
import app.presentation.BackgroundCastUtil;
import app.ralvemex.IdleRalveMex;
import app.renderer.DlnaDevice;
import app.upnp.UpnpDeviceManager;
import history.HistoryManager;

import com.vivo.upnpserver.R;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.cling.devicesearch.UpnpDeviceService;
import com.vivo.upnpserver.receiver.MediaPushReceiver;
import com.vivo.upnpserver.view.floatingball.ui.FloatingBallIdleView;

import java.time.Duration;
import java.util.ArrayList;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

import vivo.app.vivocast.VivoCastManager;

/**
 * J09: a connected TV (a loopback renderer) and nothing pushed: the floating ball service puts the
 * ball on screen, a tap on the ball opens the idle control panel, and the cast notification's
 * disconnect button ends the cast. An app opened from recents (J14) goes on casting in the
 * background, and the ball shows that app's icon.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FloatingBallServiceTest.CastServicePhone.class)
public class FloatingBallServiceTest {
    /** The phone's vendor cast service: the app moved to the cast display is the one in front there. */
    public static class CastServicePhone extends UpnpApplication {
        /**
         * The system service is set before super.onCreate, so the application's own setup already
         * finds it.
         */
        @Override
        public void onCreate() {
            ((ShadowContextImpl) Shadow.extract(getBaseContext())).setSystemService("vivo_cast_service",
                    new VivoCastManager(this) {
                        // The task name from the last moveAppToDisplay, with the display id
                        // ignored. It stays null until a move, and while null no foreground app is
                        // reported.
                        private String moved;

                        @Override
                        public int getSDKVersion() {
                            return 1;
                        }

                        @Override
                        public boolean moveAppToDisplay(int displayId, int taskId, boolean force, String taskName) {
                            moved = taskName;
                            return true;
                        }

                        @Override
                        public ComponentName getForegroundApp(int displayId) {
                            // For example, com.example.video gives the component
                            // com.example.video/com.example.video.Main.
                            return moved == null ? null : new ComponentName(moved, moved + ".Main");
                        }
                    });
            super.onCreate();
        }
    }

    private LoopbackRenderer tv;
    private ServiceController<UpnpDeviceService> service;

    @Before
    public void setUp() throws Exception {
        // Set before the service is created, so discovery binds to the same loopback address the
        // renderer uses.
        System.setProperty(UpnpDeviceService.BIND_ADDRESS_PROPERTY, "127.0.0.1");
        tv = new LoopbackRenderer("Loopback TV");
        Context context = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(UpnpDeviceService.class).create();
        Intent bind = new Intent(context, UpnpDeviceService.class);
        // Registers the service's binder with the shadow application. A bindService with this
        // intent from the code under test then connects to this instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(context, UpnpDeviceService.class), service.get().onBind(bind));
    }

    @After
    public void tearDown() {
        // The service is destroyed before the renderer stops.
        service.destroy();
        tv.shutdown();
    }

    /**
     * Polls up to 600 rounds of 100 ms looper time plus 100 ms of sleep, so discovery threads can
     * also progress. The last assertion fails the test if the condition never held.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Scans the root view of every window and returns the first visible FloatingBallIdleView, or
     * null if none is on screen.
     */
    private static FloatingBallIdleView ballOnScreen() {
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (view instanceof FloatingBallIdleView && view.getVisibility() == View.VISIBLE) {
                return (FloatingBallIdleView) view;
            }
        }
        return null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text takes its real width
    public void ballShowsAndATapOpensThePanel() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        UpnpServerManager manager = UpnpServerManager.getInstance();
        manager.initUpnpService2(context);
        shadowOf(Looper.getMainLooper()).idle();
        tv.handTo(manager.getUpnpService().get());
        // The list for flag 1 may hold other kinds of device. The wait is for a DlnaDevice, which
        // the loopback TV is expected to appear as.
        await(() -> UpnpDeviceManager.getInstance().getDeviceListByFlag(1).stream().anyMatch(d -> d instanceof DlnaDevice));
        UpnpDeviceManager.getInstance().setCurrentSelectDevice(UpnpDeviceManager.getInstance().getDeviceListByFlag(1)
                .stream().filter(d -> d instanceof DlnaDevice).findFirst().get());

        // The idle cast of a connected TV asks for the ball; Android starts the service it names.
        IdlePushManager.getInstance().startIdlePush();
        Intent start;
        // Drains the started-services queue until the ball service's intent turns up. If the queue
        // empties first, start is null and assertNotNull fails.
        do {
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (start != null && !FloatingBallService.class.getName().equals(start.getComponent().getClassName()));
        assertNotNull(start);
        // startCommand with flags 0 and start id 1 delivers the recorded intent, as Android would
        // after the start request.
        Robolectric.buildService(FloatingBallService.class, start).create().startCommand(0, 1);
        await(() -> ballOnScreen() != null);

        FloatingBallIdleView ball = ballOnScreen();
        // Beside the ball its guide tip shows, its close X within the bubble after the text.
        ArrayList<View> close = new ArrayList<>();
        // The close button is found by its content description, searched across every window's
        // view tree.
        WindowManagerGlobal.getInstance().getWindowViews().forEach(view ->
                view.findViewsWithText(close, context.getString(R.string.close), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION));
        int[] at = new int[2];
        close.get(0).getLocationInWindow(at);
        // The close button's right edge must lie within its window. For example, x 900 plus width
        // 48 gives 948, which passes in a 1080-wide root.
        assertTrue(close.get(0).getWidth() > 0 && at[0] + close.get(0).getWidth() <= close.get(0).getRootView().getWidth());
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap on the ball.
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // The tap's result is observed through the history manager's screen result becoming an
        // IdleRalveMex, whose view is the panel.
        await(() -> HistoryManager.getInstance(context).getScreenResult() instanceof IdleRalveMex);
        View panel = HistoryManager.getInstance(context).getScreenResult().getView();
        await(panel::isAttachedToWindow);
        assertEquals(View.VISIBLE, panel.getVisibility());

        // An app opened from recents goes on in the background on the cast display; the ball shows its icon.
        PackageInfo video = new PackageInfo();
        video.packageName = "com.example.video";
        // The package is installed so its icon can be loaded. The broadcast then names it as the
        // app opened from recents.
        shadowOf(context.getPackageManager()).installPackage(video);
        context.sendBroadcast(new Intent("com.vivo.recent.app.launched").putExtra("task_packagename", "com.example.video"));
        View appIcon = ball.findViewById(R.id.app_icon);
        await(() -> appIcon.getVisibility() == View.VISIBLE);
        assertEquals("com.example.video", BackgroundCastUtil.getCastPackage());
        assertNotNull(((ImageView) appIcon).getDrawable());

        // The cast notification's other button, as its PendingIntent sends it, ends the cast.
        context.sendBroadcast(new Intent(context, MediaPushReceiver.class).setAction("com.vivo.upnpserver.disconnect"));
        // Ending the cast clears the current device and the screen result, and detaches the panel.
        await(() -> UpnpDeviceManager.getInstance().getCurrentDevice() == null);
        assertNull(HistoryManager.getInstance(context).getScreenResult());
        assertFalse(panel.isAttachedToWindow());
    }
}
