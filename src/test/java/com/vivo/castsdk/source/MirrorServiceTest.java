/*
 * Starts the mirror service under Robolectric on a free loopback port, initializes screen capture
 * without a projection, and waits for the shared cast server to report that it has started. It
 * then asks /mirror/device_size over HTTPS and checks that the width and height in the JSON answer
 * match the service's display metrics. The server and the address property belong to the whole
 * process, so tearDown stops the one and clears the other after each run.
 */
package com.vivo.castsdk.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.DisplayMetrics;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vivo.castmodule.HttpServer;
import com.vivo.castmodule.NetworkUtils2;
import com.vivo.castmodule.ScreenCaptureManager;
import com.vivo.castsdk.common.GlobalSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/** J16: the phone's mirror service serves its cast server over TLS on the P2P address (here 127.0.0.1). */
@RunWith(RobolectricTestRunner.class)
public class MirrorServiceTest {
    private ServiceController<MirrorService> controller;

    @After
    public void tearDown() {
        // HttpServer is a singleton, so stopping it frees the port for any later test that starts
        // its own server.
        HttpServer.getInstance().stop();
        System.clearProperty(NetworkUtils2.P2P_ADDRESS_PROPERTY);
    }

    @Test
    public void castServerAnswersDeviceSizeOverTls() throws Exception {
        System.setProperty(NetworkUtils2.P2P_ADDRESS_PROPERTY, "127.0.0.1");
        int port;
        // Binding port 0 lets the OS choose a free port, and the socket is closed at once so the
        // cast server can bind the same number.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        // Set before the service is created, so the server started below listens on the probed
        // port.
        GlobalSettings.sSourceConfig.setPort(port);
        controller = Robolectric.buildService(MirrorService.class).create();
        // What startCasting does once the user allowed the capture; the host has no screen to
        // project, so the capture starts without a MediaProjection.
        ScreenCaptureManager.getInstance().initialize(controller.get(), null);
        // Polls up to 100 times, 50 ms apart, which is about 5 seconds, because the server may
        // report started only after initialize returns.
        for (int i = 0; i < 100 && !HttpServer.getInstance().isStarted(); i++) {
            Thread.sleep(50);
        }
        assertTrue("server bound", HttpServer.getInstance().isStarted());

        SSLContext tls = SSLContext.getInstance("TLS");
        // Accepts any certificate chain, so the handshake succeeds whatever certificate the server
        // presents.
        tls.init(null, new TrustManager[]{new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
        HttpsURLConnection connection = (HttpsURLConnection) new URL("https://127.0.0.1:" + port + "/mirror/device_size").openConnection();
        connection.setSSLSocketFactory(tls.getSocketFactory());
        // The hostname check is switched off as well, which leaves the response content as the
        // only thing under test.
        connection.setHostnameVerifier((host, session) -> true);
        connection.setReadTimeout(20000);
        assertEquals(200, connection.getResponseCode());
        String body;
        try (InputStream in = connection.getInputStream()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JsonObject size = JsonParser.parseString(body).getAsJsonObject();
        DisplayMetrics metrics = controller.get().getResources().getDisplayMetrics();
        // Both sides come from the same Resources the service sees, so a scaled or swapped size
        // fails one of these two checks.
        assertEquals(metrics.widthPixels, size.get("widthPixels").getAsInt());
        assertEquals(metrics.heightPixels, size.get("heightPixels").getAsInt());
    }
}
