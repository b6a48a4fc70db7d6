package util;

import com.google.gson.Gson;
import com.vivo.connect.transfer.Payload;

import connect.ObdeToContract;
import discovery.ScanInfo;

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
}
