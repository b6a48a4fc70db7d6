/*
 * Turns any object into a Map<String, String> by serializing it with one shared Gson and parsing
 * it back. Null input, or JSON that cannot be read as a flat string map, yields null.
 */
package app.report;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class JsonUtils {

    /**
     * 共享的GSON对象
     */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();


    /**
     * 对象转换成String Map
     */
    public static Map<String, String> toStringMap(Object obj) {
        if (obj == null) {
            return null;
        }
        // The shared Gson has HTML escaping disabled, so characters such as < and = stay literal
        // in the values.
        String jsonStr = GSON.toJson(obj);
        Type type = new TypeToken<Map<String, String>>() {
        }.getType();
        try {
            return GSON.fromJson(jsonStr, type);
        } catch (Exception e) {
            return null;
        }
    }
}
