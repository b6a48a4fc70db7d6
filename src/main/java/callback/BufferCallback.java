package callback;

/** The log buffer's console printer under the name that VLogPrinter implements; see logcallback.BufferCallback. */
public interface BufferCallback extends logcallback.BufferCallback {
}
