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
 * clients.
 */
public interface UpnpSdkService extends IInterface {
    void setState(int state);

    void startDiscovery();

    void setMode(int mode);

    void disconnect();

    DeviceInfo getDeviceInfo(int index);

    void registerListener(ConnectListener2 connectListener);

    void unregisterListener(ConnectListener2 connectListener);

    void removeDevice(String deviceId);

    void connectDevice(String deviceId);

    void setProperty(String name, int value);

    void setVolumeLevel(int level);

    void refreshDevices();

    void setEnabled(boolean enabled);

    void registerSessionCallbackWithFlags(PushListener sessionCallback, int flags);

    void registerSessionCallback(PushListener sessionCallback);

    void clearSubscriptions();

    void unsubscribe(String name);

    void unregisterEventListener(CastListener eventListener);

    void registerEventListener(CastListener eventListener);

    boolean isConnected();

    /**
     * This is the only method declared to throw RemoteException. The exception propagates out of
     * onTransact instead of being written to the reply.
     */
    void linkToClient(IBinder binder, int value) throws RemoteException;

    void sendCommand(String command, String argument);

    void sendMessage(String target, int type, String message);

    void setHeader(String name, String value);

    void scheduleTask(String name, long time);

    void setRange(int start, int end);

    void setMetadata(String key, String value);

    void setDeviceConfig(String key, String value);

    boolean isDiscovering();

    void setVolume(String deviceId, int volume);

    void unregisterStatusListener(DeviceListListener statusListener);

    void registerStatusListener(DeviceListListener statusListener);

    void registerProgressListener(ConnectResultListener progressListener);

    void unregisterProgressListener(ConnectResultListener progressListener);

    void stopAllSessions();

    void setNotification(boolean enabled, String message);

    void setDeviceName(String deviceId, String name);

    void sendRequest(String target, String action, String body);

    void setPriority(String name, int priority);

    void setTimeout(String name, int timeout);

    /**
     * deviceType is passed through as read. A null result is sent as a count of -1, so callers can
     * tell it apart from an empty list (0).
     */
    List<UpnpDeviceInfo> getDeviceList(int deviceType);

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

