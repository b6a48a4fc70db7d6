/*
 * Defines the callback a remote media service uses to notify this process, and the receiving stub
 * for it. CarMediaInteractorCallbackStub registers itself under its descriptor when constructed,
 * so the same object can be passed as a binder, as CarMediaInteractor.registerCallback does, and
 * found locally by queryLocalInterface. onTransact checks the interface token, reads the arguments
 * for each code in the sender's order, calls the matching abstract method a subclass implements,
 * and writes an empty success reply.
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
 * CarMediaInteractorCallback是车机媒体交互的回调接口
 * 通过Binder机制在进程间接收远端的通知
 */
public interface CarMediaInteractorCallback extends IInterface {

    /**
     * 命令发送回调（事务码1）
     *
     * @param s 字符串参数
     * @param i 整型参数
     * @param bundle 附带数据，可能为null
     */
    void onCommandSent(String s, int i, Bundle bundle);

    /**
     * 状态变化回调（事务码5）
     *
     * @param bundle 附带数据，可能为null
     */
    void onStatusChanged(Bundle bundle);

    /**
     * 媒体信息变化回调（事务码3）
     *
     * @param bundle 附带数据，可能为null
     */
    void onMediaInfoChanged(Bundle bundle);

    /**
     * 播放状态变化回调（事务码4）
     *
     * @param flag 布尔参数
     * @param bundle 附带数据，可能为null
     */
    void onPlaybackChanged(boolean flag, Bundle bundle);

    /**
     * 数据更新回调（事务码2）
     *
     * @param s 字符串参数
     * @param i 第一个整型参数
     * @param j 第二个整型参数
     * @param bundle 附带数据，可能为null
     */
    void onDataUpdated(String s, int i, int j, Bundle bundle);


    // 读取可空的Parcelable
    class CallbackParcelUtils {
        /**
         * Reads a nullable Parcelable written as an int flag then the object; a 0 flag yields null
         * without touching the creator.
         */
        private static <T> T readParcelable(Parcel in, Parcelable.Creator<T> creator) {
            if (in.readInt() != 0) {
                return creator.createFromParcel(in);
            } else {
                return null;
            }
        }
    }

    // 接口Stub
    abstract class CarMediaInteractorCallbackStub extends Binder implements CarMediaInteractorCallback {
        public CarMediaInteractorCallbackStub() {
            // Binding this object to the descriptor lets queryLocalInterface return it directly
            // when caller and callback share a process.
            attachInterface(this, "com.vivo.carlink.media.ICarMediaInteractorCallback");
        }
        @Override
        public IBinder asBinder() {
            return this;
        }
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes from 1 to 16777215 must begin with this interface token; enforceInterface
            // throws SecurityException when it does not match, so a wrongly addressed parcel is
            // rejected before any argument is read.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("com.vivo.carlink.media.ICarMediaInteractorCallback");
            }
            // This code is answered with the descriptor string instead of a callback, and is
            // handled before the switch.
            if (code == 1598968902) {
                reply.writeString("com.vivo.carlink.media.ICarMediaInteractorCallback");
                return true;
            } else {
                switch (code) {
                    case 1: // 命令发送回调
                        // Reads must follow the sender's write order exactly: string, int, then
                        // the flagged Bundle; reading out of order shifts every later value.
                        String commandName = data.readString();
                        int commandCode = data.readInt();
                        Bundle commandBundle = CallbackParcelUtils.readParcelable(data, Bundle.CREATOR);
                        this.onCommandSent(commandName, commandCode, commandBundle);
                        reply.writeNoException();
                        return true;
                    case 2: // 数据更新回调
                        String dataName = data.readString();
                        // Two ints in a row: the first read fills i and the second fills j of
                        // onDataUpdated.
                        int firstValue = data.readInt();
                        int secondValue = data.readInt();
                        Bundle dataBundle = CallbackParcelUtils.readParcelable(data, Bundle.CREATOR);
                        this.onDataUpdated(dataName, firstValue, secondValue, dataBundle);
                        reply.writeNoException();
                        return true;
                    case 3: // 媒体信息变化回调
                        Bundle infoBundle = CallbackParcelUtils.readParcelable(data, Bundle.CREATOR);
                        this.onMediaInfoChanged(infoBundle);
                        reply.writeNoException();
                        return true;
                    case 4: // 播放状态变化回调
                        // The boolean travels as an int; any nonzero value means true.
                        boolean flag = data.readInt() != 0;
                        Bundle playbackBundle = CallbackParcelUtils.readParcelable(data, Bundle.CREATOR);
                        this.onPlaybackChanged(flag, playbackBundle);
                        reply.writeNoException();
                        return true;
                    case 5: // 状态变化回调
                        Bundle statusBundle = CallbackParcelUtils.readParcelable(data, Bundle.CREATOR);
                        this.onStatusChanged(statusBundle);
                        reply.writeNoException();
                        return true;
                    default:
                        // Unknown codes go to Binder.onTransact, which handles its own system
                        // codes and otherwise returns false so the caller learns the code was not
                        // handled.
                        return super.onTransact(code, data, reply, flags);
                }
            }
        }
    }
}
