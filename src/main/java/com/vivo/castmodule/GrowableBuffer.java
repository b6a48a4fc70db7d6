package com.vivo.castmodule;

import java.io.ByteArrayOutputStream;

/** The in-memory tar stream of a file transfer, read out chunk by chunk and then reset. */
public class GrowableBuffer extends ByteArrayOutputStream {
    public GrowableBuffer(int size) {
        super(size);
    }

    /** The backing array; its first size() bytes are the data. */
    public byte[] getBuffer() {
        return buf;
    }
}
