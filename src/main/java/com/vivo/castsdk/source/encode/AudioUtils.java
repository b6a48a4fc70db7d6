/*
 * Reports whether the first readSize bytes of buf are all zero; a readSize of 0 gives true.
 */
package com.vivo.castsdk.source.encode;

public class AudioUtils {
    public static boolean testSilence(byte[] buf, int readSize) {
        for (int i = 0; i < readSize; ++i) {
            if (buf[i] != 0) {
                return false;
            }
        }
        return true;
    }
}
