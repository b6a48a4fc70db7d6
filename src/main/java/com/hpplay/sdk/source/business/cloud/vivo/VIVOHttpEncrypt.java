/*
 * Adapts the HttpEncrypt contract by calling static methods on CryptorTools and NetworkRequestUrls
 * through reflection. encode turns the clear text into a map, using getParamtersJsonToMap for POST
 * and getParamtersStringToMap otherwise, then encrypts that map. decode decrypts the response body
 * and, when the body is JSON holding a data object, returns only that object. Each step passes the
 * text through unchanged when it fails.
 */
package com.hpplay.sdk.source.business.cloud.vivo;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.utils.HttpEncrypt;
import com.hpplay.sdk.source.log.SourceLog;
import com.vivo.upnpserver.seckey.CryptorTools;
import com.vivo.upnpserver.volley.NetworkRequestUrls;

import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONObject;

public class VIVOHttpEncrypt extends HttpEncrypt {
    private static final String TAG = "VIVOHttpEncrypt";

    public static final int REQUEST_TYPE_POST = 0;
    public static final int REQUEST_TYPE_GET = 1;

    // Encrypts the parameters via reflection; falls back to the clear text on any failure
    public String encode(int type, String clearText) {
        try {
            // Any type other than REQUEST_TYPE_POST takes the second branch, not just
            // REQUEST_TYPE_GET.
            if (type == REQUEST_TYPE_POST) {
                Method method = NetworkRequestUrls.class.getDeclaredMethod("getParamtersJsonToMap", new Class[]{String.class});
                Map<String, String> map = (Map<String, String>) method.invoke(null, new Object[]{clearText});
                Method m = CryptorTools.class.getDeclaredMethod("encryptParamsString", new Class[]{Map.class});
                return (String) m.invoke(null, new Object[]{map});
            } else {
                Method method = NetworkRequestUrls.class.getDeclaredMethod("getParamtersStringToMap", new Class[]{String.class});
                Map<String, String> map = (Map<String, String>) method.invoke(null, new Object[]{clearText});
                Method m = CryptorTools.class.getDeclaredMethod("encryptParamsString", new Class[]{Map.class});
                return (String) m.invoke(null, new Object[]{map});
            }
        } catch (Exception ignored) {
        }
        return clearText;
    }

    @Override
    public String decode(AsyncHttpParameter.Out out) {
        Object[] args;
        String text = out.result;
        try {
            Method m = CryptorTools.class.getDeclaredMethod("decryptResponse", new Class[]{String.class});
            args = new Object[]{text};
            // If decryption throws, text keeps the raw body, so the JSON step below still runs on
            // the undecrypted string.
            text = (String) m.invoke(null, args);
        } catch (Exception e) {
        }
        try {
            JSONObject jsonObject = new JSONObject(text);
            JSONObject jsonObject2 = jsonObject.optJSONObject("data");
            // Example: {"code":0,"data":{"a":1}} yields {"a":1}. A body without a data object, or
            // one that is not JSON, is returned whole.
            if (jsonObject2 != null) {
                return jsonObject2.toString();
            }
        } catch (Exception e) {
            SourceLog.w(TAG, e);
        }
        return text;
    }

    @Override
    public Map<String, String> buildHeader() {
        // No extra headers are supplied, and null is returned rather than an empty map.
        return null;
    }

}
