package com.vivo.castmodule;

import java.io.Closeable;
import java.io.IOException;

/** Closing the streams of a file transfer without letting a failed close end the transfer. */
public final class PipeUtils {
    private PipeUtils() {
    }

    public static void close(Closeable closeable) {
        closeQuietly(closeable);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // nothing to do: the stream is gone either way
        }
    }
}
