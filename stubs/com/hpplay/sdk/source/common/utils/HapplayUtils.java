// Stand-in for the LeLink cast SDK (com.hpplay, vendor, not served): the xor the SDK stores its URL table with (applying it
// twice gives the text back).
package com.hpplay.sdk.source.common.utils;

public class HapplayUtils {
    private static final char KEY = 0x5A;

    public static String xor(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= KEY;
        }
        return new String(chars);
    }
}
