// Stand-in for the vendor connection service (com.vivo.obvezo/.VivoConnectService, action
// com.vivo.obvezo.action.VIVO_CONNECT_SERVICE), a system app that cannot be had here. It answers the connect SDK's calls
// (connect/client/ConnectClientImpl) on their reply Messengers. It authorises no app: checkAppAuthorization says
// "not authorised", the authorisation prompt is refused, and the calls that need authorisation (scan, connect, accept,
// send) fail with StatusCodes.STATUS_APP_NOT_AUTHORIZATION. It finds no peer.
package com.vivo.obvezo;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.provider.Settings;

import aidl.IAuthorizationCallback;
import app.connect.aidl.ObdeToService;
import app.obvezo.aidl.IConnectionCallback;
import app.obvezo.aidl.IPayloadCallback;
import app.obvezo.aidl.IScanCallback;
import app.obvezo.aidl.ObdeToClient;
import connect.StatusCodes;

public class VivoConnectService extends Service {

    private final ObdeToClient.ObdeToClientStub binder = new ObdeToClient.ObdeToClientStub() {
        @Override
        public ObdeToService getConnectService() {
            return null;
        }

        @Override
        public void acceptConnection(Messenger reply, String serviceId, String deviceId, IPayloadCallback callback) throws RemoteException {
            answer(reply, StatusCodes.STATUS_APP_NOT_AUTHORIZATION, null);
        }

        @Override
        public void checkAppAuthorization(Messenger reply) throws RemoteException {
            answer(reply, StatusCodes.STATUS_SUCCESS, authorised(false));
        }

        @Override
        public void connect(Messenger reply, String serviceId, String deviceId, String optionsJson, IConnectionCallback callback) throws RemoteException {
            answer(reply, StatusCodes.STATUS_APP_NOT_AUTHORIZATION, null);
        }

        @Override
        public void disconnect(Messenger reply, String serviceId, String deviceId) throws RemoteException {
            answer(reply, StatusCodes.STATUS_SUCCESS, null);
        }

        @Override
        public void getDeviceId(Messenger reply) throws RemoteException {
            Bundle extra = new Bundle();
            extra.putString("extra_1", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
            answer(reply, StatusCodes.STATUS_SUCCESS, extra);
        }

        @Override
        public void openAuthorization(Messenger reply, IAuthorizationCallback callback) throws RemoteException {
            if (callback != null) {
                callback.onResult(false);
            }
            answer(reply, StatusCodes.STATUS_SUCCESS, authorised(false));
        }

        @Override
        public void rejectConnection(Messenger reply, String serviceId, String deviceId) throws RemoteException {
            answer(reply, StatusCodes.STATUS_SUCCESS, null);
        }

        @Override
        public void setCommonOptions(Messenger reply, String optionsJson) throws RemoteException {
            answer(reply, StatusCodes.STATUS_SUCCESS, null);
        }

        @Override
        public void sendPayload(Messenger reply, String deviceId, String serviceId, String payloadJson, int dataAmount, ParcelFileDescriptor file) throws RemoteException {
            answer(reply, StatusCodes.STATUS_APP_NOT_AUTHORIZATION, null);
        }

        @Override
        public void setConnectionCallback(Messenger reply, String optionsJson, IConnectionCallback callback) throws RemoteException {
            answer(reply, StatusCodes.STATUS_SUCCESS, null);
        }

        @Override
        public void startScan(Messenger reply, String serviceId, String optionsJson, IScanCallback callback) throws RemoteException {
            answer(reply, StatusCodes.STATUS_APP_NOT_AUTHORIZATION, null);
        }

        @Override
        public void stopScan(Messenger reply, String serviceId) throws RemoteException {
            answer(reply, StatusCodes.STATUS_SUCCESS, null);
        }
    };

    private static Bundle authorised(boolean value) {
        Bundle extra = new Bundle();
        extra.putBoolean("firstStartApp", value);
        return extra;
    }

    /** The reply format ConnectClientImpl reads: "res" (0 = success) and an optional "extra" bundle. */
    private static void answer(Messenger reply, int status, Bundle extra) throws RemoteException {
        Message message = Message.obtain();
        Bundle data = new Bundle();
        data.putInt("res", status);
        if (extra != null) {
            data.putBundle("extra", extra);
        }
        message.setData(data);
        reply.send(message);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
