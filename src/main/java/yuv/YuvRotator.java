/*
 * Rotates and rearranges YUV 4:2:0 frames in which a width*height luma plane is followed by
 * interleaved chroma byte pairs. Rotations write into outBuffer and rearrangements into
 * tempBuffer, so the result of one kind can be passed to the other without being overwritten. Both
 * buffers are shared by every caller and must already be allocated.
 */
package yuv;

public class YuvRotator {

    /** 输出缓冲区 */
    private static byte[] outBuffer;
    /** 临时缓冲区 */
    private static byte[] tempBuffer;

    public static void allocateBuffers(int size) {
        outBuffer = new byte[size];
        tempBuffer = new byte[size];
    }

    /**
     * Example for width 4 and height 2: the luma bytes 0 to 7 are copied in reverse, then chroma
     * index i runs 11 and 9, giving in[10], in[11], in[8], in[9], so each pair keeps its byte
     * order.
     */
    public static byte[] rotate180(byte[] in, int width, int height) {
        byte[] out = outBuffer;
        int p = 0;
        int flip = width * height;
        for (int i = flip - 1; i >= 0; i--) {
            out[p++] = in[i];
        }
        for (int i = flip * 3 / 2 - 1; i >= flip; i -= 2) {
            out[p++] = in[i - 1];
            out[p++] = in[i];
        }
        return out;
    }

    /**
     * Source columns are read from right to left, each from top to bottom, and become the rows of
     * a frame that is height wide and width tall.
     */
    public static byte[] rotate270(byte[] in, int width, int height) {
        byte[] out = outBuffer;
        int p = 0;
        for (int x = width - 1; x >= 0; x--) {
            int offset = x;
            for (int y = 0; y < height; y++) {
                out[p++] = in[offset];
                offset += width;
            }
        }

        int base = width * height;
        int uv_len = height / 2;

        // Chroma uses the same column order, one byte pair at a time, over height/2 chroma rows.
        for (int x = width - 1; x >= 0; x -= 2) {
            int offset = base + x;
            for (int y = height; y < uv_len + height; y++) {
                out[p++] = in[offset - 1];
                out[p++] = in[offset];
                offset += width;
            }
        }
        return out;
    }

    public static byte[] rotate90(byte[] in, int width, int height) {
        byte[] out = outBuffer;
        int p = 0;
        for (int x = 0; x < width; x++) {
            int offset = width * height - width + x;
            for (int y = height - 1; y >= 0; y--) {
                out[p++] = in[offset];
                offset -= width;
            }
        }
        int base = width * height;
        // the uv plane is filled from its end backwards
        int uvIndex = base * 3 / 2 - 1;

        // For an even width x reaches 1, and offset-1 then reads the pair's first byte at column
        // 0.
        for (int x = width-1; x > 0; x -= 2) {
            int offset = base + x;
            for (int y = 0; y < height / 2; y++) {
                out[uvIndex--] = in[offset];
                out[uvIndex--] = in[offset - 1];
                offset += width;
            }
        }
        return out;
    }

    /**
     * Splits the interleaved chroma into two planes, odd bytes first: a0 b0 a1 b1 becomes b0 b1 a0
     * a1.
     */
    public static byte[] rearrangeYuv420Planar(byte[] in, int width, int height) {
        byte[] out = tempBuffer;
        int size = width * height;
        System.arraycopy(in, 0, out, 0, size);
        for (int i = 0; i < size / 4; i++) {
            out[size + i] = in[size + i * 2 + 1];
            out[size + i + size / 4] = in[size + i * 2];
        }
        return out;
    }

    /**
     * Swaps the two bytes inside each chroma pair, leaving luma untouched.
     */
    public static byte[] rearrangeYuv420SemiPlanar(byte[] in, int width, int height) {
        byte[] out = tempBuffer;
        int size = width * height;
        System.arraycopy(in, 0, out, 0, size);
        for (int i = 0; i < size / 4; i++) {
            out[size + i * 2] = in[size + i * 2 + 1];
            out[size + i * 2 + 1] = in[size + i * 2];
        }
        return out;
    }
}
