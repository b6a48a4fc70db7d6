/*
 * Result and progress hooks for network transfers; every method defaults to doing nothing, so
 * implementers override only the events they need, as the upload callback does.
 */
package com.vivo.castsdk.sink.network;

import java.nio.channels.Pipe;

public interface OnHttpServiceCallBack {

    default void onSuccess() {

    }

    default void onFailed() {

    }

    default void onEnd() {

    }

    default void onTransport(byte[] bytes) {

    }

    default void onProgress(long offset, long total) {

    }

    default void onSourceChannel(Pipe.SourceChannel sourceChannel) {

    }
}
