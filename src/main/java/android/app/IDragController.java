/*
 * Defines a binder interface with one call, forceEndDrag, plus a server-side Stub that decodes
 * incoming transactions and a client-side Proxy that packs the call into a Parcel for the remote
 * IBinder. Both sides use "android.app.IDragController" as the interface token, and transaction
 * code 1 names the call.
 */
package android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDragController extends IInterface
{
  void forceEndDrag() throws RemoteException;

  public static abstract class Stub extends Binder
    implements IDragController
  {
    public Stub()
    {
      attachInterface(this, "android.app.IDragController");
    }

    public static IDragController getDefaultImpl()
    {
      return Proxy.sDefaultImpl;
    }

    /**
     * A null binder gives null. A binder whose local interface is already an IDragController is
     * returned as is. Any other binder is wrapped in a Proxy.
     */
    public static IDragController asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface iin = binder.queryLocalInterface("android.app.IDragController");
      if ((iin != null) && ((iin instanceof IDragController)))
        return (IDragController)iin;
      return new Proxy(binder);
    }

    public IBinder asBinder()
    {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      // Code 1 checks the token and runs forceEndDrag. Code 1598968902 is answered with the
      // descriptor string. Any other code goes to Binder's own handling.
      if (code != 1)
      {
        if (code != 1598968902)
          return super.onTransact(code, data, reply, flags);
        reply.writeString("android.app.IDragController");
        return true;
      }
      data.enforceInterface("android.app.IDragController");
      // No reply is written, which matches the proxy passing a null reply parcel.
      forceEndDrag();

      return true;
    }

    private static class Proxy
      implements IDragController
    {
      public static IDragController sDefaultImpl;
      private IBinder mRemote;

      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }

      public IBinder asBinder()
      {
        return this.mRemote;
      }

      public void forceEndDrag()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("android.app.IDragController");
          // Flag 1 makes the call one-way with no reply. The call is repeated on the default
          // implementation only when transact returns false and a default is set.
          if (this.mRemote.transact(1, data, null, 1) || IDragController.Stub.getDefaultImpl() == null)
            return;
          IDragController.Stub.getDefaultImpl().forceEndDrag();
        }
        finally
        {
          // The recycle step is in finally, so the parcel is returned even if transact throws.
          data.recycle();
        }
      }
    }
  }

  class Default implements IDragController
  {
    public void forceEndDrag()
    {
    }

    public IBinder asBinder()
    {
      return null;
    }
  }
}
