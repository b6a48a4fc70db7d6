package q1;

/** Stand-in for the image library's LRU memory cache (minified, not served): the stand-in loader caches nothing. */
public final class g_2 {
    public g_2(long maxSize) {
    }
}
