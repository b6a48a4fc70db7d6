// Stand-in for com.airbnb.lottie.LottieCompositionFactory (Lottie library, not served): the named form of q_2.
package com.airbnb.lottie;

public class LottieCompositionFactory extends q_2 {
}
