package com.vivo.xuanyuan.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Stand-in for the object-storage SDK's toString helper: "ClassName{field=value, ...}" over the
 * object's own non-static fields.
 */
public final class ObjectFormatter {
    private ObjectFormatter() {
    }

    public static String format(Object obj) {
        if (obj == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(obj.getClass().getSimpleName()).append('{');
        boolean first = true;
        for (Field field : obj.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            field.setAccessible(true);
            Object value;
            try {
                value = field.get(obj);
            } catch (IllegalAccessException e) {
                value = "?";
            }
            sb.append(first ? "" : ", ").append(field.getName()).append('=').append(value);
            first = false;
        }
        return sb.append('}').toString();
    }
}
