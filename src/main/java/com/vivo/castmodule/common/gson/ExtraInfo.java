package com.vivo.castmodule.common.gson;

import com.google.gson.annotations.SerializedName;

/**
 * The extra-info JSON of a received payload: the id of the service it is meant for. Cast
 * managers drop payloads of other services.
 */
public class ExtraInfo {

    @SerializedName("service_id")
    private String serviceId;

    public String getServiceId() {
        return serviceId;
    }
}
