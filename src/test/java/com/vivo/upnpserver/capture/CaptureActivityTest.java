package com.vivo.upnpserver.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.wifi.WifiManager;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.activity.DeviceConnectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import app.zenleren.LoopbackReceiver;
import camera.ActivityRouter;

/**
 * J03: the scanner decodes a QR code that the camera shows, recognises its platform (a LeLink code)
 * and, once its "No network" dialog has turned Wi-Fi on and the microphone is allowed, goes on to the
 * connect screen with the code;
 * a code that another app's scanner hands in goes
 * there alike, and the connect screen connects to the receiver the code names.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    /** A QR code of the text, as the Y plane of an NV21 preview frame of the camera's size. */
    private static byte[] frameOf(String text, int width, int height) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        byte[] frame = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                frame[y * width + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }

    @Test
    public void decodedCodeGoesOnToConnect() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);

        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        SurfaceView preview = capture.findViewById(R.id.preview_view);
        capture.surfaceCreated(preview.getHolder());

        Field cameraField = ActivityRouter.class.getDeclaredField("camera");
        cameraField.setAccessible(true);
        Camera camera = (Camera) cameraField.get(ActivityRouter.getInstance());
        assertNotNull(camera);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code names a LeLink receiver on 127.0.0.1, which no search has found.
        LoopbackReceiver receiver = new LoopbackReceiver(true);
        String[] at = receiver.uid().split(":");
        System.clearProperty("lelink.browse.hosts");
        String code = "https://cast.example/connect?ip=" + at[0] + "&port=" + at[1] + "&from=lebo&";
        shadowOf(camera).invokePreviewCallback(frameOf(code, size.width, size.height));

        // Wi-Fi is off: the scanner asks, and the dialog's button turns Wi-Fi on and goes on.
        for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        TextView turnOn = ShadowDialog.getLatestDialog().findViewById(android.R.id.button1);
        assertEquals("Turn on", turnOn.getText().toString());
        turnOn.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(wifi.isWifiEnabled());
        // A new user has not yet allowed the microphone that the LeLink connect needs: the scanner asks.
        ShadowActivity.PermissionsRequest asked = shadowOf(capture).getLastRequestedPermission();
        assertNotNull("the scanner asks for the microphone", asked);
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
        shadowOf(capture).getNextStartedActivity(); // the system's permission screen
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        capture.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        for (int i = 0; i < 50 && shadowOf(capture).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        Intent next = shadowOf(capture).getNextStartedActivity();
        assertNotNull("a decoded code opens the connect screen", next);
        assertEquals(DeviceConnectActivity.class.getName(), next.getComponent().getClassName());
        // The code is handed on URL-encoded, as the connect screen takes it.
        assertEquals(URLEncoder.encode(code, "UTF-8"), next.getStringExtra("qr_scan_result"));

        // An outside scanner hands the same code to the app, with no home screen or search open:
        // once the user agrees to network use, the entry screen goes on to the connect screen alike,
        // which starts the LeLink search, resolves the code and connects to the receiver.
        Intent handed = new Intent(app, CaptureMirrorPrepareActivity.class).putExtra("qr_scan_result", code);
        CaptureMirrorPrepareActivity prepare = Robolectric.buildActivity(CaptureMirrorPrepareActivity.class, handed)
                .setup().get();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        next = shadowOf(prepare).getNextStartedActivity();
        assertEquals(DeviceConnectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(URLEncoder.encode(code, "UTF-8"), next.getStringExtra("qr_scan_result"));
        Robolectric.buildActivity(DeviceConnectActivity.class, next).setup();
        for (int i = 0; i < 100 && !receiver.received.contains("CONNECT"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        receiver.close();
        assertTrue("the receiver is connected", receiver.received.contains("CONNECT"));
    }
}
