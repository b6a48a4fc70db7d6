/*
 * Tells whether the first len bytes of buf are zero; a len of 0 returns true.
 */
package com.vivo.castmodule;

public abstract class ByteArrayUtil {
    public static boolean isAllZero(byte[] buf, int len) {
        for (int i = 0; i < len; i++) {
            if (buf[i] != 0) {
                return false;
            }
        }
        return true;
    }
}
