package com.vivo.upnpserver.volley;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Turns request parameters into the map that CryptorTools.encryptParamsString encrypts (VIVOHttpEncrypt calls
 * these by name).
 */
public class NetworkRequestUrls {

    /** "a=1&b=2" gives {a=1, b=2}, in order; a part without "=" gets an empty value. */
    public static Map<String, String> getParamtersStringToMap(String params) {
        Map<String, String> map = new LinkedHashMap<>();
        if (params == null || params.isEmpty()) {
            return map;
        }
        for (String part : params.split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            map.put(eq < 0 ? part : part.substring(0, eq), eq < 0 ? "" : part.substring(eq + 1));
        }
        return map;
    }

    /** A flat JSON object, {"a":"1","b":2} gives {a=1, b=2}. */
    public static Map<String, String> getParamtersJsonToMap(String json) {
        Map<String, String> map = new Gson().fromJson(json, new TypeToken<LinkedHashMap<String, String>>() {
        }.getType());
        return map != null ? map : new LinkedHashMap<>();
    }
}
