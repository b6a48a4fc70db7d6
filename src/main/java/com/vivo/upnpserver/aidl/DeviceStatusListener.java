/*
 * Declares a callback interface with no methods of its own, plus the Binder code to turn a
 * received IBinder into one: the local object when it lives in this process under the
 * status-listener descriptor, or otherwise a Proxy2 that only holds the binder.
 */
package com.vivo.upnpserver.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface DeviceStatusListener
        extends IInterface {
    abstract class Stub
            extends Binder
            implements DeviceStatusListener {
        public static DeviceStatusListener asInterface(IBinder paramIBinder) {
            if (paramIBinder == null) {
                return null;
            }
            IInterface localIInterface = paramIBinder.queryLocalInterface("com.vivo.upnpserver.aidl.IDeviceStatusListener");
            if ((localIInterface != null) && ((localIInterface instanceof DeviceStatusListener))) {
                return (DeviceStatusListener) localIInterface;
            }
            return new Proxy2(paramIBinder);
        }

        private static class Proxy2
                implements DeviceStatusListener {
            private IBinder remote;

            Proxy2(IBinder paramIBinder) {
                this.remote = paramIBinder;
            }

            public IBinder asBinder() {
                return this.remote;
            }
        }
    }
}
