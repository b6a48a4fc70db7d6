// Stand-in for the vendor connection service (com.vivo.obvezo/.VivoConnectService, action
// com.vivo.obvezo.action.VIVO_CONNECT_SERVICE), a system app that cannot be had here. It answers the connect SDK's calls
// (connect/client/ConnectClientImpl) on their reply Messengers ("res" status, "extra" result) and calls its binder
// callbacks with the JSON that util/DataConverter reads.
// - Authorisation: none until the user accepts the service's prompt (openAuthorization); connect, accept and send
//   need it (StatusCodes.STATUS_APP_NOT_AUTHORIZATION otherwise).
// - Peers: the system property "obvezo.peers" names them, "deviceId|name|type" joined by commas (type as the scan's
//   device_type); none set, none found. A scan reports each of them under the scanned service.
// - Connect to a named peer: onMessageReceived with the peer's info, and once the app accepts, onConnectResult status
//   0 with remote_ip the peer's address, which the property "cast.p2p.address" gives (the peer runs on this machine).
//   A rejected request is answered with status 205; disconnect reports the status change (onStatusChanged).
// - Payloads sent to a connected peer are taken whole: the callback the app accepted the peer with hears the finished
//   transfer (onPayloadComplete, status 0). No app runs on the peer here: a test that plays the peer's app hands
//   what it sends to peerSends, and that callback hears it (onPayloadStarted).
package com.vivo.obvezo;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.WindowManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import aidl.IAuthorizationCallback;
import app.connect.aidl.ObdeToService;
import app.obvezo.aidl.IConnectionCallback;
import app.obvezo.aidl.IPayloadCallback;
import app.obvezo.aidl.IScanCallback;
import app.obvezo.aidl.ObdeToClient;
import connect.StatusCodes;

public class VivoConnectService extends Service {
    public static final String PEERS_PROPERTY = "obvezo.peers";

    /** A connection with a named peer: requested, then accepted (connected). */
    private static final class Link {
        String serviceId;
        int dataAmount;
        IConnectionCallback callback;
        IPayloadCallback payloads;
        boolean connected;
    }

    private static final Map<String, Link> links = new ConcurrentHashMap<>();
    /** The callbacks run off the caller's thread, as binder calls from the service do. */
    private static final ExecutorService events = Executors.newSingleThreadExecutor();
    private volatile boolean authorised;

