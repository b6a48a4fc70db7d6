package com.vivo.upnpserver.keyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.cast.AudioPushBiz;
import app.cast.LoopbackRenderer;
import app.cast.UpnpServerManager;
import app.device.RemoteDevice2;
import app.renderer.DlnaDevice;
import app.upnp.UpnpDeviceManager;

import com.torviria.widget.vgearseekbar.VProgressSeekbarCompat;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.cling.devicesearch.UpnpDeviceService;
import com.vivo.upnpserver.keyguard.callback.IKeyguardUpnpCallback;
import com.vivo.upnpserver.keyguard.manager.KeyguardUpnpRemoteManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import keyguard.KeyguardServiceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * J13: the lock screen loads the cast card (KeyguardUpnpRemoteManager), which binds KeyguardUpnpService, shows the
 * song playing on a DLNA TV (a loopback renderer) and sends its play/pause, seek and volume to the TV.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyguardCardTest {
    private LoopbackRenderer tv;
    private ServiceController<UpnpDeviceService> upnp;

    @Before
    public void setUp() throws Exception {
        System.setProperty(UpnpDeviceService.BIND_ADDRESS_PROPERTY, "127.0.0.1");
        tv = new LoopbackRenderer("Loopback TV");
        Context context = RuntimeEnvironment.getApplication();
        upnp = Robolectric.buildService(UpnpDeviceService.class).create();
        Intent bind = new Intent(context, UpnpDeviceService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(context, UpnpDeviceService.class), upnp.get().onBind(bind));
    }

    @After
    public void tearDown() {
        AudioPushBiz.getInstance(RuntimeEnvironment.getApplication()).stopAudioPush();
        upnp.destroy();
        tv.shutdown();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void cardShowsTheSongAndControlsTheTv() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        UpnpServerManager manager = UpnpServerManager.getInstance();
        manager.initUpnpService2(context);
        shadowOf(Looper.getMainLooper()).idle();
        tv.handTo(manager.getUpnpService().get());
        await(() -> UpnpDeviceManager.getInstance().getDeviceListByFlag(1).stream().anyMatch(d -> d instanceof DlnaDevice));
        RemoteDevice2 found = UpnpDeviceManager.getInstance().getDeviceListByFlag(1).stream()
                .filter(d -> d instanceof DlnaDevice).findFirst().get();
        UpnpDeviceManager.getInstance().setCurrentSelectDevice(found);
        UpnpApplication.getInstance().setPushType(1);                 // as the SDK's pushOnlineAudio does
        AudioPushBiz push = AudioPushBiz.getInstance(context);
        push.pushOnlineMedia2("http://127.0.0.1:8197/song.mp3", "song");
        await(() -> LoopbackRenderer.actions.contains("Play") && push.isPlaying());

        List<Boolean> shown = new CopyOnWriteArrayList<>();
        KeyguardUpnpRemoteManager card = new KeyguardUpnpRemoteManager(context, context, new IKeyguardUpnpCallback() {
            @Override public void requestDismissKeyguard() { }
            @Override public void onWidgetExtraStateChange(Bundle extraInfo) { }
            @Override public void onWidgetUpdateNeedRefresh(boolean needRefresh) { }
            @Override public void onWidgetShowingStateChange(boolean showing) { shown.add(showing); }
        });
        View widget = card.getLockScreenWidget();
        card.onKeyguardShowingStateChange(true);
        await(() -> KeyguardServiceHelper.getInstance().isBound() && !KeyguardServiceHelper.getInstance().isStopped()
                && shown.contains(true));
        assertEquals("song", ((TextView) widget.findViewById(R.id.dlna_title)).getText().toString());

        widget.findViewById(R.id.keyguard_play_pause_btn).performClick();
        await(() -> LoopbackRenderer.actions.contains("Pause") && !push.isPlaying());

        VProgressSeekbarCompat volume = widget.findViewById(R.id.keyguard_volume_seekbar);
        volume.setProgress(40);
        shadowOf(volume.getProgressBar()).getOnSeekBarChangeListener().onStopTrackingTouch(volume.getProgressBar());
        await(() -> LoopbackRenderer.actions.contains("SetVolume 40"));

        VProgressSeekbarCompat position = widget.findViewById(R.id.SeekBarProgress);
        position.setProgress(30);
        shadowOf(position.getProgressBar()).getOnSeekBarChangeListener().onStopTrackingTouch(position.getProgressBar());
        await(() -> LoopbackRenderer.actions.contains("Seek 00:00:30"));
    }
}
