package com.vivo.upnpserver.circulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;

import app.cast.AudioPushBiz;
import app.cast.LoopbackRenderer;
import app.cast.UpnpServerManager;
import app.upnp.UpnpDeviceManager;

import com.vivo.upnpserver.cling.devicesearch.UpnpDeviceService;

import dalrolor.DalroLorManager;

import java.io.IOException;
import java.net.Socket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * J12: a video app binds the circulation service by its action, searches, and hands what it plays
 * over to the TV it picked from the browse result (a loopback DLNA renderer); the stream to the TV
 * (RTMP on 1935, HTTP-FLV on 8080) ends with the hand-over.
 */
@RunWith(RobolectricTestRunner.class)
public class UpnpCirculationServiceTest {
    private LoopbackRenderer tv;
    private ServiceController<UpnpDeviceService> upnp;
    private UpnpCirculationService2 circulation;

    @Before
    public void setUp() throws Exception {
        System.setProperty(UpnpDeviceService.BIND_ADDRESS_PROPERTY, "127.0.0.1");
        tv = new LoopbackRenderer("Loopback TV");
        LoopbackRenderer.actions.clear();
        Context context = RuntimeEnvironment.getApplication();
        upnp = Robolectric.buildService(UpnpDeviceService.class).create();
        Intent bind = new Intent(context, UpnpDeviceService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(context, UpnpDeviceService.class), upnp.get().onBind(bind));
    }

    @After
    public void tearDown() {
        UpnpDeviceManager.getInstance().setCurrentSelectDevice(null);
        AudioPushBiz.getInstance(RuntimeEnvironment.getApplication()).stopAudioPush();
        upnp.destroy();
        tv.shutdown();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    private List<String> bindAndListen() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.vivo.upnpserver.circulation.IUpnpCirculationService")
                .setPackage(context.getPackageName());
        assertTrue(context.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                circulation = (UpnpCirculationService2) service.queryLocalInterface(
                        "com.vivo.upnpserver.circulation.IUpnpCirculationService");
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> results = new CopyOnWriteArrayList<>();
        circulation.registerPushListener(new OnPushListener.Stub() {
            @Override
            public void onPushResult(ResultInfo result) {
                results.add(result.getState() + "," + result.getResultCode() + "," + result.getDeviceType());
            }

            @Override
            public IBinder asBinder() {
                return this;
            }
        });
        return results;
    }

    @Test
    public void playingMediaGoesOverToThePickedTv() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<String> results = bindAndListen();

        List<UpnpCirculationDeviceInfo> browsed = new CopyOnWriteArrayList<>();
        circulation.registerCirculationListener(new BrowserListListener.BrowserListListenerStub() {
            @Override
            public void onBrowseResult(List<UpnpCirculationDeviceInfo> devices, int state, String castingPackage) {
                browsed.clear();
                browsed.addAll(devices);
            }

            @Override
            public IBinder asBinder() {
                return this;
            }
        });
        circulation.startDeviceSearch();
        shadowOf(Looper.getMainLooper()).idle();
        tv.handTo(UpnpServerManager.getInstance().getUpnpService().get());
        await(() -> !browsed.isEmpty());
        UpnpCirculationDeviceInfo picked = browsed.get(0);
        assertEquals(2, picked.getType());

        UpnpCirculationDeviceInfo phone = new UpnpCirculationDeviceInfo("phone", "phone", 4, 0, true, true);
        circulation.startCirculation(phone, picked, 1, "com.example.video", "Episode 3");
        await(() -> LoopbackRenderer.actions.contains("Play"));
        assertTrue(LoopbackRenderer.actions.contains("SetAVTransportURI http://127.0.0.1:8080/upnp.flv"));
        assertTrue(LoopbackRenderer.metaData.contains("<dc:title>Episode 3</dc:title>")); // the TV shows the title
        assertEquals("Episode 3", AudioPushBiz.getInstance(context).getMediaTitle());
        assertEquals(picked.getName(), circulation.getConnectedDeviceInfo().getName());
        await(() -> results.contains("0,1,0"));                      // state 0, success, as a new push

        // A media card of the app already streaming keeps the TV; another app's card restarts the stream.
        circulation.sendCommand(1, "com.example.video", "Video", "Episode 4");
        await(() -> results.contains("0,5,10"));                     // maintain
        LoopbackRenderer.actions.clear();
        circulation.sendCommand(1, "com.example.music", "Music", "Song 1");
        await(() -> LoopbackRenderer.actions.contains("Play"));
        assertEquals("com.example.music", DalroLorManager.getInstance().getPackageName());
        assertEquals("Song 1", AudioPushBiz.getInstance(context).getMediaTitle());
        await(() -> listening(1935) && listening(8080));
        AudioPushBiz.getInstance(context).onRemoteCompleted();       // the TV reports the song ended
        await(() -> !listening(1935) && !listening(8080));
        circulation.updatePlayUrl("Song 2", "com.example.music");    // the app's next song streams again
        await(() -> AudioPushBiz.getInstance(context).isPushActive() && listening(1935) && listening(8080));

        LoopbackRenderer.actions.clear();
        circulation.pause();                                         // the app takes it back
        await(() -> LoopbackRenderer.actions.contains("Stop") && !listening(1935) && !listening(8080));
    }

    private static boolean listening(int port) {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Test
    public void aTargetNotFoundOrTheSameDeviceFailsWithItsCode() throws Exception {
        List<String> results = bindAndListen();
        UpnpCirculationDeviceInfo phone = new UpnpCirculationDeviceInfo("phone", "phone", 4, 0, true, true);
        UpnpCirculationDeviceInfo gone = new UpnpCirculationDeviceInfo("TV", "uuid:not-found", 2, 0, true, false);
        circulation.startCirculation(phone, gone, 1, "com.example.video", "Episode 3");
        circulation.startCirculation(phone, phone, 1, "com.example.video", "Episode 3");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("0,2,0", "0,7,0"), results);            // no such TV; nothing to change
        assertTrue(LoopbackRenderer.actions.isEmpty());
    }

    /** A hand-over request as another app's proxy writes it: no source, no target. */
    private boolean transactHandOver() throws Exception {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.vivo.upnpserver.circulation.IUpnpCirculationService");
        data.writeInt(0);
        data.writeInt(0);
        data.writeInt(1);
        data.writeString("com.example.video");
        data.writeString("Episode 3");
        return circulation.asBinder().transact(7, data, Parcel.obtain(), 0);   // startCirculation
    }

    @Test
    public void onlyCallersSignedWithTheAppsOwnKeyAreServed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> results = bindAndListen();
        PackageInfo self = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        self.signatures = new Signature[] {new Signature("3082aa01")};
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.video";
        other.signatures = new Signature[] {new Signature("3082bb02")};
        shadowOf(app.getPackageManager()).installPackage(other);

        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), "com.example.video");
        assertFalse(transactHandOver());
        assertTrue(results.isEmpty());

        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        assertTrue(transactHandOver());
        assertEquals(List.of("0,7,0"), results);                      // served: nothing to hand over
    }
}
