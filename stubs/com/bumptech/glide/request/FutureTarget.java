// Stand-in for com.bumptech.glide.request.FutureTarget (Glide image library, not served on Maven Central): a
// pending load's result; onDestroy releases it.
package com.bumptech.glide.request;

import java.util.concurrent.Future;

public interface FutureTarget<R> extends Future<R> {
    void onDestroy();
}
