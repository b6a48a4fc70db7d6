// Stand-in for com.torviria.core.utils.VStringUtils (vendor UI library, not served).
package com.torviria.core.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VStringUtils {
    private static final Pattern NUMBER = Pattern.compile("\\d+(\\.\\d+)?");

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static String getObjectSimpleName(Object o) {
        return o == null ? "null" : o.getClass().getSimpleName();
    }

    public static int safeUnboxInteger(Object o, int def) {
        return o instanceof Integer ? (Integer) o : def;
    }

    public static boolean safeUnboxBoolean(Object o, boolean def) {
        return o instanceof Boolean ? (Boolean) o : def;
    }

    public static boolean hasNumber(CharSequence text) {
        return text != null && NUMBER.matcher(text).find();
    }

    /** The first number in the text, or null. */
    public static String getFirstNumber(CharSequence text) {
        if (text == null) {
            return null;
        }
        Matcher m = NUMBER.matcher(text);
        return m.find() ? m.group() : null;
    }

    /** The first number followed by a percent sign ("40%"), or null. */
    public static String getFirstNumberPercentNumberString(CharSequence text) {
        if (text == null) {
            return null;
        }
        Matcher m = Pattern.compile("\\d+(\\.\\d+)?%").matcher(text);
        return m.find() ? m.group() : null;
    }
}
