/*
 * Defines a Binder interface for a remote media service and the client-side machinery to call it
 * across processes. CarMediaInteractorStub.asInterface takes an IBinder and returns either the
 * in-process object registered under the interface descriptor or a proxy wrapping the binder. Each
 * proxy method writes the descriptor token and its arguments into a pooled Parcel, sends a
 * synchronous transaction with a fixed code, rethrows any remote exception, reads the result and
 * recycles both parcels. The transaction codes and argument layouts must match the remote side
 * exactly, and nullable Bundles travel through ParcelUtils with a leading presence flag.
 */
package carlink.info;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * 车机媒体信息交互器
 *
 * 通过Binder机制跨进程调用远端的媒体交互服务。
 */
public interface CarMediaInteractor extends IInterface {
    /**
     * 注册媒体交互回调
     *
     * @param callback 回调接口实例
     * @throws RemoteException 当跨进程调用失败时抛出
     */
    void registerCallback(CarMediaInteractorCallback callback) throws RemoteException;

    /**
     * 获取当前媒体信息
     *
     * @return 媒体信息Bundle对象，可能为null
     * @throws RemoteException 当跨进程调用失败时抛出
     */
    Bundle getMediaInfo() throws RemoteException;

    /**
     * 检查媒体交互器是否已准备就绪
     *
     * @return true表示已准备就绪
     * @throws RemoteException 当跨进程调用失败时抛出
     */
    boolean isReady() throws RemoteException;

    /**
     * 设置媒体交互模式
     *
     * @param mode 交互模式参数
     * @throws RemoteException 当跨进程调用失败时抛出
     */
    void setMode(int mode) throws RemoteException;

    /**
     * 释放媒体交互器资源
     *
     * @throws RemoteException 当跨进程调用失败时抛出
     */
    void release() throws RemoteException;

    /**
     * 向远端发送命令
     *
     * @param cmd 命令类型码
     * @param arg 命令参数Bundle对象，可为null
     * @return 命令执行结果Bundle对象，可能为null
     * @throws RemoteException 当跨进程调用失败时抛出
     */
    Bundle requestCommand(int cmd, Bundle arg) throws RemoteException;

    /**
     * Encodes a nullable Parcelable as an int flag followed by the object: writeParcelable puts 1
     * then the payload, or a single 0 for null, and readParcelable reads the flag and only calls
     * the creator when it is nonzero. Both ends must use this same layout or later fields in the
     * parcel are misread.
     */
    class ParcelUtils {
        private static <T> T readParcelable(Parcel in, Parcelable.Creator<T> creator) {
            if (in.readInt() != 0) {
                return creator.createFromParcel(in);
            } else {
                return null;
            }
        }

        private static <T extends Parcelable> void writeParcelable(Parcel dest, T value, int parcelableFlags) {
            if (value != null) {
                dest.writeInt(1);
                value.writeToParcel(dest, parcelableFlags);
            } else {
                dest.writeInt(0);
            }
        }
    }

    // 接口Stub
    abstract class CarMediaInteractorStub extends Binder implements CarMediaInteractor {

        /**
         * A null binder gives null. queryLocalInterface returns an object only when the binder
         * lives in this process and was attached under this descriptor, in which case calls skip
         * marshalling; otherwise every call goes through the proxy.
         */
        public static CarMediaInteractor asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(
                    "com.vivo.carlink.media.ICarMediaInteractor");
            if (iin != null && iin instanceof CarMediaInteractor) {
                return (CarMediaInteractor) iin;
            }
            return new CarMediaInteractorProxy(binder);
        }

        private static class CarMediaInteractorProxy implements CarMediaInteractor {
            /**
             * The binder every transaction is sent to; it is also what asBinder hands back.
             */
            private IBinder remote;

            CarMediaInteractorProxy(IBinder target) {
                remote = target;
            }


            // 注册回调
            @Override
            public void registerCallback(CarMediaInteractorCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.carlink.media.ICarMediaInteractor");
                    // A null callback writes a null binder; otherwise the remote receives the
                    // callback's binder and can later call into it through
                    // CarMediaInteractorCallback.
                    data.writeStrongInterface(callback);
                    // Flags 0 make this a blocking two-way call; the codes used by this proxy (1,
                    // 3, 4, 8, 9, 11) must equal the ones the remote assigns to these methods.
                    remote.transact(1, data, reply, 0);
                    // Must come before any result is read: it consumes the reply header and
                    // rethrows an exception raised on the remote side.
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool on every exit path, including exceptions,
                    // and must not be used afterwards.
                    reply.recycle();
                    data.recycle();
                }
            }
            // 获取媒体信息
            @Override
            public Bundle getMediaInfo() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.carlink.media.ICarMediaInteractor");
                    remote.transact(8, data, reply, 0);
                    reply.readException();
                    // The Bundle is fully built from reply here, before finally recycles it, so
                    // the returned object does not depend on the parcel.
                    return ParcelUtils.readParcelable(reply, Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            // 检查是否准备就绪
            @Override
            public boolean isReady() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.carlink.media.ICarMediaInteractor");
                    remote.transact(11, data, reply, 0);
                    reply.readException();
                    // The remote writes the boolean as an int; any nonzero value reads as true.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            @Override
            public IBinder asBinder() {
                return remote;
            }
            // 设置模式
            @Override
            public void setMode(int mode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.carlink.media.ICarMediaInteractor");
                    data.writeInt(mode);
                    remote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            // 释放
            @Override
            public void release() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.carlink.media.ICarMediaInteractor");
                    remote.transact(9, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            // 请求命令
            @Override
            public Bundle requestCommand(int cmd, Bundle arg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.carlink.media.ICarMediaInteractor");
                    data.writeInt(cmd);
                    // cmd precedes the Bundle; a null arg is sent as the single 0 flag, and the
                    // reply Bundle may likewise come back null.
                    ParcelUtils.writeParcelable(data, arg, 0);
                    remote.transact(3, data, reply, 0);
                    reply.readException();
                    return ParcelUtils.readParcelable(reply, Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
