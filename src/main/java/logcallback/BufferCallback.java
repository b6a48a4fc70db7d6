package logcallback;

/**
 * Where a log buffer prints its console copy of each entry, by level: v, d, i, w, e, and a (assert).
 */
public interface BufferCallback {
    void v(String tag, String msg, Throwable throwable);

    void d(String tag, String msg, Throwable throwable);

    void i(String tag, String msg, Throwable throwable);

    void w(String tag, String msg, Throwable throwable);

    void e(String tag, String msg, Throwable throwable);

    void a(String tag, String msg, Throwable throwable);
}
