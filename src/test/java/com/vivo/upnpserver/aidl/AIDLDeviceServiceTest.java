package com.vivo.upnpserver.aidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import app.cast.LoopbackRenderer;
import app.cast.UpnpServerManager;
import app.cast.WifiDisplayControllerTest;

import com.vivo.upnpserver.activity.UpnpMainActivity;
import com.vivo.upnpserver.cling.devicesearch.UpnpDeviceService;
import com.vivo.upnpserver.utils.CommonUtils;

import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * J11: a system app binds the device status service on Wi-Fi, finds the TV (a loopback renderer) in
 * its list and selects it; an unknown device opens the picker. A touch-to-cast tag names a Miracast TV.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiDisplayControllerTest.TvDisplayManager.class)
public class AIDLDeviceServiceTest {
    private static final String DESCRIPTOR = "com.vivo.upnpserver.aidl.IDeviceStatusController";
    private IBinder service;

    private Parcel call(int code, Object arg) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        if (arg instanceof String) data.writeString((String) arg);
        if (arg instanceof IBinder) data.writeStrongBinder((IBinder) arg);
        assertTrue(service.transact(code, data, reply, 0));
        reply.readException();
        return reply;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Whether the list (getDeviceList) names this device, and whether it is the connected one (getConnectedDeviceInfo). */
    private boolean listed(String name, String udn, boolean connected) {
        try {
            Parcel reply = call(connected ? 1 : 4, null);
            for (int i = connected ? 1 : reply.readInt(); i > 0; i--) {
                if (reply.readInt() != 0 && name.equals(reply.readString())
                        && (connected || udn.equals(reply.readString()))) return true;
            }
            return false;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void listsTheTvAndSelectsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.setProperty(UpnpDeviceService.BIND_ADDRESS_PROPERTY, "127.0.0.1");
        CommonUtils.markNewNetworkAccess(app);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        wifi.setSupplicantState(SupplicantState.COMPLETED);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        LoopbackRenderer tv = new LoopbackRenderer("Loopback TV");
        try {
            assertTrue(app.bindService(new Intent(app, AIDLDeviceService.class), new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    service = binder;
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            }, Context.BIND_AUTO_CREATE));
            shadowOf(Looper.getMainLooper()).idle();
            // The bind started the search and with it the app's UPnP stack: the TV answers it.
            tv.handTo(UpnpServerManager.getInstance().getUpnpService().get());
            String udn = "uuid:" + UUID.nameUUIDFromBytes("Loopback TV".getBytes());
            await(() -> listed("Loopback TV", udn, false));

            call(7, udn);                                                   // selectDevice
            await(() -> listed("Loopback TV", udn, true));

            call(13, "tv-unknown");                                         // selectJoviDevice: not found
            shadowOf(Looper.getMainLooper()).idle();
            Intent picker = shadowOf(app).getNextStartedActivity();
            assertEquals(UpnpMainActivity.class.getName(), picker.getComponent().getClassName());
            assertEquals("com.vivo.vhome", picker.getStringExtra("source_package"));

            List<String> heard = new CopyOnWriteArrayList<>();
            call(17, new Binder() {                                         // registerNfcConnectListener
                @Override
                protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                    data.enforceInterface("com.vivo.upnpserver.aidl.INfcConnectListener");
                    if (data.readInt() != 0) heard.add(data.readString() + " " + data.readInt());
                    return true;
                }
            });
            call(16, "AA:BB:CC:DD:EE:FF");                                  // connectNfcDevice: a Miracast TV's tag
            call(16, "AA:BB:CC:DD:EE:FF");                                  // touched again while it connects
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
            assertEquals(List.of("AA:BB:CC:DD:EE:FF 2", "AA:BB:CC:DD:EE:FF 0"), heard); // connecting, connected
            assertTrue(WifiDisplayControllerTest.TvDisplayManager.calls.contains("connect aa:bb:cc:dd:ee:ff"));
        } finally {
            tv.shutdown();
        }
    }
}
