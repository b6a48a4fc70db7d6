package com.vivo.castsdk.sdk.source;

/**
 * The source app's drag callback, registered with the mirror service through CastSource.
 */
public interface IDragCallback {
}
