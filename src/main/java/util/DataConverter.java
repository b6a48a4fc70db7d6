package util;

import com.google.gson.Gson;
import com.vivo.connect.transfer.Payload;

import app.model.CommonOptions;
import connect.ConnectOptions;
import connect.ConnectionInfo2;
import connect.ConnectionResult;
import connect.ObdeToContract;
import discovery.ScanInfo;
import scan.ScanOptions;
import transfer.PayloadTransferUpdate;

/**
 * Turns the JSON strings that the AI engine's scan service sends (found services, payloads,
 * transfer-layer switches) into the app's objects, and a switch result back into JSON for logs.
 * A null or empty string gives null; malformed JSON throws JsonSyntaxException.
 */
public final class DataConverter {
    private static final Gson GSON = new Gson();

    private DataConverter() {
    }

    public static ScanInfo parseScanInfo(String json) {
        return GSON.fromJson(json, ScanInfo.class);
    }

    public static Payload parsePayload(String json) {
        return GSON.fromJson(json, Payload.class);
    }

    public static ObdeToContract parseSwitchResult(String json) {
        return GSON.fromJson(json, ObdeToContract.class);
    }

    public static String switchResultToString(ObdeToContract contract) {
        return GSON.toJson(contract);
    }

    // The connection client's replies and requests (connect/client/ConnectClientImpl).
    public static ConnectionInfo2 parseConnectionInfo(String json) {
        return GSON.fromJson(json, ConnectionInfo2.class);
    }

    public static ConnectionResult parseConnectionResult(String json) {
        return GSON.fromJson(json, ConnectionResult.class);
    }

    public static PayloadTransferUpdate parseTransferUpdate(String json) {
        return GSON.fromJson(json, PayloadTransferUpdate.class);
    }

    public static String toPayloadJson(Payload payload) {
        return GSON.toJson(payload);
    }

    public static String toConnectOptionsJson(ConnectOptions options) {
        return GSON.toJson(options);
    }

    public static String toCommonOptionsJson(CommonOptions options) {
        return GSON.toJson(options);
    }

    public static String toScanOptionsJson(ScanOptions options) {
        return GSON.toJson(options);
    }
}
