package mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.evrebex.maxhub.screensharesdk.ScreenShare;
import com.evrebex.maxhub.screensharesdk.ScreenShareStatus;
import com.evrebex.maxhub.screensharesdk.mirror.MirrorHelper;
import com.evrebex.maxhub.screensharesdk.mirror.MirrorService;
import com.evrebex.maxhub.screensharesdk.notification.NotificationHelper;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.receiver.MediaPushReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

import app.renderer.MaxHubDevice;
import app.upnp.UpnpDeviceManager;
import history.HistoryManager;

/**
 * J23: a board's QR code (a board stand-in on 127.0.0.1) connects through MaxHubManager; the
 * connect starts the mirror (MirrorService takes the projection and runs the video engine), the
 * board shows as the current MaxHubDevice, named by the cast notification; the Disconnect of its panel
 * (opened from that notification) ends the service, the session, the state and the notification.
 */
@RunWith(RobolectricTestRunner.class)
public class MaxHubMirrorTest {

    /** The system's projection token, as the consent dialog hands it back. */
    private static Intent consentResult() {
        IMediaProjection token = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) {
                        return true;
                    }
                    return type == int.class ? 0 : null;
                });
        Binder binder = new Binder();
        binder.attachInterface(token, IMediaProjection.Stub.DESCRIPTOR);
        return new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, binder);
    }

    /** The mirror service's start (the idle cast starts the floating ball beside it). */
    private static Intent mirrorServiceStart(Application app) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent != null && MirrorService.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
            if (intent == null) {
                Thread.sleep(50);
            }
        }
        return null;
    }

    @Test
    public void boardConnectRunsTheMirrorServiceAndStopEndsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearStartedServices();
        try (ServerSocket board = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            MaxHubManager.getInstance().setQrContent("maxhub://share?ip=127.0.0.1&port=" + board.getLocalPort()
                    + "&ssid=Board-AP&name=Room%201");
            MaxHubServerConnectCallback callback = new MaxHubServerConnectCallback(new Handler(Looper.getMainLooper()));
            callback.setResult(Activity.RESULT_OK, consentResult());
            MaxHubManager.getInstance().connectMirror(callback);
            Socket session = board.accept();

            Intent start = mirrorServiceStart(app);
            assertNotNull(start);
            ServiceController<MirrorService> service =
                    Robolectric.buildService(MirrorService.class, start).create().startCommand(0, 1);
            MirrorHelper helper = MirrorHelper.getInstance();
            assertTrue(helper.isMediaProjectionExisted());
            assertTrue(helper.isMirroring());
            assertEquals(NotificationHelper.NOTIFICATION_ID, shadowOf(service.get()).getLastForegroundNotificationId());

            shadowOf(Looper.getMainLooper()).idle();
            MaxHubDevice device = (MaxHubDevice) UpnpDeviceManager.getInstance().getCurrentDevice();
            assertEquals("Room 1", device.getName());
            assertEquals(ScreenShareStatus.SCREEN_MIRRORING, ScreenShare.getInstance().getStatus());
            assertEquals(1, Settings.Global.getInt(app.getContentResolver(), "upnp_cast_connect_status"));
            // The cast notification (posted 800 ms after the connect) names the board.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            assertEquals(String.format(app.getString(R.string.upnp_connect_success_tip).trim() + " ", "Room 1"),
                    shadowOf(notifications).getNotification(1024).extras.getCharSequence(Notification.EXTRA_TITLE));

            // The notification's panel button opens the board's panel; Pause leaves the mirror on
            // (a board has no presentation display for the pause tips) and Disconnect stops it.
            app.sendBroadcast(new Intent(app, MediaPushReceiver.class).setAction("com.vivo.upnpserver.panel"));
            for (int i = 0; i < 50 && HistoryManager.getInstance(app).getScreenResult() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            View panel = HistoryManager.getInstance(app).getScreenResult().getView();
            panel.findViewById(R.id.upnp_phalanx_btn).performClick();
            assertEquals(ScreenShareStatus.SCREEN_MIRRORING, ScreenShare.getInstance().getStatus());
            panel.findViewById(R.id.upnp_full_btn).performClick();
            Intent stop;
            do {
                stop = shadowOf(app).getNextStoppedService();
            } while (stop != null && !MirrorService.class.getName().equals(stop.getComponent().getClassName()));
            assertNotNull(stop);
            service.destroy();
            assertFalse(helper.isMirroring());
            assertEquals(ScreenShareStatus.IDLE, ScreenShare.getInstance().getStatus());
            assertNull(UpnpDeviceManager.getInstance().getCurrentDevice());
            assertEquals(0, Settings.Global.getInt(app.getContentResolver(), "upnp_cast_connect_status"));
            assertEquals(-1, session.getInputStream().read());
            assertNull("the cast notification goes with the board", shadowOf(notifications).getNotification(1024));
        }
    }
}
