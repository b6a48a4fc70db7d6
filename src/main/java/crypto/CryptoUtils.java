package crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the connect payload of a scanned QR code: the key is derived from the code's salt
 * (SHA-256, hex), the IV is the first 16 bytes of that derived key, and the payload is AES/CBC with
 * PKCS#5 padding, Base64-encoded. The last derived key is kept while the QR dialog is up and dropped
 * when it closes or the search page goes away.
 */
public final class CryptoUtils {
    private static volatile String lastDerivedKey;

    private CryptoUtils() {
    }

    public static String deriveKey(String salt) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(salt.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            lastDerivedKey = hex.toString();
            return lastDerivedKey;
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    public static byte[] toIv(String derivedKey) {
        return Arrays.copyOf(derivedKey.getBytes(StandardCharsets.UTF_8), 16);
    }

    /** The plaintext, or null when the key, IV or payload don't fit. */
    public static String decrypt(String payload, byte[] iv, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] plain = cipher.doFinal(Base64.decode(payload, Base64.DEFAULT));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    public static void onQrDialogDismissed() {
        lastDerivedKey = null;
    }

    public static void release() {
        lastDerivedKey = null;
    }
}
