/*
 * Static helpers that pass strings and parameter maps through the application's SecurityKeyCipher,
 * which is fetched from UpnpApplication on every call. aesDecrypt and decryptResponse turn an
 * encrypted string back into plain text. encryptParams joins a map into one "key = value & ..."
 * string, AES-encrypts its UTF-8 bytes and Base64-encodes the result. encryptParamsString has the
 * cipher convert a map into a secured map and joins that into a plain query string. The two
 * decrypt helpers log cipher and native-link errors and return null instead of throwing, and
 * encryptParamsString returns an empty string when the cipher is missing or fails.
 */
package com.vivo.upnpserver.seckey;

import android.util.Base64;

import com.vivo.seckeysdk.SecurityKeyCipher;
import com.vivo.seckeysdk.utils.SecurityKeyException;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.utils.Logger2;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CryptorTools {

    /**
     * 11 is the sum of the android.util.Base64 flags NO_PADDING (1), NO_WRAP (2) and URL_SAFE (8),
     * so the output is URL-safe, has no trailing '=' and has no line breaks.
     */
    public static final int BASE64_FLAG = 11;
    private static final String TAG = "CryptorTools";

    /**
     * Returns null when the cipher is absent, when it throws SecurityKeyException, or when its
     * native code cannot be linked (UnsatisfiedLinkError), so callers must handle null.
     */
    public static String aesDecrypt(String encryData) {

        byte[] data = null;
        try {
            SecurityKeyCipher cipher = UpnpApplication.getInstance().getSecurityKeyCipher();
            if (null != cipher) {
                data = cipher.aesDecryptString(encryData);
                // The decrypted bytes are decoded with the platform default charset, which is
                // UTF-8 on Android.
                return new String(data);
            }
        } catch (SecurityKeyException e) {
            Logger2.i(TAG, "decryptResponse error :" + e.toString());
        } catch (UnsatisfiedLinkError e) {
            Logger2.i(TAG, "decryptResponse error :" + e.toString());
        }
        return null;
    }

    /**
     * Same null rules as aesDecrypt, but the cipher itself produces the decrypted String, so no
     * byte decoding happens here.
     */
    public static String decryptResponse(String encryData){
        try {
            SecurityKeyCipher cipher = UpnpApplication.getInstance().getSecurityKeyCipher();
            if (null != cipher) {
                String decodeRep = cipher.decryptResponse(encryData);
                return decodeRep;
            }
        } catch (SecurityKeyException e) {
            Logger2.i(TAG, "decryptResponse error :" + e.toString());
        } catch (UnsatisfiedLinkError e) {
            Logger2.i(TAG, "decryptResponse error :" + e.toString());
        }

        return null;
    }

    /**
     * 加密接口实现
     */
    public static String encryptParams(Map<String, String> oriMap) {
        // Keys are joined in the map's iteration order, with spaces around each separator and none
        // after the last pair; for example {a=1, b=2} iterated in that order gives "a = 1 & b =
        // 2". A null value is appended as the text "null".
        StringBuffer aesParamsBuffer = new StringBuffer();
        Set<String> keys = oriMap.keySet();
        String[] keySetArray = keys.toArray(new String[keys.size()]);
        for (int index = 0; index < keySetArray.length; index++) {
            String key = keySetArray[index];
            aesParamsBuffer.append(key);
            aesParamsBuffer.append(" = ");
            aesParamsBuffer.append(oriMap.get(key));
            if (index != keySetArray.length - 1) {
                aesParamsBuffer.append(" & ");
            }
        }
        // Stays null if any of the caught errors occurs during encryption.
        byte[] byteEncryto = null;
        try {
            byteEncryto = UpnpApplication.getInstance().getSecurityKeyCipher().aesEncrypt(aesParamsBuffer.toString().getBytes("UTF-8"));
        } catch (SecurityKeyException e) {
            Logger2.i(TAG,"encryptParams SecurityKeyException :"+ e.toString());
        } catch (UnsupportedEncodingException e) {
            Logger2.i(TAG,"encryptParams UnsupportedEncodingException :"+ e.toString());
        } catch (UnsatisfiedLinkError e) {
            Logger2.i(TAG, "encryptParams error :" + e.toString());
        }
        // The ciphertext bytes are encoded with BASE64_FLAG, giving a single URL-safe line.
        return  Base64.encodeToString(byteEncryto, BASE64_FLAG);
    }

    /**
     * 加密返回参数
     */
    public static String encryptParamsString(Map<String, String> params) {

        // An empty buffer doubles as the result when the cipher is missing or the secured map
        // cannot be built.
        StringBuffer resultBuffer = new StringBuffer();

        // 加密
        SecurityKeyCipher cipher = UpnpApplication.getInstance().getSecurityKeyCipher();
        Logger2.e(TAG, " encryptParamsString cipher " + cipher);
        if(cipher == null){
            return resultBuffer.toString();
        }
        Map<String, String> map = null;
        try {
            // On SecurityKeyException map stays null, which makes the method return an empty
            // string.
            map =  cipher.toSecurityMapV2(params, 1);
        }catch (SecurityKeyException e){
            Logger2.i(TAG, "encryptParamString exception :"+ e.toString());
        }

        // Entries with a null key or value are skipped, but "&" is still appended whenever more
        // entries follow, so {a=1, b=null, c=3} in that order gives "a=1&&c=3". Unlike
        // encryptParams, no spaces surround "=" or "&".
        if(map != null && map.entrySet() != null ){
            Set<Map.Entry<String,String>> entrySet = map.entrySet();
            Iterator<Map.Entry<String,String>> iterator = entrySet.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                if (entry.getKey() != null && entry.getValue() != null) {
                    resultBuffer.append(entry.getKey());
                    resultBuffer.append("=");
                    resultBuffer.append(entry.getValue());
                }
                if (iterator.hasNext()) {
                    resultBuffer.append("&");
                }
            }
        }
        return resultBuffer.toString();
    }

}
