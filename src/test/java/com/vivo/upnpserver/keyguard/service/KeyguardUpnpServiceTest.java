package com.vivo.upnpserver.keyguard.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import app.cast.AudioPushBiz;
import app.cast.LoopbackRenderer;
import app.cast.UpnpServerManager;
import app.device.RemoteDevice2;
import app.renderer.DlnaDevice;
import app.upnp.UpnpDeviceManager;

import com.vivo.upnpserver.cling.devicesearch.UpnpDeviceService;
import com.vivo.upnpserver.keyguard.KeyguardInfo;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J13: the lock screen (another process) binds KeyguardUpnpService while a song plays on a DLNA TV (a
 * loopback renderer): the card names the TV and the song, and its seek, volume, play/pause and
 * disconnect reach the TV.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyguardUpnpServiceTest {
    private static final String DESCRIPTOR = "com.vivo.upnpserver.keyguard.IKeyguardService";
    private IBinder keyguard;

    private Parcel call(int code, Integer arg) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        if (arg != null) {
            data.writeInt(arg);
        }
        assertTrue(keyguard.transact(code, data, reply, 0));
        reply.readException();
        return reply;
    }

    private KeyguardInfo card() throws Exception {
        Parcel reply = call(10, null);                                   // getKeyguardInfo
        return reply.readInt() == 0 ? null : KeyguardInfo.CREATOR.createFromParcel(reply);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void lockScreenCardShowsAndControlsTheSongOnTheTv() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        System.setProperty(UpnpDeviceService.BIND_ADDRESS_PROPERTY, "127.0.0.1");
        LoopbackRenderer tv = new LoopbackRenderer("Loopback TV");
        try {
            Intent bind = new Intent(context, KeyguardUpnpService.class);
            keyguard = Robolectric.buildService(KeyguardUpnpService.class, bind).create().get().onBind(bind);
            assertNull("nothing is cast yet", card());

            UpnpServerManager manager = UpnpServerManager.getInstance();
            manager.initUpnpService2(context);
            shadowOf(Looper.getMainLooper()).idle();
            tv.handTo(manager.getUpnpService().get());
            await(() -> UpnpDeviceManager.getInstance().getDeviceListByFlag(1).stream().anyMatch(d -> d instanceof DlnaDevice));
            RemoteDevice2 found = UpnpDeviceManager.getInstance().getDeviceListByFlag(1).stream()
                    .filter(d -> d instanceof DlnaDevice).findFirst().get();
            UpnpDeviceManager.getInstance().setCurrentSelectDevice(found);
            AudioPushBiz push = AudioPushBiz.getInstance(context);
            push.pushOnlineMedia2("http://127.0.0.1:8197/song.mp3", "song");
            await(() -> LoopbackRenderer.actions.contains("Play") && push.isPlaying());

            KeyguardInfo card = card();                                  // headed by the TV, then the song
            assertEquals(found.getUuid(), card.getTitle());
            assertEquals("song", card.getSubtitle());
            call(3, 30);                                                 // setMode: seek to 30 s
            await(() -> LoopbackRenderer.actions.contains("Seek 00:00:30"));
            call(6, 40);                                                 // setTimeout: volume 40 %
            await(() -> LoopbackRenderer.actions.contains("SetVolume 40"));
            call(16, null);                                              // reset: play/pause
            await(() -> LoopbackRenderer.actions.contains("Pause") && !push.isPlaying());
            call(19, null);                                              // disconnect
            await(() -> LoopbackRenderer.actions.contains("Stop") && UpnpDeviceManager.getInstance().getCurrentDevice() == null);
            assertNull(card());
        } finally {
            tv.shutdown();
        }
    }
}
