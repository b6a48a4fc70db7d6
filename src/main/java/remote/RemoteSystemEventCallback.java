package remote;

import android.os.Binder;
import android.os.IBinder;

import app.event.SystemEventCallback;

/** The older system event callback as a binder object that the activity manager can hold. */
public interface RemoteSystemEventCallback extends SystemEventCallback {
    abstract class RemoteCallbackStub extends Binder implements RemoteSystemEventCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
