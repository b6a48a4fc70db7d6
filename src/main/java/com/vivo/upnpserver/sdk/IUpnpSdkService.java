package com.vivo.upnpserver.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface for the UPnP SDK service. The wire code of each method comes from the
 * TRANSACTION_ constants in UpnpSdkServiceStub, not from the order of declarations here.
 * Reordering methods leaves the protocol unchanged, but renumbering a constant breaks existing
 * clients. Codes whose parameter shape only one service method has are fixed by that shape; where
 * several methods share a shape (no arguments, one int, one String, String+int, String+String,
 * boolean result) the code could not be read from the binder alone and was given by the
 * service's grouping (browser, push, direct push, listeners).
 */
public interface IUpnpSdkService extends IInterface {
    void startBrowser(int timeout);

    void stopBrowser();

    void changeDevice(int type);

    void disconnect();

    DeviceInfo getConnectedDeviceInfo(int deviceType);

    void registerConnectListener(ConnectListener2 listener);

    void unRegisterConnectListener(ConnectListener2 listener);

    void pushImage(String path);

    void pushAudio(String path);

    void pushVideo(String filePathOrUrl, int sourceType);

    void setPushType(int pushType);

    void pauseOrResume();

    void setImagePushEnabled(boolean enabled);

    void registerPushListener(PushListener listener, int type);

    void unRegisterPushListener(PushListener listener);

    void openConnectHelp();

    void pushDocument(String filePath);

    void unRegisterCastListener(CastListener listener);

    void registerCastListener(CastListener listener);

    boolean isIdleForPush();

    /**
     * This is the only method declared to throw RemoteException. The exception propagates out of
     * onTransact instead of being written to the reply.
     */
    void registerClient(IBinder client, int pushType) throws RemoteException;

    void pushOnlineImage(String filePath, String path);

    void pushOnlineVideo(String filePathOrUrl, int sourceType, String path);

    void pushOnlineAudio(String filePath, String path);

    void pushVideoThumbnail(String filePath, long timeUs);

    void notifyCurrentIndex(int curPage, int pageNum);

    void pushImageDirect(String uid, String path);

    void pushVideoDirect(String uid, String path);

    boolean isWlanEnabled();

    void selectDevice(String uid, int sourceType);

    void unregisterDeviceListListener(DeviceListListener listener);

    void registerDeviceListListener(DeviceListListener listener);

    void registerConnectResultListener(ConnectResultListener listener);

    void unregisterConnectResultListener(ConnectResultListener listener);

    void keepAlive();

    void noteNoKill(boolean noKill, String path);

    void pushAudioDirect(String uid, String path);

    void pushOnlineAudioDirect(String uid, String path, String path2);

    void pushImageNew(String path, int source);

    void connectNfcDevice(String mac, int sourceType);

    /**
     * deviceType is passed through as read. A null result is sent as a count of -1, so callers can
     * tell it apart from an empty list (0).
     */
    List<UpnpDeviceInfo> queryAllDevices(int deviceType);

    /**
     * Writes Parcelables in the same layout as Parcel.writeTypedList and writeTypedObject, with a
     * count or presence marker ahead of the data.
     */
    public class  ParcelHelper {
        /**
         * The list is raw, so each element must be a Parcelable. Any other element fails with
         * ClassCastException when it is written.
         */
        static void writeParcelList(Parcel dest, List arrayList, int flags) {
            ParcelHelper.writeTypedList(dest,arrayList, flags);
        }

        static void writeParcelable(Parcel dest, Parcelable val, int flags) {
            ParcelHelper.writeTypedItem(dest, val, flags);
        }

        /**
         * The layout is the element count, then each element behind its own marker. For example,
         * [a, null] writes 2, 1, a's fields, 0. A null list writes only -1.
         */
        private static <T extends Parcelable> void writeTypedList(Parcel dest, List<T> val,
                                                                  int flags) {
            if (val == null) {
                dest.writeInt(-1);
                return;
            }
            int N = val.size();
            dest.writeInt(N);
            for (int i=0; i<N; i++) {
                writeTypedItem(dest, val.get(i), flags);
            }
        }

