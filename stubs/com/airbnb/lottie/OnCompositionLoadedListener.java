// Stand-in for com.airbnb.lottie.OnCompositionLoadedListener (Lottie library, not served).
package com.airbnb.lottie;

public interface OnCompositionLoadedListener {
    void onCompositionLoaded(LottieComposition composition);
}
