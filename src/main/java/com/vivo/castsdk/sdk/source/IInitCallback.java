package com.vivo.castsdk.sdk.source;

/**
 * Told once when CastSource.init has bound the mirror service.
 */
public interface IInitCallback {
    void onInitDone();
}
