package com.vivo.car.annotations;

/**
 * Stand-in for the vendor car SDK's annotation values (not served by any registry): the lowest
 * vendor cast API level a call needs. API_NULL means no minimum.
 */
public enum ApiVersion {
    API_NULL(0),
    API_1(1);

    private final int apiVersion;

    ApiVersion(int apiVersion) {
        this.apiVersion = apiVersion;
    }

    public int getApiVersion() {
        return apiVersion;
    }
}
