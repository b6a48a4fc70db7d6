/*
 * Turns a request value into an OkHttp body. A String is sent unchanged as UTF-8 text/plain. Any
 * other value is serialized by fastjson into JSON bytes sent as application/json.
 */
package retrofit.fastjson;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

public class JsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
    private static final MediaType TEXT_MEDIA_TYPE = MediaType.get("text/plain; charset=UTF-8");
    private static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=UTF-8");


    public JsonRequestBodyConverter() {
    }

    @Override
    public RequestBody convert(T value) {
        if (value instanceof String)
            return RequestBody.create(TEXT_MEDIA_TYPE, (String) value);

        // An empty feature array leaves fastjson's default serialization settings in place.
        return RequestBody.create(JSON_MEDIA_TYPE, JSON.toJSONBytes(value, new SerializerFeature[0]));

    }

}
