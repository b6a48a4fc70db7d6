/*
 * Routes YUV 4:2:0 frame operations to one of two rotator classes: the plain methods go to
 * YuvRotator, and the Alt methods go to YuvRotatorAlt. allocateBuffers must run first, because
 * both classes write into static buffers that it creates. Each result is one of those shared
 * buffers, so the next call of the same kind overwrites it.
 */
package yuv;

import com.vivo.upnpserver.rtmppusher.encoder.video.FormatVideoEncoder;

public class YuvDispatcher {

    /**
     * Any format other than the two 4:2:0 layouts returns null.
     */
    public static byte[] rearrangeYuv(byte[] src, int width, int height, FormatVideoEncoder formatEncoder) {
        switch (formatEncoder) {
            case YUV420PLANAR:
                return YuvRotator.rearrangeYuv420Planar(src, width, height);
            case YUV420SEMIPLANAR:
                return YuvRotator.rearrangeYuv420SemiPlanar(src, width, height);
            default:
                return null;
        }
    }

    public static byte[] rearrangeYuvAlt(byte[] src, int width, int height, FormatVideoEncoder formatEncoder) {
        switch (formatEncoder) {
            case YUV420PLANAR:
                return YuvRotatorAlt.rearrangeYuv420Planar(src, width, height);
            case YUV420SEMIPLANAR:
                return YuvRotatorAlt.rearrangeYuv420SemiPlanar(src, width, height);
            default:
                return null;
        }
    }

    /**
     * Size should be at least width*height*3/2 bytes of the largest frame, since every operation
     * writes a full frame.
     */
    public static void allocateBuffers(int size) {
        YuvRotator.allocateBuffers(size);
        YuvRotatorAlt.allocateBuffers(size);
    }

    /**
     * Width and height describe the input frame. An angle of 0 returns src itself, and angles
     * other than 0, 90, 180 and 270 return null.
     */
    public static byte[] rotateYuv(byte[] src, int width, int height, int rotateDegree) {
        byte[] processedSrc = null;
        // 根据旋转角度，做出旋转参数调整
        switch (rotateDegree) {
            case 0:
                processedSrc = src;
                break;
            case 90:
                processedSrc = YuvRotator.rotate90(src, width, height);
                break;
            case 180:
                processedSrc = YuvRotator.rotate180(src, width, height);
                break;
            case 270:
                processedSrc = YuvRotator.rotate270(src, width, height);
                break;
        }
        return processedSrc;
    }

    public static byte[] rotateYuvAlt(byte[] src, int width, int height, int rotateDegree) {
        byte[] processedSrc = null;
        // 根据旋转角度，做出旋转参数调整
        switch (rotateDegree) {
            case 0:
                processedSrc = src;
                break;
            case 90:
                processedSrc = YuvRotatorAlt.rotate90(src, width, height);
                break;
            case 180:
                processedSrc = YuvRotatorAlt.rotate180(src, width, height);
                break;
            case 270:
                processedSrc = YuvRotatorAlt.rotate270(src, width, height);
                break;
        }
        return processedSrc;
    }
}
