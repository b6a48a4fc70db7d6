/*
 * Checks that a car link reported by the system makes the app bind the car's kit and push video to
 * it. The package manager resolves the kit action to a system-flagged package, and binding that
 * package returns the in-process Car binder, which serves as both the kit service and the media
 * interactor. The test binds the app's circulation service as a video app would, registers result
 * and connection listeners, then sets the car networking setting that starts the bind. Car records
 * each command and answers requestCommand with its answer field, so the test can turn acceptance
 * into refusal between two playVideo calls and compare the reported results and recorded commands.
 */
package carlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;

import carlink.info.CarMediaInteractorCallback;
import carlink.kit.CarLinkKitCallback;
import carlink.kit.CarLinkKitService;

import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.circulation.ConnectDeviceListener;
import com.vivo.upnpserver.circulation.OnMediaSinkPushListener;
import com.vivo.upnpserver.circulation.ResultInfo;
import com.vivo.upnpserver.circulation.UpnpCirculationDeviceInfo;
import com.vivo.upnpserver.circulation.UpnpCirculationService2;
import com.vivo.upnpserver.circulation.VideoInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J25: when the system reports a car link, the app binds the car link kit and takes the car as its
 * circulation device: a video app's video goes to the car's media sink, and the app reports the car's
 * answer (accepted or refused) to the video app; its stop ends the car's media sink.
 */
@RunWith(RobolectricTestRunner.class)
public class CarLinkKitTest {
    /**
     * Used for both the resolve entry and the bind intent; the two must carry the same action for
     * the app's bind to reach Car.
     */
    private static final String ACTION = "vivo.intent.action.carlink.kit.service";
    private static final String KIT_PKG = "com.vivo.carlink";

    /** The car's side: the kit service of the car link app, which is also its media interactor. */
    static class Car extends Binder implements CarLinkKitService, carlink.info.CarMediaInteractor {
        /**
         * Returned under "type" in every requestCommand result; it stays 0 for the first play and
         * is set to 3 before the second, so the two pushes differ only by this value.
         */
        int answer;
        /**
         * Holds one entry per setMode or requestCommand call, in call order, for the final
         * assertion.
         */
        final List<String> commands = new ArrayList<>();

        Car() {
            // Attaching this object under the kit's descriptor makes queryLocalInterface return it
            // directly, so the app calls Car's methods in process without parceling.
            attachInterface(this, "com.vivo.carlink.kit.ICarLinkKit");
        }

        public void registerClient(String clientId, CarLinkKitCallback callback, int version, Bundle args) {
        }

        /**
         * Returning itself puts the kit and the interactor in one object, so every command lands
         * in the same list.
         */
        public carlink.info.CarMediaInteractor getKit() {
            return this;
        }

        public void registerCallback(CarMediaInteractorCallback callback) {
        }

        /**
         * The app reads a list of bundles under key_car_cardevicelist, each with carid and
         * carName; this single entry gives the id car-1 that the connection listener and
         * getConnectedDeviceInfo later report.
         */
        public Bundle getMediaInfo() {
            Bundle car = new Bundle();
            car.putString("carid", "car-1");
            car.putString("carName", "My car");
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
            commands.add("mode " + mode);
        }

        public void release() {
        }

        public Bundle requestCommand(int cmd, Bundle arg) {
            // Records the command code with the play URL from arg, so arg must carry
            // video_play_url; a null arg would throw here.
            commands.add(cmd + " " + arg.getString("video_play_url"));
            Bundle result = new Bundle();
            result.putInt("type", answer);
            return result;
        }

        public IBinder asBinder() {
            return this;
        }
    }

    /**
     * Up to 100 rounds of idling the main looper and sleeping 50 ms, about 5 s, then one assertion
     * so a timeout fails the test instead of passing silently.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The values must match, in order and type, what VideoInfo.CREATOR reads, and
     * setDataPosition(0) rewinds the parcel so reading starts at the URL; the null strings and the
     * zero byte and int fill fields the test does not check.
     */
    private static VideoInfo video(String url) {
        Parcel p = Parcel.obtain();
        p.writeString(url);
        p.writeString("Episode 3");
        p.writeString(null);
        p.writeByte((byte) 0);
        p.writeInt(0);
        p.writeString("v-3");
        p.writeString("com.example.video");
        p.writeString(null);
        p.setDataPosition(0);
        return VideoInfo.CREATOR.createFromParcel(p);
    }

