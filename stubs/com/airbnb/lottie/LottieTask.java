// Stand-in for com.airbnb.lottie.LottieTask (Lottie library, not served): the result of loading a composition;
// d() adds a listener, called at once when the load succeeded.
package com.airbnb.lottie;

public class LottieTask<T> {
    private final T result;

    LottieTask(T result) {
        this.result = result;
    }

    /** addListener */
    public LottieTask<T> d(LottieListener<T> listener) {
        if (result != null) {
            listener.onResult(result);
        }
        return this;
    }
}
