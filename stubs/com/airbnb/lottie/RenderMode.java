// Stand-in for com.airbnb.lottie.RenderMode (Lottie library, not served).
package com.airbnb.lottie;

public enum RenderMode {
    HARDWARE
}