    private final ObdeToClient.ObdeToClientStub binder = new ObdeToClient.ObdeToClientStub() {
        @Override
        public ObdeToService getConnectService() {
            return null;
        }

        @Override
        public void acceptConnection(Messenger reply, String serviceId, String deviceId, IPayloadCallback callback) throws RemoteException {
            Link link = links.get(deviceId);
            if (!authorised || link == null) {
                answer(reply, authorised ? StatusCodes.STATUS_CONN_NOT_ESTABLISHED : StatusCodes.STATUS_APP_NOT_AUTHORIZATION, null);
                return;
            }
            link.payloads = callback;
            link.connected = true;
            answer(reply, StatusCodes.STATUS_SUCCESS, null);
            events.execute(() -> {
                try {
                    JSONObject result = peerInfo(deviceId).put("status", StatusCodes.STATUS_SUCCESS)
                            .put("service_id", link.serviceId);
                    link.callback.onConnectResult(deviceId, result.toString());
                } catch (JSONException ignored) {
                }
            });
        }

        @Override
        public void checkAppAuthorization(Messenger reply) throws RemoteException {
            answer(reply, StatusCodes.STATUS_SUCCESS, authorisation(authorised));
        }

        @Override
        public void connect(Messenger reply, String serviceId, String deviceId, String optionsJson, IConnectionCallback callback) throws RemoteException {
            JSONObject info = peerInfo(deviceId);
            if (!authorised || info == null) {
                answer(reply, authorised ? StatusCodes.STATUS_CANNOT_FOUND_DEVICE : StatusCodes.STATUS_APP_NOT_AUTHORIZATION, null);
                return;
            }
            Link link = new Link();
            try {
                JSONObject options = new JSONObject(optionsJson);
                link.serviceId = options.optString("service_id", serviceId);
                link.dataAmount = options.optInt("data_amount");
            } catch (JSONException e) {
                link.serviceId = serviceId;
            }
            link.callback = callback;
            links.put(deviceId, link);
            answer(reply, StatusCodes.STATUS_SUCCESS, null);
            events.execute(() -> {
                try {
                    callback.onMessageReceived(deviceId, info.put("is_incoming_connection", false).toString());
                } catch (JSONException ignored) {
                }
            });
        }

        @Override
        public void disconnect(Messenger reply, String serviceId, String deviceId) throws RemoteException {
            Link link = links.remove(deviceId);
            answer(reply, StatusCodes.STATUS_SUCCESS, null);
            if (link != null) {
                events.execute(() -> link.callback.onStatusChanged(deviceId, link.serviceId, link.dataAmount));
            }
        }

        @Override
        public void getDeviceId(Messenger reply) throws RemoteException {
            Bundle extra = new Bundle();
            extra.putString("extra_1", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
            answer(reply, StatusCodes.STATUS_SUCCESS, extra);
        }

        @Override
        public void openAuthorization(Messenger reply, IAuthorizationCallback callback) {
            new Handler(Looper.getMainLooper()).post(() -> prompt(reply, callback));
        }

        @Override
        public void rejectConnection(Messenger reply, String serviceId, String deviceId) throws RemoteException {
            Link link = links.get(deviceId);
            answer(reply, StatusCodes.STATUS_SUCCESS, null);
            if (link != null && !link.connected) {
                links.remove(deviceId);
                events.execute(() -> {
                    try {
                        link.callback.onConnectResult(deviceId, peerInfo(deviceId)
                                .put("status", StatusCodes.STATUS_AUTH_LOCAL_REJECTED).toString());
                    } catch (JSONException ignored) {
                    }
                });
            }
        }

        @Override
        public void setCommonOptions(Messenger reply, String optionsJson) throws RemoteException {
            answer(reply, StatusCodes.STATUS_SUCCESS, null);
        }

        @Override
        public void sendPayload(Messenger reply, String deviceId, String serviceId, String payloadJson, int dataAmount, ParcelFileDescriptor file) throws RemoteException {
            Link link = links.get(deviceId);
            if (!authorised || link == null || !link.connected) {
                answer(reply, authorised ? StatusCodes.STATUS_CONN_NOT_ESTABLISHED : StatusCodes.STATUS_APP_NOT_AUTHORIZATION, null);
                return;
            }
            answer(reply, StatusCodes.STATUS_SUCCESS, null);
            events.execute(() -> {
                try {
                    JSONObject payload = new JSONObject(payloadJson);
                    JSONArray bytes = payload.optJSONArray("bytes");
                    int size = bytes == null ? 0 : bytes.length();
                    String update = new JSONObject().put("id", payload.optLong("id")).put("status", StatusCodes.STATUS_SUCCESS)
                            .put("total_bytes", size).put("bytes_transferred", size).toString();
                    if (link.payloads != null) {
                        link.payloads.onPayloadComplete(deviceId, update);
                    }
                } catch (JSONException ignored) {
                }
            });
        }

        @Override
        public void setConnectionCallback(Messenger reply, String optionsJson, IConnectionCallback callback) throws RemoteException {
            answer(reply, StatusCodes.STATUS_SUCCESS, null);
        }

        @Override
        public void startScan(Messenger reply, String serviceId, String optionsJson, IScanCallback callback) throws RemoteException {
            answer(reply, StatusCodes.STATUS_SUCCESS, null);
            events.execute(() -> {
                for (String peer : System.getProperty(PEERS_PROPERTY, "").split(",")) {
                    String[] fields = peer.trim().split("\\|");
                    if (fields.length != 3) {
                        continue;
                    }
                    try {
                        callback.onDeviceFound(fields[0], peerInfo(fields[0]).put("service_id", serviceId).toString());
                    } catch (JSONException ignored) {
                    }
                }
            });
        }

        @Override
        public void stopScan(Messenger reply, String serviceId) throws RemoteException {
            answer(reply, StatusCodes.STATUS_SUCCESS, null);
        }
    };

    /** The connected peer's app sends this app a payload (the JSON its sendPayload hands the service). */
    public static void peerSends(String deviceId, String payloadJson) {
        Link link = links.get(deviceId);
        if (link != null && link.connected && link.payloads != null) {
            events.execute(() -> link.payloads.onPayloadStarted(deviceId, payloadJson));
        }
    }

    /** The named peer's id, name, type and address, or null when the setting does not name it. */
    private static JSONObject peerInfo(String deviceId) {
        for (String peer : System.getProperty(PEERS_PROPERTY, "").split(",")) {
            String[] fields = peer.trim().split("\\|");
            if (fields.length == 3 && fields[0].equals(deviceId)) {
                try {
                    return new JSONObject().put("device_id", fields[0]).put("device_name", fields[1])
                            .put("device_type", Integer.parseInt(fields[2].trim()))
                            .put("remote_ip", System.getProperty("cast.p2p.address", ""));
                } catch (JSONException | NumberFormatException e) {
                    return null;
                }
            }
        }
        return null;
    }

    /** The service's own prompt: may this app find and connect to nearby devices? */
    private void prompt(Messenger reply, IAuthorizationCallback callback) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage("Allow this app to find and connect to your nearby devices?")
                .setPositiveButton("Allow", (d, which) -> decide(reply, callback, true))
                .setNegativeButton("Deny", (d, which) -> decide(reply, callback, false))
                .setCancelable(false)
                .create();
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        dialog.show();
    }

    private void decide(Messenger reply, IAuthorizationCallback callback, boolean allowed) {
        authorised = allowed;
        if (callback != null) {
            callback.onResult(allowed);
        }
        try {
            answer(reply, StatusCodes.STATUS_SUCCESS, authorisation(allowed));
        } catch (RemoteException ignored) {
        }
    }

    private static Bundle authorisation(boolean value) {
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
