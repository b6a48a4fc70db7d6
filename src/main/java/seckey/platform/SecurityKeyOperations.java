/*
 * Declares security-key operations, each addressed by an integer key index: key info and deletion,
 * a permission check, wrap/unwrap, sign/verify, encrypt/decrypt and update. All of them except the
 * algorithm, version and permission queries return a VivoSecurityKeyResult.
 */
package seckey.platform;

import android.content.Context;

import com.vivo.seckeysdk.platform.utils.VivoSecurityKeyResult;

public interface SecurityKeyOperations {
    String getAlgorithm();

    String getVersion();

    VivoSecurityKeyResult getKeyInfo(int keyIndex, int option);

    VivoSecurityKeyResult deleteKey(int keyIndex);

    boolean checkPermission(Context context, String name);

    VivoSecurityKeyResult wrapKey(int keyIndex, int option, byte[] data);

    VivoSecurityKeyResult unwrapKey(int keyIndex, byte[] data);

    VivoSecurityKeyResult signData(int keyIndex, int option, byte[] data);

    VivoSecurityKeyResult verifyData(int keyIndex, byte[] data);

    VivoSecurityKeyResult encryptData(int keyIndex, int option, byte[] data);

    VivoSecurityKeyResult decryptData(int keyIndex, byte[] data);

    VivoSecurityKeyResult updateData(int keyIndex, int option, byte[] data);
}
