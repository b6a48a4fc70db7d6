/*
 * Fills a new object of a given class from a map by reflection. populateBean builds the instance
 * with the no-argument constructor. For each entry it reads the type of field "m" + key, converts
 * the value with convertValue and calls setter "set" + key with it. Errors are logged, and the
 * instance built so far is returned, or null if construction itself failed.
 */
package app.media;

import com.vivo.upnpserver.utils.Logger2;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;

import org.jupnp.model.types.BooleanDatatype;

public class BeanPopulator {
    private static final String TAG = "g";

    /**
     * Null and empty keys come back unchanged; key "Title" maps to field "mTitle".
     */
    public static String toFieldName(String key) {
        return null != key && key.length() != 0 ? "m" + key : key;
    }

    // Creates an instance of clazz and, for each key, calls "set" + key with the value converted to the type of field "m" + key
    public static <T> T populateBean(Map<String, Object> values, Class<T> clazz) {
        T result = null;

        try {
            result = clazz.getDeclaredConstructor().newInstance();
            if (values != null && !values.isEmpty()) {
                Iterator<Map.Entry<String, Object>> it = values.entrySet().iterator();

                while (it.hasNext()) {
                    Map.Entry<String, Object> entry = it.next();
                    String key = entry.getKey();

                    try {
                        // Only fields and setters declared on clazz itself are found, and the
                        // field serves just to give the setter's parameter type.
                        Class<?> fieldType = clazz.getDeclaredField(toFieldName(key)).getType();
                        Method setMethod = clazz.getDeclaredMethod("set" + key, fieldType);
                        setMethod.invoke(result, convertValue(fieldType, entry.getValue()));
                    } catch (NoSuchFieldException exp) {
                        Logger2.error(TAG, exp.getMessage());
                        // A missing field ends the whole loop, so later entries stay unset; other
                        // reflection or parse errors go to the outer catch and end population too.
                        break;
                    }
                }
            }
        } catch (Exception exp) {
            Logger2.error(TAG, exp.getMessage());
        }

        return result;
    }

    private static Object convertValue(Class<?> fieldType, Object value) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // For primitive types toString gives the bare name, such as "int"; wrapper and object
        // types reach the final branch instead.
        String type = fieldType.toString();
        if ("byte".equals(type)) {
            return Byte.parseByte(value.toString());
        } else if ("short".equals(type)) {
            return Short.parseShort(value.toString());
        } else if ("int".equals(type)) {
            return Integer.parseInt(value.toString());
        } else if ("long".equals(type)) {
            return Long.parseLong(value.toString());
        } else if ("float".equals(type)) {
            return Float.parseFloat(value.toString());
        } else if ("double".equals(type)) {
            return Double.parseDouble(value.toString());
        } else if ("boolean".equals(type)) {
            return (new BooleanDatatype()).valueOf(value.toString());
        } else if ("char".equals(type)) {
            // No parsing here: the value must already be a Character, or the cast throws.
            return (Character) value;
        } else {
            // Other types need a constructor taking one String; an Integer field with value 42
            // becomes new Integer("42").
            Constructor<?> ctor = fieldType.getDeclaredConstructor(String.class);
            return ctor.newInstance(value.toString());
        }
    }
}
