package k1;

/**
 * Stand-in for the image library's builder (minified GlideBuilder, not served): a module sets its memory
 * cache and bitmap pool here; the stand-in loader (k1.g_2) uses neither.
 */
public final class h_2 {
    public h_2 c(q1.g_2 memoryCache) {
        return this;
    }

    public h_2 b(com.bumptech.glide.load.engine.bitmap_recycle.d_2 bitmapPool) {
        return this;
    }
}
