package app.event;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The older (Android 11) system event callback that the activity manager takes by setSystemEventCallback:
 * one generic action with a bundle.
 */
public interface SystemEventCallback extends IInterface {
    void customAction(Bundle data) throws RemoteException;
}
