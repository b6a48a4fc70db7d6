package com.bumptech.glide.load.engine.bitmap_recycle;

/** Stand-in for the image library's LRU bitmap pool (minified, not served): its size in bytes. */
public final class d_2 {
    private final long maxSize;

    public d_2(long maxSize) {
        this.maxSize = maxSize;
    }

    public long getMaxSize() {
        return maxSize;
    }
}