    public abstract class UpnpSdkServiceStub extends Binder implements UpnpSdkService {
        /**
         * These wire codes are shared with clients, so every value must stay unique and unchanged.
         * The codes run from 1 to 41 with no gaps.
         */
        static final int TRANSACTION_clearSubscriptions = 16;
        static final int TRANSACTION_connectDevice = 9;
        static final int TRANSACTION_disconnect = 4;
        static final int TRANSACTION_getDeviceInfo = 5;
        static final int TRANSACTION_isConnected = 20;
        static final int TRANSACTION_isDiscovering = 29;
        static final int TRANSACTION_linkToClient = 21;
        static final int TRANSACTION_refreshDevices = 12;
        static final int TRANSACTION_registerEventListener = 19;
        static final int TRANSACTION_registerListener = 6;
        static final int TRANSACTION_registerProgressListener = 35;
        static final int TRANSACTION_registerSessionCallback = 15;
        static final int TRANSACTION_registerSessionCallbackWithFlags = 14;
        static final int TRANSACTION_registerStatusListener = 34;
        static final int TRANSACTION_removeDevice = 8;
        static final int TRANSACTION_scheduleTask = 25;
        static final int TRANSACTION_sendCommand = 22;
        static final int TRANSACTION_sendMessage = 23;
        static final int TRANSACTION_sendRequest = 40;
        static final int TRANSACTION_setDeviceConfig = 28;
        static final int TRANSACTION_setDeviceName = 39;
        static final int TRANSACTION_setEnabled = 13;
        static final int TRANSACTION_setHeader = 24;
        static final int TRANSACTION_setMetadata = 27;
        static final int TRANSACTION_setMode = 3;
        static final int TRANSACTION_setNotification = 38;
        static final int TRANSACTION_setPriority = 41;
        static final int TRANSACTION_setProperty = 10;
        static final int TRANSACTION_setRange = 26;
        static final int TRANSACTION_setState = 1;
        static final int TRANSACTION_setTimeout = 31;
        static final int TRANSACTION_setVolume = 32;
        static final int TRANSACTION_setVolumeLevel = 11;
        static final int TRANSACTION_startDiscovery = 2;
        static final int TRANSACTION_stopAllSessions = 37;
        static final int TRANSACTION_unregisterEventListener = 18;
        static final int TRANSACTION_unregisterListener = 7;
        static final int TRANSACTION_unregisterProgressListener = 36;
        static final int TRANSACTION_unregisterStatusListener = 33;
        static final int TRANSACTION_unsubscribe = 17;
        static final int TRANSACTION_getDeviceList = 30;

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
            String requestBody;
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
                case TRANSACTION_setState /* 1 */:
                    int state = data.readInt();
                    setState(state);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_startDiscovery /* 2 */:
                    startDiscovery();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setMode /* 3 */:
                    int mode = data.readInt();
                    setMode(mode);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_disconnect /* 4 */:
                    disconnect();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getDeviceInfo /* 5 */:
                    // The index is passed on unchecked, so handling an out-of-range value is left
                    // to getDeviceInfo.
                    int deviceIndex = data.readInt();
                    DeviceInfo deviceInfo = getDeviceInfo(deviceIndex);
                    reply.writeNoException();
                    // Flag 1 is PARCELABLE_WRITE_RETURN_VALUE. A null result is written as a
                    // single 0.
                    ParcelHelper.writeParcelable(reply, deviceInfo, 1);
                    return true;
                case TRANSACTION_registerListener /* 6 */:
                    ConnectListener2 listenerToRegister = ConnectListener2.DeviceListenerStub.asInterface(data.readStrongBinder());
                    registerListener(listenerToRegister);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterListener /* 7 */:
                    ConnectListener2 listenerToUnregister = ConnectListener2.DeviceListenerStub.asInterface(data.readStrongBinder());
                    unregisterListener(listenerToUnregister);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_removeDevice /* 8 */:
                    String removedDeviceId = data.readString();
                    removeDevice(removedDeviceId);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_connectDevice /* 9 */:
                    String connectedDeviceId = data.readString();
                    connectDevice(connectedDeviceId);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setProperty /* 10 */:
                    String propertyName = data.readString();
                    int propertyValue = data.readInt();
                    setProperty(propertyName, propertyValue);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setVolumeLevel /* 11 */:
                    int volumeLevel = data.readInt();
                    setVolumeLevel(volumeLevel);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_refreshDevices /* 12 */:
                    refreshDevices();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setEnabled /* 13 */:
                    // Booleans travel as ints: 0 means false and any other value means true.
                    boolean enabled = data.readInt() != 0;
                    setEnabled(enabled);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerSessionCallbackWithFlags /* 14 */:
                    PushListener flaggedCallback = PushListener.SessionCallbackStub.asInterface(data.readStrongBinder());
                    int callbackFlags = data.readInt();
                    registerSessionCallbackWithFlags(flaggedCallback, callbackFlags);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerSessionCallback /* 15 */:
                    PushListener sessionCallback = PushListener.SessionCallbackStub.asInterface(data.readStrongBinder());
                    registerSessionCallback(sessionCallback);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_clearSubscriptions /* 16 */:
                    clearSubscriptions();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unsubscribe /* 17 */:
                    String subscriptionName = data.readString();
                    unsubscribe(subscriptionName);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterEventListener /* 18 */:
                    CastListener oldEventListener = CastListener.EventListenerStub.asInterface(data.readStrongBinder());
                    unregisterEventListener(oldEventListener);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerEventListener /* 19 */:
                    CastListener newEventListener = CastListener.EventListenerStub.asInterface(data.readStrongBinder());
                    registerEventListener(newEventListener);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isConnected /* 20 */:
                    // The result goes back as 1 or 0, after the status header.
                    boolean connected = isConnected();
                    reply.writeNoException();
                    reply.writeInt(connected ? 1 : 0);
                    return true;
                case TRANSACTION_linkToClient /* 21 */:
                    // The raw binder is handed over unwrapped, and no interface check is made on
                    // it here.
                    IBinder clientBinder = data.readStrongBinder();
                    int clientValue = data.readInt();
                    linkToClient(clientBinder, clientValue);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_sendCommand /* 22 */:
                    String command = data.readString();
                    String commandArgument = data.readString();
                    sendCommand(command, commandArgument);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_sendMessage /* 23 */:
                    String messageTarget = data.readString();
                    int messageType = data.readInt();
                    String message = data.readString();
                    sendMessage(messageTarget, messageType, message);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setHeader /* 24 */:
                    String headerName = data.readString();
                    String headerValue = data.readString();
                    setHeader(headerName, headerValue);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_scheduleTask /* 25 */:
                    String taskName = data.readString();
                    long taskTime = data.readLong();
                    scheduleTask(taskName, taskTime);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setRange /* 26 */:
                    int rangeStart = data.readInt();
                    int rangeEnd = data.readInt();
                    setRange(rangeStart, rangeEnd);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setMetadata /* 27 */:
                    String metadataKey = data.readString();
                    String metadataValue = data.readString();
                    setMetadata(metadataKey, metadataValue);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setDeviceConfig /* 28 */:
                    String configKey = data.readString();
                    String configValue = data.readString();
                    setDeviceConfig(configKey, configValue);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isDiscovering /* 29 */:
                    boolean discovering = isDiscovering();
                    reply.writeNoException();
                    reply.writeInt(discovering ? 1 : 0);
                    return true;
                case TRANSACTION_getDeviceList /* 30 */:
                    int deviceType = data.readInt();
                    List<UpnpDeviceInfo> deviceList = getDeviceList(deviceType);
                    reply.writeNoException();
                    // Same flag as for single results. Each element carries its own null marker.
                    ParcelHelper.writeParcelList(reply, deviceList, 1);
                    return true;
                case TRANSACTION_setTimeout /* 31 */:
                    String timeoutName = data.readString();
                    int timeout = data.readInt();
                    setTimeout(timeoutName, timeout);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setVolume /* 32 */:
                    String volumeDeviceId = data.readString();
                    int volume = data.readInt();
                    setVolume(volumeDeviceId, volume);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterStatusListener /* 33 */:
                    DeviceListListener oldStatusListener = DeviceListListener.StatusListenerStub.asInterface(data.readStrongBinder());
                    unregisterStatusListener(oldStatusListener);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerStatusListener /* 34 */:
                    DeviceListListener newStatusListener = DeviceListListener.StatusListenerStub.asInterface(data.readStrongBinder());
                    registerStatusListener(newStatusListener);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerProgressListener /* 35 */:
                    ConnectResultListener newProgressListener = ConnectResultListener.ProgressListenerStub.asInterface(data.readStrongBinder());
                    registerProgressListener(newProgressListener);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterProgressListener /* 36 */:
                    ConnectResultListener oldProgressListener = ConnectResultListener.ProgressListenerStub.asInterface(data.readStrongBinder());
                    unregisterProgressListener(oldProgressListener);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_stopAllSessions /* 37 */:
                    stopAllSessions();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setNotification /* 38 */:
                    // Same int encoding as setEnabled: any nonzero value counts as true.
                    boolean notificationEnabled = data.readInt() != 0;
                    String notificationMessage = data.readString();
                    setNotification(notificationEnabled, notificationMessage);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setDeviceName /* 39 */:
                    String namedDeviceId = data.readString();
                    String deviceName = data.readString();
                    setDeviceName(namedDeviceId, deviceName);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_sendRequest /* 40 */:
                    String requestTarget = data.readString();
                    String requestAction = data.readString();
                    requestBody = data.readString();
                    sendRequest(requestTarget, requestAction, requestBody);
                    reply.writeNoException();
                    return true;
                // 41 is TRANSACTION_setPriority. The literal and the constant must stay equal.
                case 41:
                    String priorityName = data.readString();
                    int priority = data.readInt();
                    setPriority(priorityName, priority);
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
