package crypto;

import android.util.Base64;

/** Decodes the QR code's Base64 key field into the AES key bytes (null when it is not Base64). */
public final class DecodeUtils {
    private DecodeUtils() {
    }

    public static byte[] decodeValue(String value) {
        try {
            return Base64.decode(value, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
