package com.bumptech.glide.load.engine.bitmap_recycle;

/** Stand-in for the image library's LRU bitmap pool (minified, not served): the stand-in loader pools no bitmaps. */
public final class d_2 {
    public d_2(long maxSize) {
    }
}
