/*
 * Plugs fastjson into Retrofit: every request body gets a JsonRequestBodyConverter, and every
 * response body gets a JsonResponseBodyConverter bound to the declared response type.
 */
package retrofit.fastjson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * A {@linkplain Converter.Factory converter} which uses FastJson JSON.
 */
public class FastJsonConverterFactory extends Converter.Factory {
    public static FastJsonConverterFactory create() {
        return new FastJsonConverterFactory();
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations,
                                                          Retrofit retrofit) {

        // The type and annotations are ignored, so this factory claims every request body, even
        // ones a factory added later could handle.
        return new JsonRequestBodyConverter<>();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                            Annotation[] annotations,
                                                            Retrofit retrofit) {
        // Only the type is kept; the annotations are not used.
        return new JsonResponseBodyConverter<>(type);
    }
}
