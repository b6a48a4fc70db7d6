package carlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import car.cast.CarCastDevice;
import car.cast.CarMediaInteractor;
import carlink.info.CarMediaInteractorCallback;
import carlink.kit.CarLinkKit;
import carlink.kit.CarLinkKitCallback;
import carlink.kit.CarLinkKitService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J25: the app connects to the car link kit service and drives the car's media sink through it. */
@RunWith(RobolectricTestRunner.class)
public class CarLinkKitTest {
    private static final String ACTION = "vivo.intent.action.carlink.kit.service";
    private static final String KIT_PKG = "com.vivo.carlink";

    /** The car's side: the kit service of the car link app and its media interactor. */
    static class CarMedia extends Binder implements carlink.info.CarMediaInteractor {
        CarMediaInteractorCallback callback;
        int stoppedMode = -1;

        CarMedia() {
            attachInterface(this, "com.vivo.carlink.media.ICarMediaInteractor");
        }

        public void registerCallback(CarMediaInteractorCallback callback) {
            this.callback = callback;
        }

        public Bundle getMediaInfo() {
            Bundle car = new Bundle();
            car.putString("carid", "car-1");
            car.putString("carName", "My car");
            car.putString("protocol", "carlife");
            ArrayList<Bundle> cars = new ArrayList<>();
            cars.add(car);
            Bundle info = new Bundle();
            info.putParcelableArrayList("key_car_cardevicelist", cars);
            return info;
        }

        public boolean isReady() {
            return true;
        }

        public void setMode(int mode) {
            stoppedMode = mode;
        }

        public void release() {
        }

        public Bundle requestCommand(int cmd, Bundle arg) {
            Bundle result = new Bundle();
            result.putInt("cmd", cmd);
            result.putString("url", arg.getString("url"));
            return result;
        }

        public IBinder asBinder() {
            return this;
        }
    }

    static class Kit extends Binder implements CarLinkKitService {
        final CarMedia media = new CarMedia();
        String client;
        CarLinkKitCallback callback;

        Kit() {
            attachInterface(this, "com.vivo.carlink.kit.ICarLinkKit");
        }

        public void registerClient(String clientId, CarLinkKitCallback callback, int version, Bundle args) {
            this.client = clientId;
            this.callback = callback;
        }

        public carlink.info.CarMediaInteractor getKit() {
            return media;
        }

        public IBinder asBinder() {
            return this;
        }
    }

    @Test
    public void connectsToCarAndPushesMediaSink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo resolve = new ResolveInfo();
        resolve.serviceInfo = new ServiceInfo();
        resolve.serviceInfo.packageName = KIT_PKG;
        resolve.serviceInfo.name = KIT_PKG + ".KitService";
        resolve.serviceInfo.applicationInfo = new ApplicationInfo();
        resolve.serviceInfo.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(ACTION), resolve);
        Kit kit = new Kit();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(ACTION).setPackage(KIT_PKG),
                new ComponentName(KIT_PKG, KIT_PKG + ".KitService"), kit);

        CarLinkKit carLink = CarLinkKit.create(app);
        CountDownLatch connected = new CountDownLatch(1);
        carLink.registerCallback(new CarLinkListener() {
            @Override
            public void onConnected() {
                connected.countDown();
            }
        });
        long end = System.currentTimeMillis() + 5000;
        while (connected.getCount() > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            connected.await(20, TimeUnit.MILLISECONDS);
        }
        assertEquals(0, connected.getCount());
        assertEquals(app.getPackageName(), kit.client);
        assertNotNull(kit.callback);

        CarMediaInteractor car = carLink.getController();
        assertNotNull(car);
        assertNotNull(kit.media.callback);
        List<CarCastDevice> devices = car.getConnectedDevices();
        assertEquals(1, devices.size());
        assertEquals("car-1", devices.get(0).carId);
        assertEquals("My car", devices.get(0).carName);
        assertTrue(car.isCarRecording());
        Bundle push = new Bundle();
        push.putString("url", "http://127.0.0.1:8197/v.mp4");
        Bundle result = car.startMediaSink(1, push);
        assertEquals(1, result.getInt("cmd"));
        assertEquals("http://127.0.0.1:8197/v.mp4", result.getString("url"));
        assertTrue(car.stopMediaSink(1));
        assertEquals(1, kit.media.stoppedMode);
    }
}
