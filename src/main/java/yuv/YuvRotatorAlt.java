/*
 * Rotates and rearranges YUV 4:2:0 frames whose chroma lies in two separate quarter-size planes
 * after the luma plane. The buffers are arranged as in YuvRotator: rotations write into outBuffer
 * and rearrangements into tempBuffer, both static and shared.
 */
package yuv;

public class YuvRotatorAlt {

    /** 输出缓冲区 */
    private static byte[] outBuffer;
    /** 临时缓冲区 */
    private static byte[] tempBuffer;

    public static void allocateBuffers(int size) {
        outBuffer = new byte[size];
        tempBuffer = new byte[size];
    }

    /**
     * Luma and the first chroma plane are reversed separately, and the last loop reverses
     * everything from the second plane to the end of in.
     */
    public static byte[] rotate180(byte[] in, int width, int height) {
        byte[] out = outBuffer;
        int p = 0;
        int flip = width * height;
        for (int i = flip - 1; i >= 0; i--) {
            out[p++] = in[i];
        }
        for (int i = flip + flip / 4 - 1; i >= flip; i--) {
            out[p++] = in[i];
        }
        for (int i = in.length - 1; i >= flip + flip / 4; i--) {
            out[p++] = in[i];
        }
        return out;
    }

    public static byte[] rotate270(byte[] in, int width, int height) {
        byte[] out = outBuffer;
        int p = 0;
        // y
        for (int x = width - 1; x >= 0; x--) {
            int offset = x;
            for (int y = 0; y < height; y++) {
                out[p++] = in[offset];
                offset += width;
            }
        }
        // uv
        int fw = width * height;
        int ow = width;
        int oh = (width * height / 4) / width;
        int line = width / 2;
        // Example for a 4x4 frame, with the first plane at 16..19 and rows [16,17] and [18,19]:
        // x=0 writes in[17], in[19], then x=1 writes in[16], in[18]. This takes the right column
        // top to bottom, as the luma loop does; the second plane's bytes go fw/4 further on.
        for (int x = 0; x < line; x++) {
            for (int y = 0; y < oh; y++) {
                // u
                out[p + fw / 4] = in[fw + fw / 4 + line - x + y*ow - 1];
                out[p + fw / 4 + 1] = in[fw + fw / 4 + ow - x + y*ow -1];
                // v
                out[p++] = in[fw + line - x + y*ow - 1];
                out[p++] = in[fw + ow - x + y*ow - 1];
            }
        }

        return out;
    }

    public static byte[] rotate90(byte[] in, int width, int height) {
        byte[] out = outBuffer;
        int p = 0;
        // y
        for (int x = 0; x < width; x++) {
            int offset = width * height - width + x;
            for (int y = height - 1; y >= 0; y--) {
                out[p++] = in[offset];
                offset -= width;
            }
        }
        // uv
        int fh = width * height;
        int ow = width;
        int oh = (width * height / 4) / width;
        int line = width / 2;
        // Example for a 4x4 frame, with the first plane's rows [16,17] and [18,19]: x=0 writes
        // in[18], in[16], then x=1 writes in[19], in[17], taking the left column bottom to top.
        for (int x = 0; x < line; x++) {
            for (int y = oh-1; y >= 0; y--) {
                // u
                out[p + fh / 4] = in[fh + fh / 4 + y * ow + x + line];
                out[p + fh / 4 + 1] = in[fh + fh / 4 + y * ow +x];
                // v
                out[p++] = in[fh + y * ow + x + line];
                out[p++] = in[fh + y * ow +x];
            }
        }
        return out;
    }

    /**
     * Swaps the order of the two chroma planes.
     */
    public static byte[] rearrangeYuv420Planar(byte[] in, int width, int height) {
        byte[] out = tempBuffer;
        int size = width * height;
        System.arraycopy(in, 0, out, 0, size);
        System.arraycopy(in, size + size / 4, out, size, size / 4);
        System.arraycopy(in, size, out, size + size / 4, size / 4);
        return out;
    }

    /**
     * Interleaves the two planes, second-plane byte first: planes p0 p1 and q0 q1 become q0 p0 q1
     * p1.
     */
    public static byte[] rearrangeYuv420SemiPlanar(byte[] in, int width, int height) {
        byte[] out = tempBuffer;
        int size = width * height;
        System.arraycopy(in, 0, out, 0, size);
        for (int i = 0; i < size / 4; i++) {
            out[size + i * 2] = in[size + i + size / 4];
            out[size + i * 2 + 1] = in[size + i];
        }
        return out;
    }
}
