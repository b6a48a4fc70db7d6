package com.vivo.castsdk.source;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vivo.castmodule.HttpServer;
import com.vivo.castmodule.NetworkUtils2;
import com.vivo.castmodule.R;
import com.vivo.castmodule.ScreenCaptureManager;
import com.vivo.castmodule.common.CastCallbacks;
import com.vivo.castmodule.common.CastConfig;
import com.vivo.castmodule.common.DropDialogManager;
import com.vivo.castmodule.common.p2p.ConnectionRequestInfo;
import com.vivo.castmodule.interfaces.IConnectRequestResult;
import com.vivo.castmodule.interfaces.impl.CastSourceManagerImpl;
import com.vivo.castsdk.common.GlobalSettings;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * J18: the PC file manager sends files into a phone folder (upload_files_info, then the tar body on
 * /upload/drop_file_to_phone) and takes files out of it (download_info, then the tar stream of
 * /pc_file_manager/download) and the thumbnail of a picture in it, through the mirror service's own server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class PcFileManagerRoutesTest {
    private int port;
    private File folder;
    private SSLContext tls;

    @Before
    public void setUp() throws Exception {
        // What UpnpApplication.onCreate does for the cast stack: the cast manager's init, with the
        // app's name, icons and callbacks (these take the transfer reports).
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
        System.setProperty(NetworkUtils2.P2P_ADDRESS_PROPERTY, "127.0.0.1");
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        GlobalSettings.sSourceConfig.setPort(port);
        MirrorService service = Robolectric.buildService(MirrorService.class).create().get();
        // What the service does once the user allowed the capture (the host has no screen to
        // project): capture set up and the PC share monitors registered on the main thread; then
        // CastSource's initDialog step, which sends the transfer progress to the drop dialogs.
        ScreenCaptureManager.getInstance().initialize(service, null);
        PCShareManager.getInstance().register();
        DropDialogManager.getInstance().init(service, 2);
        for (int i = 0; i < 100 && !HttpServer.getInstance().isStarted(); i++) {
            Thread.sleep(50);
        }
        assertTrue("server bound", HttpServer.getInstance().isStarted());
        // The host has no storage volume nor file system statistics: one mounted volume with 1 GiB
        // free.
        File storage = Environment.getExternalStorageDirectory();
        shadowOf(service.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("primary", storage, "phone", Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
        ShadowStatFs.registerStats(storage, 262144, 262144, 262144);
        folder = new File(storage, "pc_file_manager_test");
        assertTrue(folder.mkdirs());
        tls = SSLContext.getInstance("TLS");
        tls.init(null, new TrustManager[]{new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
    }

    @After
    public void tearDown() {
        HttpServer.getInstance().stop();
        System.clearProperty(NetworkUtils2.P2P_ADDRESS_PROPERTY);
    }

    @Test
    public void pcSendsFilesIntoFolderAndTakesThemBack() throws Exception {
        // A browser's preflight before it posts the drop info.
        assertEquals(200, open("/pc_file_manager/drop_files_info", "OPTIONS").getResponseCode());
        byte[] report = "quarterly numbers\n".getBytes(StandardCharsets.UTF_8);
        HttpsURLConnection post = open("/pc_file_manager/upload_files_info", "POST");
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(uploadInfo("up1", "report.txt", report.length).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, post.getResponseCode());
        JsonObject placed = JsonParser.parseString(read(post.getInputStream())).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(folder.getPath(), placed.get("saveDir").getAsString());
        assertEquals("report.txt", placed.get("firstFileName").getAsString());

        HttpsURLConnection upload = open("/upload/drop_file_to_phone?id=up1&type=1", "POST");
        upload.setDoOutput(true);
        upload.setChunkedStreamingMode(4096);
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(upload.getOutputStream())) {
            TarArchiveEntry entry = new TarArchiveEntry("report.txt");
            entry.setSize(report.length);
            tar.putArchiveEntry(entry);
            tar.write(report);
            tar.closeArchiveEntry();
        }
        assertEquals(200, upload.getResponseCode());
        read(upload.getInputStream());
        assertArrayEquals(report, Files.readAllBytes(new File(folder, "report.txt").toPath()));

        byte[] photo = new byte[70000];
        for (int i = 0; i < photo.length; i++) {
            photo[i] = (byte) (i * 31);
        }
        File photoFile = new File(folder, "photo.jpg");
        Files.write(photoFile.toPath(), photo);
        JsonArray list = new JsonArray();
        list.add(photoFile.getPath());
        list.add(new File(folder, "report.txt").getPath());
        JsonObject download = new JsonObject();
        download.addProperty("type", "FROM_PC_FILE_MANAGER");
        download.addProperty("total", photo.length + report.length);
        download.add("downloadList", list);
        HttpsURLConnection ask = open("/pc_file_manager/download_info?id=down1", "POST");
        ask.setDoOutput(true);
        try (OutputStream out = ask.getOutputStream()) {
            out.write(download.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, ask.getResponseCode());
        read(ask.getInputStream());

        HttpsURLConnection take = open("/pc_file_manager/download?id=down1", "GET");
        assertEquals(200, take.getResponseCode());
        try (TarArchiveInputStream tar = new TarArchiveInputStream(take.getInputStream())) {
            TarArchiveEntry first = tar.getNextTarEntry();
            assertEquals("photo.jpg", first.getName());
            assertArrayEquals(photo, tar.readAllBytes());
            TarArchiveEntry second = tar.getNextTarEntry();
            assertEquals("report.txt", second.getName());
            assertArrayEquals(report, tar.readAllBytes());
            assertNull(tar.getNextTarEntry());
        }

        File picture = new File(folder, "picture.png");
        Bitmap drawn = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        drawn.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(picture)) {
            drawn.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        HttpsURLConnection thumb = open("/pc_file_manager/thumb?fileUri=" + picture.getPath(), "GET");
        assertEquals(200, thumb.getResponseCode());
        assertEquals("image/png", thumb.getContentType());
        Bitmap small;
        try (InputStream in = thumb.getInputStream()) {
            small = BitmapFactory.decodeStream(in);
        }
        assertTrue(small.getWidth() <= 50 && small.getHeight() <= 50);
    }

    @Test
    public void filesThatWouldLeaveTheFolderAreRefused() throws Exception {
        // A name in the upload info that climbs out of the folder.
        HttpsURLConnection post = open("/pc_file_manager/upload_files_info", "POST");
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(uploadInfo("bad1", "../escape.txt", 3).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(400, post.getResponseCode());

        // A plain name in the info, but a tar entry of the body that climbs out.
        post = open("/pc_file_manager/upload_files_info", "POST");
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(uploadInfo("bad2", "inside.txt", 3).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, post.getResponseCode());
        read(post.getInputStream());
        HttpsURLConnection upload = open("/upload/drop_file_to_phone?id=bad2&type=1", "POST");
        upload.setDoOutput(true);
        upload.setChunkedStreamingMode(4096);
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(upload.getOutputStream())) {
            TarArchiveEntry entry = new TarArchiveEntry("../escape2.txt");
            entry.setSize(3);
            tar.putArchiveEntry(entry);
            tar.write(new byte[]{1, 2, 3});
            tar.closeArchiveEntry();
        }
        assertEquals(500, upload.getResponseCode());
        assertFalse(new File(folder.getParentFile(), "escape.txt").exists());
        assertFalse(new File(folder.getParentFile(), "escape2.txt").exists());
    }

    private String uploadInfo(String id, String fileName, long size) {
        JsonObject item = new JsonObject();
        item.addProperty("fileName", fileName);
        item.addProperty("fileSize", size);
        JsonArray items = new JsonArray();
        items.add(item);
        JsonObject info = new JsonObject();
        info.addProperty("id", id);
        info.addProperty("type", "TO_PC_FILE_MANAGER");
        info.addProperty("savePath", folder.getPath());
        info.addProperty("totalSize", size);
        info.add("dropFileItems", items);
        return info.toString();
    }

    private HttpsURLConnection open(String path, String method) throws Exception {
        HttpsURLConnection connection = (HttpsURLConnection) new URL("https://127.0.0.1:" + port + path).openConnection();
        connection.setSSLSocketFactory(tls.getSocketFactory());
        connection.setHostnameVerifier((host, session) -> true);
        connection.setRequestMethod(method);
        connection.setReadTimeout(20000);
        return connection;
    }

    private static String read(InputStream in) throws Exception {
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            stream.transferTo(bytes);
            return bytes.toString(StandardCharsets.UTF_8.name());
        }
    }
}
