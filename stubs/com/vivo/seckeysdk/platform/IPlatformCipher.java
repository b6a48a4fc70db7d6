package com.vivo.seckeysdk.platform;

/** Stand-in for the vendor security-key SDK's platform cipher interface (not served); no member is called. */
public interface IPlatformCipher {
}
