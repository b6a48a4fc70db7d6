package com.vivo.seckeysdk.platform.utils;

/** Stand-in for the vendor security-key SDK's operation result (not served); no member is called. */
public class VivoSecurityKeyResult {
}
