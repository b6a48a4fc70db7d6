package com.vivo.castsdk.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.IDisplayManager;
import android.hardware.input.IInputManager;
import android.hardware.input.InputManagerGlobal;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.view.DisplayInfo;
import android.view.InputEvent;
import android.view.KeyEvent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vivo.castmodule.HttpServer;
import com.vivo.castmodule.NetworkUtils2;
import com.vivo.castmodule.R;
import com.vivo.castmodule.common.CastCallbacks;
import com.vivo.castmodule.common.CastConfig;
import com.vivo.castmodule.common.p2p.ConnectionRequestInfo;
import com.vivo.castmodule.interfaces.IConnectRequestResult;
import com.vivo.castmodule.interfaces.impl.CastSourceManagerImpl;
import com.vivo.castsdk.sdk.common.gson.SessionReq;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.source.CastSource;
import com.vivo.castsdk.sdk.source.CastSourceConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedTrustManager;

/**
 * J16: CastSource.init, given the user's capture consent, binds the mirror service, which serves the
 * cast server on the P2P address (here 127.0.0.1). The sink's side of the session: SCREEN_START on
 * the /mirror/screen WebSocket opens it (DEVICE_INFO answers), and a key event sent on
 * /mirror/control reaches the phone's input service (a recording stand-in for the system's).
 */
@RunWith(RobolectricTestRunner.class)
public class MirrorSessionControlTest {
    private final BlockingQueue<InputEvent> injected = new LinkedBlockingQueue<>();
    private final BlockingQueue<ByteBuffer> binaries = new LinkedBlockingQueue<>();
    private InputManagerGlobal.TestSession inputSession;
    private HttpClient client;
    private int port;
    private Intent consent;

