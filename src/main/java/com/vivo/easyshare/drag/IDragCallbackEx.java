/*
 * Defines a Binder interface with a single call that reports a file path back to a client, along
 * with a Stub that receives the call and a Proxy that sends it. A caller wraps an IBinder through
 * Stub.asInterface. In the same process this returns the local object, and otherwise it returns a
 * Proxy that marshals the path into a Parcel and transacts. On the receiving side Stub.onTransact
 * checks the interface token, reads the path and calls notifyOpenFilePath.
 */
package com.vivo.easyshare.drag;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Android aidl 文件转 java 代码
 */
public interface IDragCallbackEx extends IInterface {

  /**
   * Token written before every call and checked on receipt, so both processes must be built with
   * the identical string or enforceInterface rejects the transaction.
   */
  String DESCRIPTOR = "com.vivo.easyshare.drag.IDragCallbackEx";

  /**
   * Local-side IPC implementation stub class.
   */
  public static abstract class Stub extends Binder implements IDragCallbackEx {

    /**
     * Construct the stub at attach it to the interface.
     */
    public Stub() {
      // Registers this object under DESCRIPTOR, which is what lets queryLocalInterface in
      // asInterface find it when the caller is in the same process.
      this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Cast an IBinder object into an com.vivo.easyshare.drag.IDragCallbackEx interface, generating a
     * proxy if needed.
     */
    public static IDragCallbackEx asInterface(IBinder obj) {
      if ((obj == null)) {
        return null;
      }
      // A non-null result means the binder lives in this process, so the object is used directly
      // and no Parcel work is done; a remote binder gets a new Proxy on each call.
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin != null) && (iin instanceof IDragCallbackEx))) {
        return ((IDragCallbackEx) iin);
      }
      return new IDragCallbackEx.Stub.Proxy(obj);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    private static class Proxy implements IDragCallbackEx {

      private IBinder remote;

      Proxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }

      @Override
      public void notifyOpenFilePath(String path) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          // Write order must match the read order in onTransact: token first, then the path.
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(path);
          remote.transact(Stub.TRANSACTION_NOTIFY_OPEN_FILE_PATH, data, reply, 0);
          // Rethrows on this side any exception the receiver recorded in the reply, so a remote
          // failure surfaces as an exception from notifyOpenFilePath.
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }
    }

    static final int TRANSACTION_NOTIFY_OPEN_FILE_PATH = (IBinder.FIRST_CALL_TRANSACTION + 0);

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
      String descriptor = DESCRIPTOR;
      if ((code >= IBinder.FIRST_CALL_TRANSACTION
          && code <= IBinder.LAST_CALL_TRANSACTION)) {
        // Only user-defined codes carry the token; system codes such as INTERFACE_TRANSACTION do
        // not, so they skip this check.
        data.enforceInterface(descriptor);
      }
      switch (code) {
        case INTERFACE_TRANSACTION: {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_NOTIFY_OPEN_FILE_PATH: {
          String _arg0;
          _arg0 = data.readString();
          this.notifyOpenFilePath(_arg0);
          reply.writeNoException();
          return true;
        }
      }
      // Unknown codes fall through to Binder's default handling, which does not run
      // notifyOpenFilePath.
      return super.onTransact(code, data, reply, flags);
    }
  }

  public void notifyOpenFilePath(String path) throws RemoteException;

  /**
   * No-op implementation whose asBinder returns null.
   */
  class Default implements IDragCallbackEx {

    @Override
    public void notifyOpenFilePath(String path) {
    }

    @Override
    public IBinder asBinder() {
      return null;
    }
  }
}
