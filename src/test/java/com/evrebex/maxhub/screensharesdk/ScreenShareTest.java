/*
 * Runs the screen share singleton against a loopback ServerSocket that plays the board. Callbacks
 * from connect, from the mirror manager and from the connect listener all become strings in one
 * queue, and next takes them in order while driving the main looper, so each assertion checks the
 * next event. Because the share is a singleton, tearDown removes the listeners and disconnects so
 * one test's session does not leak into the other.
 */
package com.evrebex.maxhub.screensharesdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.evrebex.maxhub.screensharesdk.callback.MultiListener;
import com.evrebex.maxhub.screensharesdk.connection.ConnectionInfo;
import com.evrebex.maxhub.screensharesdk.mirror.MirrorService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** J23: a mirror to a board ends when the board closes the session; without a board the share refuses. */
@RunWith(RobolectricTestRunner.class)
public class ScreenShareTest {
    /**
     * One ordered stream for all three listeners, so the tests can assert the order in which
     * events from different listeners arrive.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final ServerConnectCallback callback = new ServerConnectCallback() {
        @Override
        public void onError(String errorDesc, int errorType) {
            events.add("error " + errorType);
        }

        @Override
        public void onSuccess(String deviceInfo) {
            // The device info is the name from the connect code, URL-decoded: Room%201 arrives as
            // Room 1.
            events.add("connected " + deviceInfo);
        }

        @Override
        public void onSyncWifi(String wlanInfo) {
        }
    };
    private final MultiListener mirrorListener = new MultiListener() {
        @Override
        public void onSuccess() {
            events.add("mirroring");
        }

        @Override
        public void onOutOfRange() {
            // Reported when a mirror is started with no board session, as in the refusal test.
            events.add("out of range");
        }

        @Override
        public void onMirrorExitByServer() {
            events.add("exit by board");
        }
    };

    /** The share calls back on the main thread: run it while waiting. */
    private String next() throws InterruptedException {
        // Up to 100 polls of 50 ms, about 5 s; returning null on timeout makes the caller's
        // assertEquals fail and show null.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String event = events.poll(50, TimeUnit.MILLISECONDS);
            if (event != null) {
                return event;
            }
        }
        return null;
    }

    @After
    public void tearDown() {
        // Listeners are removed and the session is dropped here because the singleton outlives
        // each test.
        ScreenShare.getInstance().getScreenMirrorManager().removeListener(mirrorListener);
        ScreenShare.getInstance().setConnectListener(null);
        ScreenShare.getInstance().disconnect();
    }

    @Test
    public void mirrorEndsWhenTheBoardCloses() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ScreenShare share = ScreenShare.getInstance();
        share.init(context);
        share.getScreenMirrorManager().addListener(mirrorListener);
        share.setConnectListener(new ConnectListener() {
            @Override
            public void onDisconnect(ConnectionInfo info) {
                events.add("disconnected " + info.getSsid());
            }

            @Override
            public void onError(String message, int code) {
                events.add("session error " + code);
            }
        });
        // Port 0 picks a free port; backlog 1 is enough for the one session socket the share
        // opens.
        try (ServerSocket board = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // The code carries the board's address plus ssid and name; the name returns in the
            // success event and the ssid in the disconnect event.
            share.connect("maxhub://share?ip=127.0.0.1&port=" + board.getLocalPort() + "&ssid=Board-AP&name=Room%201", true, callback);
            // Blocks until the share opens its session socket, and that socket is kept so the
            // board side can close it later.
            Socket session = board.accept();
            assertEquals("connected Room 1", next());
            share.getScreenMirrorManager().startScreenMirror(context, -1, new Intent());
            assertEquals("mirroring", next());

            // Closing from the board's side must produce the mirror exit, then the disconnect,
            // return the status to IDLE and stop MirrorService.
            session.close();
            assertEquals("exit by board", next());
            assertEquals("disconnected Board-AP", next());
            assertEquals(ScreenShareStatus.IDLE, share.getStatus());
            Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
            assertEquals(MirrorService.class.getName(), stop.getComponent().getClassName());
        }
    }

    @Test
    public void refusesWithoutABoard() throws Exception {
        ScreenShare share = ScreenShare.getInstance();
        share.init(RuntimeEnvironment.getApplication());
        share.getScreenMirrorManager().addListener(mirrorListener);

        // A code without ip and port fails before any socket is opened, with the invalid-code
        // error.
        share.connect("maxhub://share?ssid=Board-AP", true, callback);
        assertEquals("error " + ScreenShare.ERROR_INVALID_CODE, next());

        int closedPort;
        // Binding and then closing a socket yields a port that nothing listens on afterwards, so
        // the connect below is refused.
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = probe.getLocalPort();
        }
        // A bare query string without the scheme still passes as a code; it fails only at the
        // socket, with the connect error, and leaves the share IDLE.
        share.connect("ip=127.0.0.1&port=" + closedPort, true, callback);
        assertEquals("error " + ScreenShare.ERROR_CONNECT_FAIL, next());
        assertEquals(ScreenShareStatus.IDLE, share.getStatus());

        // With no board session, starting a mirror reports out of range rather than mirroring.
        share.getScreenMirrorManager().startScreenMirror(RuntimeEnvironment.getApplication(), -1, new Intent());
        assertEquals("out of range", next());
    }
}
