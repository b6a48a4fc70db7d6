package com.vivo.xuanyuan.util;

import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.util.Map;

/** Stand-in for the object-storage SDK's request helpers: maps to HTTP headers and form parameters. */
public final class RequestUtils {
    private RequestUtils() {
    }

    public static Header[] toHeaders(Map<String, String> headers) {
        if (headers == null) {
            return new Header[0];
        }
        Header[] out = new Header[headers.size()];
        int i = 0;
        for (Map.Entry<String, String> e : headers.entrySet()) {
            out[i++] = new BasicHeader(e.getKey(), e.getValue());
        }
        return out;
    }

    public static RequestParams toRequestParams(Map<String, String> params) {
        return params == null ? new RequestParams() : new RequestParams(params);
    }
}
