package q1;

/** Stand-in for the image library's LRU memory cache (minified, not served): its size in bytes. */
public final class g_2 {
    private final long maxSize;

    public g_2(long maxSize) {
        this.maxSize = maxSize;
    }

    public long getMaxSize() {
        return maxSize;
    }
}