    @Before
    public void setUp() throws Exception {
        // Receivers are registered as Android 14 requires of this target (an export flag), or registering throws.
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        // What UpnpApplication.onCreate does for the cast stack: the cast manager's init, with the
        // app's name, icons and callbacks.
        CastConfig config = new CastConfig();
        config.setAppNameResId(R.string.toast_show_nfc_switch_apps);
        config.setNotificationIcons(R.drawable.ic_floationball_icon, R.drawable.ic_floationball_icon);
        config.setCastCallbacks(new CastCallbacks() {
            @Override
            public void connectRequest(ConnectionRequestInfo info, IConnectRequestResult result) {
            }

            @Override
            public void reportData(String traceId, Map<String, String> paramsMap, int type) {
            }

            @Override
            public void reportFFPMLogData(Map<String, String> paramsMap) {
            }
        });
        CastSourceManagerImpl.getInstance().init(RuntimeEnvironment.getApplication(), config);
        // The system's display service (a device service the host lacks): the phone's screen.
        ShadowServiceManager.addBinderService(Context.DISPLAY_SERVICE, IDisplayManager.class,
                (IDisplayManager) Proxy.newProxyInstance(IDisplayManager.class.getClassLoader(),
                        new Class<?>[]{IDisplayManager.class}, (proxy, method, args) -> {
                            if ("getDisplayInfo".equals(method.getName())) {
                                DisplayInfo info = new DisplayInfo();
                                info.logicalWidth = 1080;
                                info.logicalHeight = 2400;
                                return info;
                            }
                            Class<?> type = method.getReturnType();
                            return type == boolean.class ? false : type == int.class ? 0 : null;
                        }));
        inputSession = InputManagerGlobal.createTestSession((IInputManager) Proxy.newProxyInstance(
                IInputManager.class.getClassLoader(), new Class<?>[]{IInputManager.class}, (proxy, method, args) -> {
                    if (method.getName().startsWith("injectInputEvent")) {
                        injected.add((InputEvent) args[0]);
                        return true;
                    }
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? false : type == int.class ? 0 : null;
                }));
        System.setProperty(NetworkUtils2.P2P_ADDRESS_PROPERTY, "127.0.0.1");
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        // The user's consent to the capture, as the system's projection dialog returns it: a token
        // of the projection service (a stand-in here; the host has no screen to project).
        Binder token = new Binder();
        token.attachInterface((IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? false : type == int.class ? 0 : null;
                }), IMediaProjection.Stub.DESCRIPTOR);
        Bundle extras = new Bundle();
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
        consent = new Intent().putExtras(extras);
        initCastSource();
        // The bind completes on netty's thread after start() returns.
        for (int i = 0; i < 100 && !HttpServer.getInstance().isStarted(); i++) {
            Thread.sleep(50);
        }
        assertTrue("server bound", HttpServer.getInstance().isStarted());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, new TrustManager[]{new TrustAll()}, null);
        client = HttpClient.newBuilder().sslContext(tls).build();
    }

    @After
    public void tearDown() {
        CastSource.getInstance().deInit();
        HttpServer.getInstance().stop();
        System.clearProperty(NetworkUtils2.P2P_ADDRESS_PROPERTY);
        System.clearProperty("robolectric.validateReceiverExportFlags");
        inputSession.close();
    }

    @Test
    public void sessionStartsAndKeyEventReachesInputService() throws Exception {
        BlockingQueue<String> screenTexts = new LinkedBlockingQueue<>();
        WebSocket screen = open("/mirror/screen", "v1.hc.vivo.com.cn", screenTexts);
        SessionReq request = new SessionReq(1080, 4000000, false, true, "video/avc", false, 1, false, 1);
        screen.sendText("SCREEN_START:" + new Gson().toJson(request), true).join();
        String answer = screenTexts.poll(20, TimeUnit.SECONDS);
        assertNotNull("DEVICE_INFO answer", answer);
        assertTrue(answer, answer.startsWith("DEVICE_INFO:"));
        JsonObject session = JsonParser.parseString(answer.substring("DEVICE_INFO:".length())).getAsJsonObject();
        assertTrue(session.get("video_width").getAsInt() > 0);

        WebSocket control = open("/mirror/control", "v1.hc.cast.example", new LinkedBlockingQueue<>());
        control.sendText("KEYCODE_EVENT:{\"action\":0,\"keycode\":" + KeyEvent.KEYCODE_VOLUME_UP + ",\"metastate\":0}", true).join();
        KeyEvent key = null;
        for (InputEvent event; key == null && (event = injected.poll(20, TimeUnit.SECONDS)) != null; ) {
            if (event instanceof KeyEvent && ((KeyEvent) event).getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
                key = (KeyEvent) event;
            }
        }
        assertNotNull("key event injected", key);
        assertEquals(KeyEvent.ACTION_DOWN, key.getAction());

        // The sink puts the phone's screen in the background (display screen type 3): the phone
        // answers with its insets state (event 1019), still shown (1) as on connecting, not the
        // screen type.
        assertNotNull("insets state on connecting", nextInsetsState());
        control.sendText("BACKGROUND_SCREEN:{\"mDisplayScreenType\":3}", true).join();
        ByteBuffer insets = nextInsetsState();
        assertNotNull("insets state sent", insets);
        assertEquals(1, insets.getInt(3));
        control.abort();
        screen.abort();
    }

    @Test
    public void opVersionSessionStartsWithItsFixedConfig() throws Exception {
        // A sink of the OP version (its version message) has the phone set the session config as
        // the mirror service connects; its SCREEN_START then sets none.
        CastSource.getInstance().deInit();
        CastContextProvider.getInstance().setRemoteCastModuleVersion(10032);
        try {
            initCastSource();
            BlockingQueue<String> screenTexts = new LinkedBlockingQueue<>();
            WebSocket screen = open("/mirror/screen", "v1.hc.vivo.com.cn", screenTexts);
            screen.sendText("SCREEN_START:" + new Gson().toJson(new SessionReq()), true).join();
            String answer = screenTexts.poll(20, TimeUnit.SECONDS);
            assertNotNull("DEVICE_INFO answer", answer);
            JsonObject session = JsonParser.parseString(answer.substring("DEVICE_INFO:".length())).getAsJsonObject();
            assertTrue(session.get("video_width").getAsInt() > 0);
            screen.abort();
        } finally {
            CastContextProvider.getInstance().release();
        }
    }

    private void initCastSource() throws InterruptedException {
        CastSource.getInstance().init(RuntimeEnvironment.getApplication(), new CastSourceConfig().setPort(port),
                Activity.RESULT_OK, consent, null, null, null);
        for (int i = 0; i < 100 && !CastSource.getInstance().isVivoCastState(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("mirror service bound and casting", CastSource.getInstance().isVivoCastState());
    }

    private ByteBuffer nextInsetsState() throws InterruptedException {
        ByteBuffer event;
        do {
            event = binaries.poll(20, TimeUnit.SECONDS);
        } while (event != null && event.getShort(0) != 1019);
        return event;
    }

    private WebSocket open(String path, String subprotocol, BlockingQueue<String> texts) {
        return client.newWebSocketBuilder().subprotocols(subprotocol)
                .buildAsync(URI.create("wss://127.0.0.1:" + port + path), new WebSocket.Listener() {
                    private final StringBuilder text = new StringBuilder();

                    @Override
                    public CompletionStage<?> onBinary(WebSocket webSocket, ByteBuffer data, boolean last) {
                        binaries.add(ByteBuffer.allocate(data.remaining()).put(data).flip());
                        webSocket.request(1);
                        return null;
                    }

                    @Override
                    public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
                        text.append(data);
                        if (last) {
                            texts.add(text.toString());
                            text.setLength(0);
                        }
                        webSocket.request(1);
                        return null;
                    }
                }).join();
    }

    /** The phone's certificate is self-signed; the sink accepts it. */
    private static final class TrustAll extends X509ExtendedTrustManager {
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        public void checkClientTrusted(X509Certificate[] chain, String authType, java.net.Socket socket) {
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType, java.net.Socket socket) {
        }

        public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) {
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) {
        }

        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
