/*
 * Defines the binder callback for playback events and for mute and looping changes. asInterface
 * returns a local implementation or a proxy. Each proxy method writes the interface token and,
 * where needed, one boolean into a Parcel, then makes a blocking transaction with its own code.
 * The receiving side must map the same codes: 2 onPaused, 3 onStarted, 4 onComplete, 8 onStopped,
 * 9 setMuted and 10 setLooping.
 */
package com.vivo.upnpserver.circulation;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface CirculationListener extends IInterface {

    /**
     * 开始播放
     */
    void onStarted() throws RemoteException;

    /**
     * 播放结束了
     */
    void onComplete() throws RemoteException;

    /**
     * The proxy sends this as transaction 2 with no payload after the token.
     */
    void onPaused() throws RemoteException;

    /**
     * 设置静音
     */
    void setMuted(boolean mute) throws RemoteException;

    /**
     * The proxy sends the flag as transaction 10, encoded as an int.
     */
    void setLooping(boolean looping) throws RemoteException;

    /**
     * 停止播放
     */
    void onStopped() throws RemoteException;

    abstract class CirculationListenerStub extends Binder
            implements CirculationListener {

        /**
         * Returns null for a null binder and the in-process object when one is registered under
         * the ICirculationListener descriptor. Otherwise it wraps the binder in a new proxy.
         */
        public static CirculationListener asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iMirror = obj.queryLocalInterface("com.vivo.upnpserver.circulation.ICirculationListener");
            if (((iMirror != null)) && ((iMirror instanceof CirculationListener))) {
                return (CirculationListener) iMirror;
            }
            return new CirculationListenerProxy(obj);
        }

        private static class CirculationListenerProxy implements CirculationListener {
            /**
             * Every call goes through this binder, and asBinder returns it unchanged.
             */
            private IBinder mRemote;

            CirculationListenerProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void setLooping(boolean b) throws RemoteException {
                // Each method takes a fresh pair of pooled parcels and recycles both in finally,
                // even when the transaction throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.upnpserver.circulation.ICirculationListener");
                    // Booleans travel as an int, 1 for true and 0 for false, so the reader must
                    // take the value as an int and compare it with 0.
                    data.writeInt(b ? 1 : 0);
                    // Code 10 marks setLooping and must match the code the receiving stub
                    // dispatches on. Flags 0 wait for the reply.
                    mRemote.transact(10, data, reply, 0);
                    // Rethrows here any exception that the remote implementation wrote into the
                    // reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            @Override
            public void onStarted() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.upnpserver.circulation.ICirculationListener");
                    // Only the token is written; code 3 alone tells the receiver that this is
                    // onStarted.
                    mRemote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onPaused() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.upnpserver.circulation.ICirculationListener");
                    mRemote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onStopped() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.upnpserver.circulation.ICirculationListener");
                    // Code 8 marks onStopped; nothing follows the token.
                    mRemote.transact(8, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onComplete() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.upnpserver.circulation.ICirculationListener");
                    // Code 4 marks onComplete; nothing follows the token.
                    mRemote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setMuted(boolean b) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.upnpserver.circulation.ICirculationListener");
                    // The flag uses the same 1/0 int encoding as setLooping, under code 9.
                    data.writeInt(b ? 1 : 0);
                    mRemote.transact(9, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }
    }
}