        /**
         * Writes 1 followed by the object's fields, or a lone 0 for null. The reader must check
         * the marker before creating the object.
         */
        private static <T extends Parcelable> void writeTypedItem(Parcel parcel, T item, int parcelableFlags) {
            if (item != null) {
                parcel.writeInt(1);
                item.writeToParcel(parcel, parcelableFlags);
                return;
            }
            parcel.writeInt(0);
        }
    }

    public abstract class UpnpSdkServiceStub extends Binder implements IUpnpSdkService {
        /**
         * These wire codes are shared with clients, so every value must stay unique and unchanged.
         * The codes run from 1 to 41 with no gaps.
         */
        static final int TRANSACTION_openConnectHelp = 16;
        static final int TRANSACTION_pushAudio = 9;
        static final int TRANSACTION_disconnect = 4;
        static final int TRANSACTION_getConnectedDeviceInfo = 5;
        static final int TRANSACTION_isIdleForPush = 20;
        static final int TRANSACTION_isWlanEnabled = 29;
        static final int TRANSACTION_registerClient = 21;
        static final int TRANSACTION_pauseOrResume = 12;
        static final int TRANSACTION_registerCastListener = 19;
        static final int TRANSACTION_registerConnectListener = 6;
        static final int TRANSACTION_registerConnectResultListener = 35;
        static final int TRANSACTION_unRegisterPushListener = 15;
        static final int TRANSACTION_registerPushListener = 14;
        static final int TRANSACTION_registerDeviceListListener = 34;
        static final int TRANSACTION_pushImage = 8;
        static final int TRANSACTION_pushVideoThumbnail = 25;
        static final int TRANSACTION_pushOnlineImage = 22;
        static final int TRANSACTION_pushOnlineVideo = 23;
        static final int TRANSACTION_pushOnlineAudioDirect = 40;
        static final int TRANSACTION_pushVideoDirect = 28;
        static final int TRANSACTION_pushAudioDirect = 39;
        static final int TRANSACTION_setImagePushEnabled = 13;
        static final int TRANSACTION_pushOnlineAudio = 24;
        static final int TRANSACTION_pushImageDirect = 27;
        static final int TRANSACTION_changeDevice = 3;
        static final int TRANSACTION_noteNoKill = 38;
        static final int TRANSACTION_pushImageNew = 41;
        static final int TRANSACTION_pushVideo = 10;
        static final int TRANSACTION_notifyCurrentIndex = 26;
        static final int TRANSACTION_startBrowser = 1;
        static final int TRANSACTION_connectNfcDevice = 31;
        static final int TRANSACTION_selectDevice = 32;
        static final int TRANSACTION_setPushType = 11;
        static final int TRANSACTION_stopBrowser = 2;
        static final int TRANSACTION_keepAlive = 37;
        static final int TRANSACTION_unRegisterCastListener = 18;
        static final int TRANSACTION_unRegisterConnectListener = 7;
        static final int TRANSACTION_unregisterConnectResultListener = 36;
        static final int TRANSACTION_unregisterDeviceListListener = 33;
        static final int TRANSACTION_pushDocument = 17;
        static final int TRANSACTION_queryAllDevices = 30;

