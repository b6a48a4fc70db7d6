package com.vivo.upgradelibrary.common.request;

import java.util.Map;

/** Stand-in for the vendor upgrade SDK's update-info request (not served): asks the update server with the params. */
public interface UpdateInfoRequester<T> {
    T request(Map<String, String> params);
}
