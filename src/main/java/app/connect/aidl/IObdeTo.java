package app.connect.aidl;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The connect-center client that the app talks to (ObdeToApi.create gives ObdeToImpl): register
 * the observer the connect center queries, read bound devices, and report or request connections.
 */
public interface IObdeTo extends IInterface {
    void registerObserver(ObdeToObserver observer) throws RemoteException;

    String queryDeviceInfo(String type) throws RemoteException;

    void requestConnect(String deviceId, String serviceId, CallbackResult callback) throws RemoteException;
}