        /**
         * The descriptor registered here is the same literal checked and returned in onTransact.
         * All three must change together.
         */
        public UpnpSdkServiceStub() {
            attachInterface(this, "com.vivo.upnpserver.sdk.IUpnpSdkService");
        }
        @Override
        public IBinder asBinder() {
            return this;
        }
        /**
         * Arguments are read in the exact order the client wrote them. Swapping two reads of the
         * same type silently mixes up the values instead of failing.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String onlineAudioPage2;
            // The interface token is checked only for user call codes 1 to 0xFFFFFF
            // (FIRST_CALL_TRANSACTION to LAST_CALL_TRANSACTION). System codes such as the
            // descriptor query carry no token. A mismatched token throws before any method runs.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("com.vivo.upnpserver.sdk.IUpnpSdkService");
            }
            switch (code) {
                // This is IBinder.INTERFACE_TRANSACTION. It answers with the descriptor, which
                // must match the string given to attachInterface.
                case 1598968902:
                    reply.writeString("com.vivo.upnpserver.sdk.IUpnpSdkService");
                    return true;
                // Every handler writes the no-exception header before any result, because the
                // client reads the status first and the return value after it.
                case TRANSACTION_startBrowser /* 1 */:
                    int timeout = data.readInt();
                    startBrowser(timeout);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_stopBrowser /* 2 */:
                    stopBrowser();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_changeDevice /* 3 */:
                    int type = data.readInt();
                    changeDevice(type);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_disconnect /* 4 */:
                    disconnect();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getConnectedDeviceInfo /* 5 */:
                    // The device type is passed on unchecked, so handling an unknown value is left
                    // to getConnectedDeviceInfo.
                    int deviceType = data.readInt();
                    DeviceInfo deviceInfo = getConnectedDeviceInfo(deviceType);
                    reply.writeNoException();
                    // Flag 1 is PARCELABLE_WRITE_RETURN_VALUE. A null result is written as a
                    // single 0.
                    ParcelHelper.writeParcelable(reply, deviceInfo, 1);
                    return true;
                case TRANSACTION_registerConnectListener /* 6 */:
                    ConnectListener2 newConnectListener = ConnectListener2.DeviceListenerStub.asInterface(data.readStrongBinder());
                    registerConnectListener(newConnectListener);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unRegisterConnectListener /* 7 */:
                    ConnectListener2 oldConnectListener = ConnectListener2.DeviceListenerStub.asInterface(data.readStrongBinder());
                    unRegisterConnectListener(oldConnectListener);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_pushImage /* 8 */:
                    String imagePath = data.readString();
                    pushImage(imagePath);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_pushAudio /* 9 */:
                    String audioPath = data.readString();
                    pushAudio(audioPath);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_pushVideo /* 10 */:
                    String videoPath = data.readString();
                    int videoSourceType = data.readInt();
                    pushVideo(videoPath, videoSourceType);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setPushType /* 11 */:
                    int pushType = data.readInt();
                    setPushType(pushType);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_pauseOrResume /* 12 */:
                    pauseOrResume();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setImagePushEnabled /* 13 */:
                    // Booleans travel as ints: 0 means false and any other value means true.
                    boolean imagePushEnabled = data.readInt() != 0;
                    setImagePushEnabled(imagePushEnabled);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerPushListener /* 14 */:
                    PushListener pushListener = PushListener.SessionCallbackStub.asInterface(data.readStrongBinder());
                    int listenerType = data.readInt();
                    registerPushListener(pushListener, listenerType);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unRegisterPushListener /* 15 */:
                    PushListener oldPushListener = PushListener.SessionCallbackStub.asInterface(data.readStrongBinder());
                    unRegisterPushListener(oldPushListener);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_openConnectHelp /* 16 */:
                    openConnectHelp();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_pushDocument /* 17 */:
                    String documentPath = data.readString();
                    pushDocument(documentPath);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unRegisterCastListener /* 18 */:
                    CastListener oldCastListener = CastListener.EventListenerStub.asInterface(data.readStrongBinder());
                    unRegisterCastListener(oldCastListener);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerCastListener /* 19 */:
                    CastListener newCastListener = CastListener.EventListenerStub.asInterface(data.readStrongBinder());
                    registerCastListener(newCastListener);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isIdleForPush /* 20 */:
                    // The result goes back as 1 or 0, after the status header.
                    boolean idleForPush = isIdleForPush();
                    reply.writeNoException();
                    reply.writeInt(idleForPush ? 1 : 0);
                    return true;
                case TRANSACTION_registerClient /* 21 */:
                    // The raw binder is handed over unwrapped, and no interface check is made on
                    // it here.
                    IBinder clientBinder = data.readStrongBinder();
                    int clientPushType = data.readInt();
                    registerClient(clientBinder, clientPushType);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_pushOnlineImage /* 22 */:
                    String onlineImagePath = data.readString();
                    String onlineImagePage = data.readString();
                    pushOnlineImage(onlineImagePath, onlineImagePage);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_pushOnlineVideo /* 23 */:
                    String onlineVideoUrl = data.readString();
                    int onlineVideoSourceType = data.readInt();
                    String onlineVideoPage = data.readString();
                    pushOnlineVideo(onlineVideoUrl, onlineVideoSourceType, onlineVideoPage);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_pushOnlineAudio /* 24 */:
                    String onlineAudioPath = data.readString();
                    String onlineAudioPage = data.readString();
                    pushOnlineAudio(onlineAudioPath, onlineAudioPage);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_pushVideoThumbnail /* 25 */:
                    String thumbnailPath = data.readString();
                    long thumbnailTimeUs = data.readLong();
                    pushVideoThumbnail(thumbnailPath, thumbnailTimeUs);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_notifyCurrentIndex /* 26 */:
                    int curPage = data.readInt();
                    int pageNum = data.readInt();
                    notifyCurrentIndex(curPage, pageNum);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_pushImageDirect /* 27 */:
                    String directImageUid = data.readString();
                    String directImagePath = data.readString();
                    pushImageDirect(directImageUid, directImagePath);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_pushVideoDirect /* 28 */:
                    String directVideoUid = data.readString();
                    String directVideoPath = data.readString();
                    pushVideoDirect(directVideoUid, directVideoPath);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isWlanEnabled /* 29 */:
                    boolean wlanEnabled = isWlanEnabled();
                    reply.writeNoException();
                    reply.writeInt(wlanEnabled ? 1 : 0);
                    return true;
                case TRANSACTION_queryAllDevices /* 30 */:
                    int queriedType = data.readInt();
                    List<UpnpDeviceInfo> devices = queryAllDevices(queriedType);
                    reply.writeNoException();
                    // Same flag as for single results. Each element carries its own null marker.
                    ParcelHelper.writeParcelList(reply, devices, 1);
                    return true;
                case TRANSACTION_connectNfcDevice /* 31 */:
                    String nfcMac = data.readString();
                    int nfcSourceType = data.readInt();
                    connectNfcDevice(nfcMac, nfcSourceType);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_selectDevice /* 32 */:
                    String selectedUid = data.readString();
                    int selectSourceType = data.readInt();
                    selectDevice(selectedUid, selectSourceType);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterDeviceListListener /* 33 */:
                    DeviceListListener oldDeviceListListener = DeviceListListener.StatusListenerStub.asInterface(data.readStrongBinder());
                    unregisterDeviceListListener(oldDeviceListListener);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerDeviceListListener /* 34 */:
                    DeviceListListener newDeviceListListener = DeviceListListener.StatusListenerStub.asInterface(data.readStrongBinder());
                    registerDeviceListListener(newDeviceListListener);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerConnectResultListener /* 35 */:
                    ConnectResultListener newConnectResultListener = ConnectResultListener.ProgressListenerStub.asInterface(data.readStrongBinder());
                    registerConnectResultListener(newConnectResultListener);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterConnectResultListener /* 36 */:
                    ConnectResultListener oldConnectResultListener = ConnectResultListener.ProgressListenerStub.asInterface(data.readStrongBinder());
                    unregisterConnectResultListener(oldConnectResultListener);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_keepAlive /* 37 */:
                    keepAlive();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_noteNoKill /* 38 */:
                    // Same int encoding as setImagePushEnabled: any nonzero value counts as true.
                    boolean noKill = data.readInt() != 0;
                    String noKillPath = data.readString();
                    noteNoKill(noKill, noKillPath);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_pushAudioDirect /* 39 */:
                    String directAudioUid = data.readString();
                    String directAudioPath = data.readString();
                    pushAudioDirect(directAudioUid, directAudioPath);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_pushOnlineAudioDirect /* 40 */:
                    String onlineAudioUid = data.readString();
                    String onlineAudioPath2 = data.readString();
                    onlineAudioPage2 = data.readString();
                    pushOnlineAudioDirect(onlineAudioUid, onlineAudioPath2, onlineAudioPage2);
                    reply.writeNoException();
                    return true;
                // 41 is TRANSACTION_pushImageNew. The literal and the constant must stay equal.
                case 41:
                    String imageNewPath = data.readString();
                    int imageNewSource = data.readInt();
                    pushImageNew(imageNewPath, imageNewSource);
                    reply.writeNoException();
                    return true;
                // Unknown codes, including any above 41, fall through to Binder.onTransact, which
                // also serves the system codes.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
