package com.vivo.upnpserver.keyguard.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import app.cast.AudioPushBiz;
import app.cast.LoopbackRenderer;
import app.cast.UpnpServerManager;
import app.keyguard.KeyguardListener;
import app.upnp.UpnpDeviceManager;

import com.vivo.upnpserver.cling.devicesearch.UpnpDeviceService;
import com.vivo.upnpserver.keyguard.KeyguardContainerOs20;
import com.vivo.upnpserver.keyguard.KeyguardDeviceInfo;
import com.vivo.upnpserver.keyguard.KeyguardInfo;
import com.vivo.upnpserver.keyguard.KeyguardPositionInfo;
import com.vivo.upnpserver.keyguard.manager.KeyguardUpnpRemoteManager;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import keyguard.KeyguardServiceHelper;

/**
 * J13: the lock screen's card binds KeyguardUpnpService through its KeyguardServiceHelper while a
 * song plays on a DLNA TV (a loopback renderer): the card names the TV and the song and hears its
 * length; picking the other TV of the card's device list moves the song there, and the card's
 * disconnect ends it.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyguardUpnpServiceTest {

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            // The app's delayed messages (the position poll) run as the clock moves on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The card: what the service tells it of the pushed item and its length. */
    private static KeyguardListener card(List<String> heard) {
        return (KeyguardListener) Proxy.newProxyInstance(KeyguardListener.class.getClassLoader(),
                new Class<?>[] {KeyguardListener.class}, (proxy, method, args) -> {
                    if (args != null && args[0] instanceof KeyguardInfo) {
                        heard.add(((KeyguardInfo) args[0]).getTitle() + ": " + ((KeyguardInfo) args[0]).getSubtitle());
                    } else if (args != null && args[0] instanceof KeyguardPositionInfo) {
                        heard.add("length " + ((KeyguardPositionInfo) args[0]).getDuration());
                    } else if ("onDevicesChanged".equals(method.getName())) {
                        ((List<KeyguardDeviceInfo>) args[0]).forEach(d -> heard.add("device " + d.getName()));
                    }
                    return null;
                });
    }

    private static String id(KeyguardServiceHelper lockScreen, String name) {
        return lockScreen.getDeviceInfos().stream().filter(d -> name.equals(d.getName())).findFirst().get().getDeviceId();
    }

    @Test
    public void lockScreenCardFollowsTheSongAcrossTvs() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        System.setProperty(UpnpDeviceService.BIND_ADDRESS_PROPERTY, "127.0.0.1");
        LoopbackRenderer tvA = new LoopbackRenderer("TV A");
        LoopbackRenderer tvB = new LoopbackRenderer("TV B");
        try {
            List<String> heard = new CopyOnWriteArrayList<>();
            KeyguardServiceHelper lockScreen = KeyguardServiceHelper.getInstance();
            lockScreen.setCallback(card(heard));
            lockScreen.initialize(context);
            await(() -> lockScreen.service != null);
            assertNull("nothing is cast yet", lockScreen.getInfo());

            UpnpServerManager manager = UpnpServerManager.getInstance();
            manager.initUpnpService2(context);
            shadowOf(Looper.getMainLooper()).idle();
            tvA.handTo(manager.getUpnpService().get());
            tvB.handTo(manager.getUpnpService().get());
            await(() -> lockScreen.getDeviceInfos().size() == 2);
            await(() -> heard.contains("device TV A") && heard.contains("device TV B")); // the card's list names them
            lockScreen.changeDevice(id(lockScreen, "TV A"));
            await(() -> UpnpDeviceManager.getInstance().getCurrentDevice() != null);
            AudioPushBiz push = AudioPushBiz.getInstance(context);
            push.pushOnlineMedia2("http://127.0.0.1:8197/song.mp3", "song");
            await(() -> tvA.heard.contains("Play") && push.isPlaying());

            KeyguardInfo info = lockScreen.getInfo();                    // headed by the TV, then the song
            assertEquals("TV A", info.getTitle());
            assertEquals("song", info.getSubtitle());
            // The card's seek bar spans the song (1:40) as the TV reports it.
            await(() -> heard.contains("TV A: song") && heard.contains("length 100"));

            lockScreen.changeDevice(id(lockScreen, "TV B"));
            await(() -> tvB.heard.contains("SetAVTransportURI http://127.0.0.1:8197/song.mp3")
                    && tvB.heard.contains("Play") && tvA.heard.contains("Stop") && heard.contains("TV B: song"));
            lockScreen.disconnect();
            await(() -> tvB.heard.contains("Stop") && UpnpDeviceManager.getInstance().getCurrentDevice() == null);
            assertNull(lockScreen.getInfo());

            // A theme-21 lock screen inflates its own card, whose buttons it tints as state lists.
            Settings.System.putInt(context.getContentResolver(), "lock_screen_theme_id", 21);
            assertTrue(new KeyguardUpnpRemoteManager(context, context, null).getLockScreenWidget()
                    instanceof KeyguardContainerOs20);
        } finally {
            tvA.shutdown();
            tvB.shutdown();
        }
    }
}
