package com.vivo.castmodule;

import com.vivo.castsdk.sdk.common.gson.Size;

/**
 * Frame sizes against the largest dimension that the sink's decoder takes (0 or less: no limit).
 */
public final class SizeCalculator {
    private SizeCalculator() {
    }

    public static boolean isResolutionUnlimited(int maxDimension) {
        return maxDimension <= 0;
    }

    public static boolean isValidWidth(int maxDimension) {
        return maxDimension > 0;
    }

    /** Scales the size down, keeping its aspect and even sides, so that no side passes the limit. */
    public static Size limitToSinkResolution(Size size, int maxDimension) {
        int longSide = Math.max(size.getWidth(), size.getHeight());
        if (isResolutionUnlimited(maxDimension) || longSide <= maxDimension) {
            return size;
        }
        float scale = maxDimension / (float) longSide;
        int width = Math.round(size.getWidth() * scale) & ~1;
        int height = Math.round(size.getHeight() * scale) & ~1;
        return new Size(width, height);
    }
}
