package com.vivo.car.annotations;

/**
 * Stand-in for the vendor car SDK's annotation values (not served by any registry): the lowest
 * Android SDK level a vendor call needs. ANDROID_NULL means no minimum.
 */
public enum AndroidVersion {
    ANDROID_NULL(0),
    ANDROID_9(28),
    ANDROID_10(29);

    private final int sdkInt;

    AndroidVersion(int sdkInt) {
        this.sdkInt = sdkInt;
    }

    public int getSdkInt() {
        return sdkInt;
    }
}