    @Test
    public void videoGoesToTheCarAndItsAnswersAreReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo resolve = new ResolveInfo();
        resolve.serviceInfo = new ServiceInfo();
        resolve.serviceInfo.packageName = KIT_PKG;
        resolve.serviceInfo.name = KIT_PKG + ".KitService";
        resolve.serviceInfo.applicationInfo = new ApplicationInfo();
        // The kit's package is marked as a system app in the resolve entry the app gets for the
        // action.
        resolve.serviceInfo.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(ACTION), resolve);
        Car car = new Car();
        // The shadow hands Car back only for a bind intent equal to this one, with both the action
        // and the kit package set.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(ACTION).setPackage(KIT_PKG),
                new ComponentName(KIT_PKG, KIT_PKG + ".KitService"), car);

        // A video app binds the circulation service and hears the results.
        UpnpCirculationService2[] circulation = new UpnpCirculationService2[1];
        // The app's own circulation service is bound in process; onServiceConnected runs only once
        // the main looper is idled below, so circulation[0] is null until then.
        app.bindService(new Intent("com.vivo.upnpserver.circulation.IUpnpCirculationService")
                .setPackage(app.getPackageName()), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                circulation[0] = (UpnpCirculationService2) service.queryLocalInterface(
                        "com.vivo.upnpserver.circulation.IUpnpCirculationService");
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        // Thread-safe lists, because the listeners may be called while await is reading them.
        List<String> results = new CopyOnWriteArrayList<>();
        circulation[0].registerMediaSinkPushListener(new OnMediaSinkPushListener.Stub() {
            @Override
            public void onMediaSinkPushResult(ResultInfo r, Bundle extras) {
                results.add(r.getState() + "," + r.getResultCode() + "," + r.getDeviceType());
            }

            @Override
            public IBinder asBinder() {
                return this;
            }
        });

        List<String> told = new CopyOnWriteArrayList<>();
        circulation[0].registerConnectListener(new ConnectDeviceListener.Stub() {
            @Override
            public void onDeviceChanged(UpnpCirculationDeviceInfo d) {
                told.add(d.getName() + "," + d.getType());
            }

            @Override
            public void onConnectFinished() {
            }

            @Override
            public void onDisconnected() {
            }

            @Override
            public IBinder asBinder() {
                return this;
            }
        });

        // The system reports the car link; the app binds the kit, takes the car's controller and tells the
        // video app the car is connected.
        Settings.System.putInt(app.getContentResolver(), "persist.vivo.car_networking_cast_screen", 1);
        // The setting change starts the kit bind; both the car proxy and the first device notice
        // must be present before the test goes on.
        await(() -> UpnpApplication.getInstance().getCarProxyInstance() != null && !told.isEmpty());
        assertEquals(List.of("car-1,9"), told);

        // The car is the connected device, by the id it gives (the info's second field, which the app
        // compares as the device id).
        UpnpCirculationDeviceInfo connected = circulation[0].getConnectedDeviceInfo();
        assertEquals("car-1", connected.getName());
        assertEquals(9, connected.getType());

        // The first push runs while answer is still 0.
        circulation[0].playVideo(video("http://127.0.0.1:8197/v.mp4"));
        await(() -> results.size() == 1);
        // Changed between the two plays so only the second request gets this answer.
        car.answer = 3;
        circulation[0].playVideo(video("http://127.0.0.1:8197/w.mp4"));
        await(() -> results.size() == 2);
        // Accepted (type 0), then refused: state 2 is a push to the car; 1 success, 2 failure.
        assertEquals(List.of("2,1,9", "2,2,9"), results);
        // Pausing ends the car's media sink, seen on Car as setMode(1), the last recorded command.
        circulation[0].pause();
        // Both plays reach the car as command 1 with their own URLs, in order, before the mode
        // change from pause.
        assertEquals(List.of("1 http://127.0.0.1:8197/v.mp4", "1 http://127.0.0.1:8197/w.mp4", "mode 1"), car.commands);
    }
}
