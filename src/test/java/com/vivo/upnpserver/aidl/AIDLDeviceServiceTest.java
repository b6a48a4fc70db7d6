package com.vivo.upnpserver.aidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.vivo.upnpserver.activity.UpnpMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J11: a system app binds the device status service, lists the devices and picks one. */
@RunWith(RobolectricTestRunner.class)
public class AIDLDeviceServiceTest {
    private static final String DESCRIPTOR = "com.vivo.upnpserver.aidl.IDeviceStatusController";

    @Test
    public void listsDevicesAndOpensThePickerForAnUnknownOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, AIDLDeviceService.class);
        IBinder service = Robolectric.buildService(AIDLDeviceService.class, intent).create().get().onBind(intent);

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        assertTrue(service.transact(10, data, reply, 0));          // queryAllDevices
        reply.readException();
        assertEquals(0, reply.readInt());                           // nothing found on this network

        data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeString("tv-unknown");
        assertTrue(service.transact(13, data, Parcel.obtain(), 0)); // selectJoviDevice
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(UpnpMainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("com.vivo.vhome", started.getStringExtra("source_package"));
    }
}
