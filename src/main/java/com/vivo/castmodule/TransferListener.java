/*
 * Transfer callbacks in which only onStart and onStop must be implemented; the end, per-entry,
 * progress, pipe-channel and raw-data events default to no-ops, so implementers override just the
 * ones they need.
 */
package com.vivo.castmodule;

import java.nio.channels.Pipe;

public interface TransferListener {
    void onStart();

    void onStop();

    default void onEnd() {
    }

    default void onEntryFinish(int currentIndex, int totalCount) {
    }

    default void onProgress(long current, long total) {
    }

    default void onSourceChannel(Pipe.SourceChannel sourceChannel) {
    }

    default void onData(byte[] data) {
    }
}
