package com.vivo.upnpserver.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;

import app.cast.LoopbackRenderer;
import app.cast.UpnpServerManager;

import com.vivo.upnpserver.cling.devicesearch.UpnpDeviceService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J10: another app binds the media push SDK, lists devices and picks one; its listeners hear the
 * result and the pushed video's span.
 */
@RunWith(RobolectricTestRunner.class)
public class UpnpSdkServiceTest {
    private static final String DESCRIPTOR = "com.vivo.upnpserver.sdk.IUpnpSdkService";
    private Application app;
    private IBinder sdk;

    private void callerIs(String pkg, String certHex) {
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), pkg);
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[] {new Signature("3082aa01")};
        if (!pkg.equals(app.getPackageName())) {
            PackageInfo other = new PackageInfo();
            other.packageName = pkg;
            other.signatures = new Signature[] {new Signature(certHex)};
            shadowOf(app.getPackageManager()).installPackage(other);
        }
    }

    @Before
    public void bind() {
        app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, UpnpSdkService.class).putExtra("enter_type", 0);
        sdk = Robolectric.buildService(UpnpSdkService.class, intent).create().get().onBind(intent);
    }

    private Parcel call(int code, Object... args) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        for (Object a : args) {
            if (a instanceof String) data.writeString((String) a);
            else if (a instanceof Integer) data.writeInt((Integer) a);
            else data.writeStrongBinder((IBinder) a);
        }
        assertTrue(sdk.transact(code, data, reply, 0));
        reply.readException();
        return reply;
    }

    @Test
    public void listsDevicesAndReportsAnUnknownPick() throws Exception {
        callerIs(app.getPackageName(), null);
        List<String> results = new ArrayList<>();
        ConnectResultListener listener = new ConnectResultListener.ProgressListenerStub() {
            @Override
            public void onConnectResult(ConnInfo info) {
                Parcel p = Parcel.obtain();
                info.writeToParcel(p, 0);
                p.setDataPosition(0);
                results.add(p.readString() + ":" + p.readInt());
                p.recycle();
            }

            @Override
            public void onConnectCancel() {
            }
        };
        call(35, listener.asBinder());                              // registerConnectResultListener
        call(32, "tv-9", 1);                                        // selectDevice
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("tv-9:3"), results);                   // 3: no such device
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void picksTheTvItListsAndPushesAVideoToIt() throws Exception {
        callerIs(app.getPackageName(), null);
        System.setProperty(UpnpDeviceService.BIND_ADDRESS_PROPERTY, "127.0.0.1");
        LoopbackRenderer tv = new LoopbackRenderer("Loopback TV");
        try {
            UpnpServerManager manager = UpnpServerManager.getInstance();
            manager.initUpnpService2(app);
            shadowOf(Looper.getMainLooper()).idle();
            tv.handTo(manager.getUpnpService().get());

            String tvUdn = "uuid:" + UUID.nameUUIDFromBytes("Loopback TV".getBytes());
            String[] uid = new String[1];
            await(() -> {
                try {
                    Parcel reply = call(30, 7);                      // queryAllDevices
                    int n = reply.readInt();
                    for (int i = 0; i < n; i++) {
                        if (reply.readInt() == 0) continue;
                        String name = reply.readString();
                        String id = reply.readString();
                        for (int k = 0; k < 4; k++) reply.readString(); // udn, ip, mac, location
                        reply.readInt();                             // type
                        reply.readString();                          // model
                        if (tvUdn.equals(id)) uid[0] = id;           // the list names a TV by its maker
                    }
                    return uid[0] != null;
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
            call(32, uid[0], 1);                                     // selectDevice
            shadowOf(Looper.getMainLooper()).idle();
            List<String> lengths = new CopyOnWriteArrayList<>();
            call(14, new Binder() {                                  // registerPushListener, videos
                @Override
                protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                    data.enforceInterface("com.vivo.upnpserver.sdk.IPushListener");
                    if (code == 4 && data.readInt() != 0) {          // updatePositionInfo
                        lengths.add(String.valueOf(data.readInt()));
                    }
                    return true;
                }
            }, 0);
            call(23, "http://127.0.0.1:8197/movie.mp4", 0, "movie"); // pushOnlineVideo
            await(() -> LoopbackRenderer.actions.contains("SetAVTransportURI http://127.0.0.1:8197/movie.mp4")
                    && LoopbackRenderer.actions.contains("Play"));
            await(() -> lengths.contains("100"));                    // the listener hears the 1:40 span
        } finally {
            tv.shutdown();
        }
    }

    /** A listener for one push kind that records the IPushListener calls it hears by code. */
    private Binder pushListener(List<Integer> codes) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("com.vivo.upnpserver.sdk.IPushListener");
                codes.add(code);
                return true;
            }
        };
    }

    @Test
    public void aPushOfAnotherKindStopsTheAppWhosePushItReplaces() throws Exception {
        callerIs(app.getPackageName(), null);
        System.setProperty(UpnpDeviceService.BIND_ADDRESS_PROPERTY, "127.0.0.1");
        LoopbackRenderer tv = new LoopbackRenderer("Den TV");
        try {
            UpnpServerManager manager = UpnpServerManager.getInstance();
            manager.initUpnpService2(app);
            shadowOf(Looper.getMainLooper()).idle();
            tv.handTo(manager.getUpnpService().get());
            String tvUdn = "uuid:" + UUID.nameUUIDFromBytes("Den TV".getBytes());
            await(() -> {
                try {
                    Parcel reply = call(30, 7);                      // queryAllDevices
                    for (int i = reply.readInt(); i > 0; i--) {
                        if (reply.readInt() == 0) continue;
                        reply.readString();                          // name
                        if (tvUdn.equals(reply.readString())) return true;
                        for (int k = 0; k < 4; k++) reply.readString();
                        reply.readInt();
                        reply.readString();
                    }
                    return false;
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
            call(32, tvUdn, 1);                                      // selectDevice
            shadowOf(Looper.getMainLooper()).idle();
            List<Integer> gallery = new CopyOnWriteArrayList<>();
            List<Integer> music = new CopyOnWriteArrayList<>();
            call(14, pushListener(gallery), 0);                      // registerPushListener, videos and pictures
            call(14, pushListener(music), 1);                        // registerPushListener, songs

            call(23, "http://127.0.0.1:8197/movie.mp4", 0, "movie"); // the gallery pushes a video
            await(() -> LoopbackRenderer.actions.contains("Play"));
            music.clear();
            call(24, "http://127.0.0.1:8197/song.mp3", "song");      // the music app pushes a song over it
            await(() -> LoopbackRenderer.actions.contains("SetAVTransportURI http://127.0.0.1:8197/song.mp3")
                    && music.contains(1));
            assertTrue("the gallery hears its video stopped", gallery.contains(8));   // onStopPush
            assertFalse("the music app, now casting, is not stopped", music.contains(8));
        } finally {
            tv.shutdown();
        }
    }

    @Test
    public void refusesCallersSignedByOthers() throws Exception {
        callerIs("com.example.other", "3082bb02");
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeInt(7);
        assertFalse(sdk.transact(30, data, Parcel.obtain(), 0));
    }
}
