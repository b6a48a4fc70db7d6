package com.vivo.seckeysdk;

import android.content.Context;

import com.vivo.seckeysdk.utils.SecurityKeyException;

import java.util.Map;

/**
 * Stand-in for the vendor security-key SDK's cipher (not served). Its keys live in the vendor's
 * secure element and are provisioned for the vendor's app signature; this device has none, so every
 * cipher operation fails with SecurityKeyException, which the callers already handle.
 */
public final class SecurityKeyCipher {
    private static final int NO_KEY = -1001;

    private SecurityKeyCipher() {
    }

    public static SecurityKeyCipher getInstance(Context context, String token) {
        return new SecurityKeyCipher();
    }

    private static SecurityKeyException noKey() {
        return new SecurityKeyException("no security key on this device", NO_KEY);
    }

    public byte[] aesEncrypt(byte[] data) throws SecurityKeyException {
        throw noKey();
    }

    public byte[] aesDecryptString(String data) throws SecurityKeyException {
        throw noKey();
    }

    public String decryptResponse(String data) throws SecurityKeyException {
        throw noKey();
    }

    public Map<String, String> toSecurityMapV2(Map<String, String> params, int version) throws SecurityKeyException {
        throw noKey();
    }
}
