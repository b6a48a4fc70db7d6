package com.vivo.upnpserver.keyguard.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.fingerprint.FingerprintManager;
import android.hardware.fingerprint.FingerprintSensorPropertiesInternal;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.cast.AudioPushBiz;
import app.cast.ImagePushBiz;
import app.cast.LoopbackRenderer;
import app.cast.UpnpServerManager;
import app.keyguard.KeyguardListener;
import app.upnp.UpnpDeviceManager;

import com.torviria.widget.vgearseekbar.VProgressSeekbarCompat;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.cling.devicesearch.UpnpDeviceService;
import com.vivo.upnpserver.keyguard.KeyguardContainerOs20;
import com.vivo.upnpserver.keyguard.KeyguardDeviceInfo;
import com.vivo.upnpserver.keyguard.KeyguardInfo;
import com.vivo.upnpserver.keyguard.KeyguardPositionInfo;
import com.vivo.upnpserver.keyguard.callback.IKeyguardUpnpCallback;
import com.vivo.upnpserver.keyguard.manager.KeyguardUpnpRemoteManager;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import keyguard.KeyguardServiceHelper;

/**
 * J13: the lock screen's card binds KeyguardUpnpService through its KeyguardServiceHelper while a
 * song plays on a DLNA TV (a loopback renderer): the card names the TV and the song and hears its
 * length; picking the other TV of the card's device list moves the song there, and the card's
 * disconnect ends it. A phone's screen (xxhdpi), as the cards' rows are sized.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h914dp-xxhdpi", shadows = KeyguardUpnpServiceTest.BigFingerprint.class)
public class KeyguardUpnpServiceTest {

    /** A phone whose fingerprint sensor is the big in-screen one (sensor type 6), when it has the feature. */
    @Implements(FingerprintManager.class)
    public static class BigFingerprint extends ShadowFingerprintManager {
        @Implementation
        protected List<FingerprintSensorPropertiesInternal> getSensorPropertiesInternal() {
            return List.of(new FingerprintSensorPropertiesInternal(0, 2, 5, List.of(), 6, false));
        }
    }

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

    /** The shown row of the card's device list that names the TV. */
    private static View row(View card, String name) {
        ListView list = card.findViewById(R.id.keyguard_device_list);
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.contentEquals(((TextView) list.getChildAt(i)).getText()) && list.getChildAt(i).isShown()) {
                row = list.getChildAt(i);
            }
        }
        return row;
    }

    /** A finger's tap at the view's centre on screen, handed to the window as a touch is. */
    private static void tap(View view) {
        tap(view, 0.5f);
    }

    /** A tap at the given part of the view's width, half way down it. */
    private static void tap(View view, float along) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                    at[0] + view.getWidth() * along, at[1] + view.getHeight() / 2f, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The card's volume bar tapped at its centre and its seek bar at 40%: the TV hears both. */
    private static void volumeAndSeek(LoopbackRenderer tv, View volume, View seek) throws InterruptedException {
        tv.heard.clear();
        tap(volume);
        tap(seek, 0.4f);
        await(() -> tv.heard.stream().anyMatch(a -> a.startsWith("SetVolume ")) && tv.heard.stream().anyMatch(a -> a.startsWith("Seek ")));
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

            // The lock screen's card (a hole-screen phone's): its device button shows the list under
            // its header and close icon, and a tap on TV B's row moves the song there.
            ShadowSystemProperties.override("persist.vivo.feature.vivo.hardware.holescreen", "1");
            List<Object> told = new CopyOnWriteArrayList<>(); // what the lock screen hears of the card's showing
            IKeyguardUpnpCallback keyguard = (IKeyguardUpnpCallback) Proxy.newProxyInstance(
                    IKeyguardUpnpCallback.class.getClassLoader(), new Class<?>[] {IKeyguardUpnpCallback.class},
                    (proxy, method, args) -> {
                        if ("onWidgetShowingStateChange".equals(method.getName())) {
                            told.add(args[0]);
                        }
                        return null;
                    });
            KeyguardUpnpRemoteManager remote = new KeyguardUpnpRemoteManager(context, context, keyguard);
            View lockCard = remote.getLockScreenWidget();
            Robolectric.buildActivity(Activity.class).setup().get().setContentView(lockCard);
            remote.onScreenStateChange(true); // the lock screen shows it with the screen on
            View controls = lockCard.findViewById(R.id.keyguard_control_view);
            controls.findViewById(R.id.switch_device_icon).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            ListView list = lockCard.findViewById(R.id.keyguard_device_list);
            View tvBRow = row(lockCard, "TV B");
            assertTrue(lockCard.findViewById(R.id.switch_device_title).isShown() && tvBRow != null
                    && lockCard.findViewById(R.id.keyguard_device_list_view).findViewById(R.id.switch_device_icon).isShown());
            list.performItemClick(tvBRow, list.getPositionForView(tvBRow), 0);
            TextView cardTitle = lockCard.findViewById(R.id.keyguard_control_title);
            await(() -> tvB.heard.contains("SetAVTransportURI http://127.0.0.1:8197/song.mp3") && tvB.heard.contains("Play")
                    && tvA.heard.contains("Stop") && "TV B".contentEquals(cardTitle.getText()) && controls.isShown()
                    && lockCard.findViewById(R.id.time_duration).getWidth() > 0); // the song's length has room
            volumeAndSeek(tvB, controls.findViewById(R.id.volume_progress_bar), controls.findViewById(R.id.keyguard_progress));

            // A plain phone's card (the lite one) stacks its title, seek and buttons-and-volume rows;
            // a tap at its device button's centre opens the list, and one on TV A's row moves the song back.
            ShadowSystemProperties.override("persist.vivo.feature.vivo.hardware.holescreen", "0");
            // The window manager tells the display's first density, as a phone's does (Robolectric's tells 0,
            // which the lite card divides by).
            Object windows = WindowManagerGlobal.getWindowManagerService();
            ReflectionHelpers.setStaticField(WindowManagerGlobal.class, "sWindowManagerService", Proxy.newProxyInstance(
                    windows.getClass().getClassLoader(), windows.getClass().getInterfaces(), (proxy, method, args) ->
                    "getInitialDisplayDensity".equals(method.getName()) ? Resources.getSystem().getDisplayMetrics().densityDpi
                            : method.invoke(windows, args)));
            // A big-fingerprint phone's card: its volume and seek bars reach the TV too.
            shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
            KeyguardUpnpRemoteManager bigRemote = new KeyguardUpnpRemoteManager(context, context, keyguard);
            View bigCard = bigRemote.getLockScreenWidget();
            Robolectric.buildActivity(Activity.class).setup().get().setContentView(bigCard);
            bigRemote.onKeyguardShowingStateChange(true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            volumeAndSeek(tvB, bigCard.findViewById(R.id.id_keyguard_volume_seek_bar), bigCard.findViewById(R.id.id_keyguard_seek_bar));
            shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, false);
            KeyguardUpnpRemoteManager liteRemote = new KeyguardUpnpRemoteManager(context, context, keyguard);
            View liteCard = liteRemote.getLockScreenWidget();
            Robolectric.buildActivity(Activity.class).setup().get().setContentView(liteCard);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            View seekRow = liteCard.findViewById(R.id.SeekBarProgressLinearLayout);
            assertTrue(liteCard.findViewById(R.id.keyguard_control_panel_layout).getBottom() <= seekRow.getTop()
                    && seekRow.getBottom() <= liteCard.findViewById(R.id.keyguard_control_secondary_panel).getTop());
            tap(liteCard.findViewById(R.id.mode_change_button_bg));
            View tvARow = row(liteCard, "TV A");
            assertTrue(tvARow != null);
            tvA.heard.clear();
            tap(tvARow);
            await(() -> tvA.heard.contains("SetAVTransportURI http://127.0.0.1:8197/song.mp3") && tvA.heard.contains("Play")
                    && tvB.heard.contains("Stop") && liteCard.findViewById(R.id.upnp_control_view).isShown());
            // While it is cast, its title (the TV) is drawn inside the card, a panel height up from its resting place.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            TextView liteTitle = liteCard.findViewById(R.id.dlna_title);
            View liteBox = liteCard.findViewById(R.id.upnp_info_container_view);
            int[] titleAt = new int[2];
            int[] boxAt = new int[2];
            liteTitle.getLocationInWindow(titleAt); // with the title's move
            liteBox.getLocationInWindow(boxAt);
            assertTrue("TV A".contentEquals(liteTitle.getText()) && liteTitle.isShown() && titleAt[1] >= boxAt[1]
                    && titleAt[1] + liteTitle.getHeight() <= boxAt[1] + liteBox.getHeight());
            // The card's seek bar dragged to the song's end (1:40) ends the push: the card goes and tells no song.
            SeekBar seekBar = ((VProgressSeekbarCompat) liteCard.findViewById(R.id.SeekBarProgress)).getProgressBar();
            seekBar.setProgress(100);
            shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
            await(() -> told.lastIndexOf(false) > told.lastIndexOf(true) && !liteBox.isShown() && lockScreen.getInfo() == null);
            // A picture cast from the gallery: the card hears it, its prev/next follow the sender's page, and it goes when the cast stops.
            ImagePushBiz images = ImagePushBiz.getInstance(context);
            push.updatePushType(2);
            images.setPanelVisible(true);
            images.pushOnlineImage("http://127.0.0.1:8197/pic.jpg", "pic");
            await(() -> lockScreen.getPlayState() == 1);
            liteRemote.onKeyguardShowingStateChange(true);
            await(() -> told.lastIndexOf(true) > told.lastIndexOf(false));
            images.updateCurrentIndex(2, 3);
            await(() -> liteCard.findViewById(R.id.keyguard_prev_btn).isEnabled() && !liteCard.findViewById(R.id.keyguard_next_btn).isEnabled());
            images.stopImagePush();
            await(() -> told.lastIndexOf(false) > told.lastIndexOf(true));
            lockScreen.disconnect();
            await(() -> tvA.heard.contains("Stop") && UpnpDeviceManager.getInstance().getCurrentDevice() == null);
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
