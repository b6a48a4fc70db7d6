// Stand-in for com.airbnb.lottie.LottieCompositionFactory under its minified name (Lottie library, not served).
package com.airbnb.lottie;

import android.content.Context;

public class q_2 {
    /** fromAsset */
    public static LottieTask<LottieComposition> j(Context context, String fileName) {
        return new LottieTask<>(LottieComposition.fromAsset(context, fileName));
    }
}
