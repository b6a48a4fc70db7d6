package com.vivo.upnpserver.gardalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Proxy;

import app.gardalor.GardaLorHelper;

/**
 * J22: a ByteLink code (a receiver on 127.0.0.1) opens GardaLorPermissionActivity through
 * GardaLorHelper; the screen-capture consent starts GardaLorProjectionService with it, which takes
 * the projection, goes foreground as a media-projection service and hands the receiver to the
 * ByteLink source. The ByteLink licence is refused (placeholder licence), so no mirror session
 * starts and no ByteLink device becomes current. The system's consent answer carries a stand-in
 * projection token.
 */
@RunWith(RobolectricTestRunner.class)
public class GardaLorProjectionTest {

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
        binder.attachInterface(token, "android.media.projection.IMediaProjection");
        Intent data = new Intent();
        data.putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, binder);
        return data;
    }

    @Test
    public void consentStartsTheProjectionServiceAndTheLicenceKeepsTheMirrorOff() {
        Application app = RuntimeEnvironment.getApplication();
        String code = "{\"urlList\":[\"127.0.0.1:7236\"],\"fps\":30,\"deviceName\":\"Loopback PC\"}";

        shadowOf(app).clearStartedServices();
        GardaLorHelper.getInstance().startPermissionActivity(code);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(GardaLorPermissionActivity.class.getName(), open.getComponent().getClassName());

        Activity consent = Robolectric.buildActivity(GardaLorPermissionActivity.class, open).setup().get();
        ShadowActivity.IntentForResult ask = shadowOf(consent).getNextStartedActivityForResult();
        assertEquals(100, ask.requestCode);
        shadowOf(consent).receiveResult(ask.intent, Activity.RESULT_OK, consentResult());
        assertTrue(consent.isFinishing());

        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(GardaLorProjectionService.class.getName(), start.getComponent().getClassName());
        assertEquals(code, start.getStringExtra("resultContent"));
        ServiceController<GardaLorProjectionService> service =
                Robolectric.buildService(GardaLorProjectionService.class, start).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(10157, shadowOf(service.get()).getLastForegroundNotificationId());
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        assertFalse(GardaLorHelper.getInstance().isMirroring());
    }
}
