package com.wuwang.libyuv;

import java.nio.ByteBuffer;

/**
 * Stand-in for the libyuv JNI wrapper (a native library no registry serves): RGBA to I420 done in
 * Java (BT.601 studio range, 2x2 chroma averaging), into one buffer holding the Y, U and V planes
 * one after another.
 */
public class YuvUtils {
    /**
     * @param type     the native call's format code (only RGBA input is used)
     * @param rgba     the picture, rows of rgbaStride bytes
     * @param i420     out: Y (yStride x height), then U and V (uStride/vStride x height/2)
     */
    public static void RgbaToI420(int type, ByteBuffer rgba, int rgbaStride, ByteBuffer i420, int yStride,
                                  int uStride, int vStride, int width, int height) {
        int uBase = yStride * height;
        int vBase = uBase + uStride * (height / 2);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = y * rgbaStride + x * 4;
                int r = rgba.get(p) & 0xff;
                int g = rgba.get(p + 1) & 0xff;
                int b = rgba.get(p + 2) & 0xff;
                i420.put(y * yStride + x, (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16));
                if ((y & 1) == 0 && (x & 1) == 0 && y + 1 < height && x + 1 < width) {
                    int r4 = 0;
                    int g4 = 0;
                    int b4 = 0;
                    for (int q : new int[]{p, p + 4, p + rgbaStride, p + rgbaStride + 4}) {
                        r4 += rgba.get(q) & 0xff;
                        g4 += rgba.get(q + 1) & 0xff;
                        b4 += rgba.get(q + 2) & 0xff;
                    }
                    r4 >>= 2;
                    g4 >>= 2;
                    b4 >>= 2;
                    int c = (y / 2) * uStride + x / 2;
                    i420.put(uBase + c, (byte) (((-38 * r4 - 74 * g4 + 112 * b4 + 128) >> 8) + 128));
                    i420.put(vBase + (y / 2) * vStride + x / 2, (byte) (((112 * r4 - 94 * g4 - 18 * b4 + 128) >> 8) + 128));
                }
            }
        }
    }
}
