package com.evrebex.maxhub.screensharesdk.common.codec;

/**
 * An encoder frame size. Hardware encoders want both sides in whole 16-pixel blocks, so the
 * requested size is rounded down to them (at least one block).
 */
public class Resolution {
    private static final int ALIGN = 16;

    private final int width;
    private final int height;

    public Resolution(int width, int height) {
        this.width = align(width);
        this.height = align(height);
    }

    private static int align(int size) {
        return Math.max(ALIGN, size / ALIGN * ALIGN);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
