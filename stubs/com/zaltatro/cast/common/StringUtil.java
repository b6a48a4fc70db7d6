// Stand-in for the ByteLink cast SDK common library (com.zaltatro.cast.common, vendor, not served): string checks.
package com.zaltatro.cast.common;

public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
