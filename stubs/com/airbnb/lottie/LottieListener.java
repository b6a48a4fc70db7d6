// Stand-in for com.airbnb.lottie.LottieListener (Lottie library, not served).
package com.airbnb.lottie;

public interface LottieListener<T> {
    void onResult(T result);
}
