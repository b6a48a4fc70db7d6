package seckey.platform;

import android.content.Context;

import com.vivo.seckeysdk.platform.IPlatformCipher;

/**
 * Stand-in for the vendor security-key SDK's platform cipher (not served). Its keys live in the
 * vendor's key service, which this device lacks: createTarget gives no target, so every call through
 * PlatformCipherProxy fails with SecurityKeyException.
 */
public final class PlatformCipherImpl implements IPlatformCipher {
    private PlatformCipherImpl() {
    }

    static PlatformCipherImpl createTarget(Context context) {
        return null;
    }
}
