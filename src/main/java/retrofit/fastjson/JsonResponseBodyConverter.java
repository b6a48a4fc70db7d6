/*
 * Reads a whole response body as a string. It returns that string unchanged when the target type
 * is String, and otherwise parses it with fastjson into the target type.
 */
package retrofit.fastjson;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class JsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Type type;

    public JsonResponseBodyConverter(Type type) {
        this.type = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        Type defaultType = new TypeReference<String>() {
        }.getType();

        String s = value.string();
        try {
            // The TypeReference<String> type is the String class, so a declared String response is
            // returned without JSON parsing.
            if (defaultType == type) {
                return (T) s;
            }

            return JSON.parseObject(s, type, new Feature[0]);
        } finally {
            // The close step is in finally, so the body is released even when parsing throws.
            value.close();
        }
    }

}
