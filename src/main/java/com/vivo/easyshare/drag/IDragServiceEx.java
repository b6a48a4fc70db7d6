/*
 * Defines a Binder service interface for registering and unregistering IDragCallbackEx callbacks
 * under a string key and for querying the supported save-file suffixes and save path. Stub
 * receives transactions and Proxy sends them. Proxy writes the interface token and the arguments
 * into a Parcel, transacts, then reads back any exception and the result. Stub.onTransact reads in
 * the same order, dispatches on the transaction code, and writes "no exception" before the result.
 * Callback objects travel as strong binders, and the receiver wraps each one back into an
 * IDragCallbackEx with IDragCallbackEx.Stub.asInterface, so the service can later call
 * notifyOpenFilePath across processes.
 */
package com.vivo.easyshare.drag;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDragServiceEx extends IInterface {

  String DESCRIPTOR = "com.vivo.easyshare.drag.IDragServiceEx";

  /**
   * Service implementations extend this class and implement the four methods; everything else,
   * including the interface token check, is handled here.
   */
  public static abstract class Stub extends Binder implements IDragServiceEx {

    /**
     * Construct the stub at attach it to the interface.
     */
    public Stub() {
      this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Cast an IBinder object into an com.vivo.easyshare.drag.IDragServiceEx interface, generating a
     * proxy if needed.
     */
    public static IDragServiceEx asInterface(IBinder obj) {
      if ((obj == null)) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin != null) && (iin instanceof IDragServiceEx))) {
        return ((IDragServiceEx) iin);
      }
      return new IDragServiceEx.Stub.Proxy(obj);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    private static class Proxy implements IDragServiceEx {

      private IBinder remote;

      Proxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }

      @Override
      public void registerCallback(String taskId, IDragCallbackEx callback)
          throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(taskId);
          // Sends the callback's binder so the receiver can call it later; on the receiving side a
          // null callback comes back as null from readStrongBinder and asInterface.
          _data.writeStrongInterface(callback);
          remote.transact(Stub.TRANSACTION_REGISTER_CALLBACK, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public void unregisterCallback(String taskId, IDragCallbackEx callback)
          throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(taskId);
          _data.writeStrongInterface(callback);
          remote.transact(Stub.TRANSACTION_UNREGISTER_CALLBACK, _data, _reply, 0);
          // Register and unregister return nothing, but still block for the reply here so that a
          // remote exception can be rethrown to the caller.
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public String[] getSupportSaveFileSuffix() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          remote.transact(Stub.TRANSACTION_GET_SUPPORT_SAVE_FILE_SUFFIX, _data, _reply, 0);
          _reply.readException();
          // The reply holds "no exception" followed by the array, so readException must run before
          // createStringArray or the array would be read from the wrong position.
          return _reply.createStringArray();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public String getSupportSavePath() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          remote.transact(Stub.TRANSACTION_GET_SUPPORT_SAVE_PATH, _data, _reply, 0);
          _reply.readException();
          return _reply.readString();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }

    /**
     * Codes are assigned by position from FIRST_CALL_TRANSACTION, 0 to 3, and sender and receiver
     * must agree on them; inserting or reordering a code on only one side would route calls to the
     * wrong method.
     */
    static final int TRANSACTION_REGISTER_CALLBACK = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_UNREGISTER_CALLBACK = (IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_GET_SUPPORT_SAVE_FILE_SUFFIX = (IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_GET_SUPPORT_SAVE_PATH = (IBinder.FIRST_CALL_TRANSACTION + 3);

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
      String descriptor = DESCRIPTOR;
      if ((code >= IBinder.FIRST_CALL_TRANSACTION
          && code <= IBinder.LAST_CALL_TRANSACTION)) {
        data.enforceInterface(descriptor);
      }
      switch (code) {
        case INTERFACE_TRANSACTION: {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_REGISTER_CALLBACK: {
          String _arg0;
          _arg0 = data.readString();
          IDragCallbackEx _arg1;
          // For a callback from another process this produces an IDragCallbackEx proxy, while a
          // callback from the same process comes back as the original object.
          _arg1 = IDragCallbackEx.Stub.asInterface(data.readStrongBinder());
          this.registerCallback(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_UNREGISTER_CALLBACK: {
          String _arg0;
          _arg0 = data.readString();
          IDragCallbackEx _arg1;
          // Unregistration rebuilds the callback the same way as registration; for a remote
          // callback this yields a new proxy object rather than the one built at registration.
          _arg1 = IDragCallbackEx.Stub.asInterface(data.readStrongBinder());
          this.unregisterCallback(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_GET_SUPPORT_SAVE_FILE_SUFFIX: {
          String[] _result = this.getSupportSaveFileSuffix();
          reply.writeNoException();
          // The result follows writeNoException, matching the order in which the Proxy reads it
          // back.
          reply.writeStringArray(_result);
          return true;
        }
        case TRANSACTION_GET_SUPPORT_SAVE_PATH: {
          String _result = this.getSupportSavePath();
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
      }
      // Codes not listed here go to Binder's default handling.
      return super.onTransact(code, data, reply, flags);
    }
  }

  public void registerCallback(String key, IDragCallbackEx callback) throws RemoteException;

  public void unregisterCallback(String key, IDragCallbackEx callback) throws RemoteException;

  public String[] getSupportSaveFileSuffix() throws RemoteException;

  public String getSupportSavePath() throws RemoteException;

  /**
   * Placeholder implementation that ignores registration and returns null for both queries and for
   * asBinder.
   */
  class Default implements IDragServiceEx {

    @Override
    public void registerCallback(String key, IDragCallbackEx callback) {
    }

    @Override
    public void unregisterCallback(String key, IDragCallbackEx callback) {
    }

    @Override
    public String[] getSupportSaveFileSuffix() {
      return null;
    }

    @Override
    public String getSupportSavePath() {
      return null;
    }

    @Override
    public IBinder asBinder() {
      return null;
    }
  }
}
