package com.vivo.castsdk.sdk.common.gson;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a plain HTTP reply body: a message and a result code (0 is success).
 */
public class Rely {
    @SerializedName("message")
    private String message;
    @SerializedName("code")
    private int code;

    public Rely(String message, int code) {
        this.message = message;
        this.code = code;
    }
}
