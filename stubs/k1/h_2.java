package k1;

/**
 * Stand-in for the image library's builder (minified GlideBuilder, not served): keeps the memory
 * cache and bitmap pool that a module sets.
 */
public final class h_2 {
    private q1.g_2 memoryCache;
    private com.bumptech.glide.load.engine.bitmap_recycle.d_2 bitmapPool;

    public h_2 c(q1.g_2 memoryCache) {
        this.memoryCache = memoryCache;
        return this;
    }

    public h_2 b(com.bumptech.glide.load.engine.bitmap_recycle.d_2 bitmapPool) {
        this.bitmapPool = bitmapPool;
        return this;
    }
}
