package com.vivo.upnpserver.utils;

import java.lang.reflect.Field;

/**
 * {@link ItemTextViews} under the name that the list screens use, with the few helpers only they call.
 */
public final class ResourceUtils extends ItemTextViews {
    private static final String TAG = "ResourceUtils";

    private ResourceUtils() {
    }

    public static String getStringById(int resId) {
        return getString(resId);
    }

    /** Two texts joined with a comma, as one spoken description; a null part is left out. */
    public static String joinText(CharSequence first, CharSequence second) {
        if (first == null) {
            return second == null ? "" : second.toString();
        }
        return second == null ? first.toString() : first + "," + second;
    }

    /** The value of a declared field of the object or its superclasses, or null when there is none. */
    public static Object getFieldValue(Object target, String fieldName) {
        for (Class<?> c = target == null ? null : target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                Logger2.e(TAG, "getFieldValue " + e);
                return null;
            }
        }
        return null;
    }
}
