/*
 * Wraps a carlink CarMediaInteractor binder service. The constructor registers a callback stub and
 * links to binder death, so release runs if the remote side dies. Each public call forwards to the
 * service, catches any Exception, logs it and returns a fallback (null or false), so callers must
 * check results rather than catch. getConnectedDevices turns the service's media-info bundle into
 * CarCastDevice objects through parseCarDevices.
 */
package car.cast;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;

import androidx.annotation.Nullable;

import carlink.info.CarMediaInteractorCallback;

import velnotro.util.Logger2;

import java.util.ArrayList;
import java.util.List;

public class CarMediaInteractor extends CarMediaInteractorBase {
    private final String TAG = "CarMediaInteractor";
    /**
     * Set to true by release, which also runs from the binder death recipient.
     */
    private boolean released;

    private carlink.info.CarMediaInteractor carService;

    /**
     * The listener field initializer runs before this body, so a non-null callback is registered.
     * A RemoteException from registering or linking reaches the caller.
     */
    public CarMediaInteractor(carlink.info.CarMediaInteractor service) throws RemoteException {
        carService = service;
        service.registerCallback(listener);
        IBinder iBinder = service.asBinder();
        iBinder.linkToDeath(this::release, 0);
    }

    static CarMediaListener getListener(CarMediaInteractor interactor) {
        return null;
    }

    private CarMediaInteractorCallback listener = new CarMediaInteractorCallback.CarMediaInteractorCallbackStub() {
        @Override
        public void onCommandSent(String action, int resultCode, Bundle resultData) {
            Logger2.logDebug(TAG, "onPlaybackStateChange: " + action + "   " + resultCode);
            getListener(CarMediaInteractor.this);
        }

        @Override
        public void onStatusChanged(Bundle statusBundle) {
            getListener(CarMediaInteractor.this);
        }


        @Override
        public void onMediaInfoChanged(Bundle mediaInfo) {
            getListener(CarMediaInteractor.this);
            Logger2.logDebug(TAG, "onCarDeviceChange: " + mediaInfo + "  " + null);
            try {
                getListener(CarMediaInteractor.this);
            } catch (Exception e) {
                Logger2.logErrorWithThrowable(TAG, "onCarDeviceChange error", e);
            }


        }

        @Override

        public void onPlaybackChanged(boolean playback, Bundle playbackState) {

            getListener(CarMediaInteractor.this);
            Logger2.logDebug(TAG, "onCarRecordStateChange: " + playback + "  " + null);
            try {
                getListener(CarMediaInteractor.this);
            } catch (Exception e) {
                Logger2.logErrorWithThrowable(TAG, "onCarDeviceChange error", e);
            }


        }

        @Override
        public void onDataUpdated(String dataKey, int dataType, int resultCode, Bundle dataBundle) {
            getListener(CarMediaInteractor.this);
        }
    };


    /**
     * A missing list gives an empty list, not null, and a missing field leaves that property null.
     * Each element must be a Bundle, or the cast throws; getConnectedDevices then returns null.
     * Example: two entry bundles yield two CarCastDevice objects in the same order.
     */
    private List<CarCastDevice> parseCarDevices(Bundle bundle) {
        List<CarCastDevice> result = new ArrayList<>();
        ArrayList<Parcelable> list = bundle.getParcelableArrayList("key_car_cardevicelist");
        if (list == null) {
            return result;
        }
        for (int i = 0; i < list.size(); i++) {
            Bundle deviceMap = (Bundle) list.get(i);
            CarCastDevice device = new CarCastDevice();
            device.carId = deviceMap.getString("carid");
            device.protocol = deviceMap.getString("protocol");
            device.carName = deviceMap.getString("carName");
            result.add(device);
        }
        return result;
    }


    @Nullable
    public List<CarCastDevice> getConnectedDevices() {
        try {
            // A null bundle from the service makes parseCarDevices throw, which is caught here, so
            // the caller gets null.
            Bundle bundle = carService.getMediaInfo();
            List<CarCastDevice> list = parseCarDevices(bundle);
            return list;
        } catch (Exception e) {
            Logger2.logErrorWithThrowable(TAG, "getConnectedDevices error ", e);
        }
        return null;
    }

    public boolean isCarRecording() {
        try {
            // Returns the service's isReady result; false also when the call fails.
            return carService.isReady();
        } catch (Exception e) {
            Logger2.logErrorWithThrowable(TAG, "isCarRecording error. ", e);
        }
        return false;
    }

    public void release() {
        // The flag is set before the remote call, so it stays true even when that call throws.
        released = true;
        try {
            carService.release();
        } catch (Exception e) {
            Logger2.logErrorWithThrowable(TAG, "release error", e);
        }
    }

    public Bundle startMediaSink(int type, Bundle bundle) {
        Bundle res = null;
        try {
            //封装了媒体接口:AIDL接口requestCommand
            res = carService.requestCommand(type, bundle);
            Logger2.logError(TAG,"starMediaSink , result : "+res+", type : "+type+", bundle : "+bundle);
        } catch (Exception e) {
            Logger2.logErrorWithThrowable(TAG, "starMediaSink error " + type + "   " + bundle, e);
            return null;
        }
        return res;
    }

    //封装了媒体接口:AIDL接口setMode
    public boolean stopMediaSink(int mode) {
        try {
            // Returns true only when setMode returns without throwing.
            carService.setMode(mode);
        } catch (Exception e) {
            Logger2.logErrorWithThrowable(TAG, "stopMediaSink error " + mode, e);
            return false;
        }
        return true;
    }
}
