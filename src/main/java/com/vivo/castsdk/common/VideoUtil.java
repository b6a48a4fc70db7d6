/*
 * Classifies encoded H.264 and H.265 frames by reading the NAL header that follows a four-byte
 * Annex B start code, and tracks whether a key frame has been requested from the screen encoder.
 * isHeadFrame and isKeyFrame pick the parser from the MediaFormat MIME type. requireKeyFrame
 * raises a shared static flag and then asks ScreenCaptureManager for a key frame on a background
 * thread.
 */
package com.vivo.castsdk.common;

import android.media.MediaFormat;

import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.castsdk.source.encode.ScreenCaptureManager;
import com.vivo.easy.logger.EasyLog;

public class VideoUtil {
    private static final String TAG = "VideoUtil";
    /**
     * Shared across threads, and read and written only through the synchronized static accessors
     * below.
     */
    private static boolean requestingKeyFrame = false;

    public static int getH264FrameType(byte[] buffer, boolean dump) {
        if (buffer == null || buffer.length < 5) {
            return FrameType.OTHER;
        }
        int frameType = FrameType.NORMAL;
        // Only a four-byte start code is recognized, so a buffer beginning 00 00 01 stays NORMAL.
        if (buffer[0] == 0 && buffer[1] == 0 && buffer[2] == 0 && buffer[3] == 1) {
            // The NAL unit type is the low five bits of the header byte. For example, 0x65 & 0x1F
            // = 5 gives IKEY, and 0x67 gives 7, which is HEAD.
            int nalType = buffer[4] & 0x1F;
            if (nalType != 0x01 && dump) EasyLog.a(TAG, "getH264FrameType type = " + nalType);
            if (nalType == 0x05) {
                frameType = FrameType.IKEY;
            } else if (nalType == 0x07 || nalType == 0x08) {
                // header data: "sequence parameter set" (7) and "picture parameter set" (8)
                frameType = FrameType.HEAD;
            }
        }
        return frameType;
    }

    public static int getH265FrameType(byte[] buffer, boolean dump) {
        if (buffer == null || buffer.length < 5) {
            return FrameType.OTHER;
        }
        int frameType = FrameType.NORMAL;
        if (buffer[0] == 0 && buffer[1] == 0 && buffer[2] == 0 && buffer[3] == 1) {
            // H.265 keeps the type in bits 1 to 6 of the first header byte. For example, 0x26
            // gives 19, which is IKEY, and 0x40 gives 32, which is HEAD.
            int nalType = (buffer[4] & 0x7E) >> 1;
            if (nalType != 1 && dump) EasyLog.a(TAG, "getH265FrameType type = " + nalType);
            switch (nalType) {
                case 19: // IDR_W_RADL
                case 20: // IDR_N_LP
                case 39: // PREFIX_SEI_NUT
                    frameType = FrameType.IKEY;
                    break;
                case 32: // VPS_NUT
                case 33: // SPS_NUT
                case 34: // PPS_NUT
                    frameType = FrameType.HEAD;
                    break;
            }
        }
        return frameType;
    }

    public static boolean isHeadFrame(byte[] frame, String mimeType, boolean debug) {
        int type = FrameType.NORMAL;
        if (MediaFormat.MIMETYPE_VIDEO_HEVC.equals(mimeType)) {
            type = VideoUtil.getH265FrameType(frame, debug);
        } else if (MediaFormat.MIMETYPE_VIDEO_AVC.equals(mimeType)) {
            type = VideoUtil.getH264FrameType(frame, debug);
        }
        return type == FrameType.HEAD;
    }

    public static boolean isKeyFrame(byte[] frame, String mimeType, boolean debug) {
        int type = FrameType.NORMAL;
        if (MediaFormat.MIMETYPE_VIDEO_HEVC.equals(mimeType)) {
            type = VideoUtil.getH265FrameType(frame, debug);
        } else if (MediaFormat.MIMETYPE_VIDEO_AVC.equals(mimeType)) {
            type = VideoUtil.getH264FrameType(frame, debug);
        }
        // Any type other than NORMAL counts, so header frames and OTHER (a null buffer or one
        // under five bytes) also return true. An unrecognized MIME type leaves NORMAL and returns
        // false.
        boolean result = type != FrameType.NORMAL;
        if (result && debug) EasyLog.a(TAG, "isKeyFrame = true");
        return result;
    }

    public synchronized static boolean isRequestingKeyFrame() {
        return requestingKeyFrame;
    }

    public static void requireKeyFrame() {
        // The flag is raised before posting, so readers see it at once. Nothing in this class
        // clears it except an explicit setRequestingKeyFrame(false).
        setRequestingKeyFrame(true);
        ThreadPoolUtils.postOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                // A failure in the capture manager is logged on the background thread and never
                // reaches the caller.
                try {
                    ScreenCaptureManager.getInstance().requestKeyFrame();
                } catch (Exception e) {
                    EasyLog.e(TAG, "requireKeyFrame error", e);
                }
            }
        });
    }

    public synchronized static void setRequestingKeyFrame(boolean value) {
        requestingKeyFrame = value;
    }

    /**
     * Integer codes returned by the two frame parsers and compared by isHeadFrame and isKeyFrame.
     */
    private static class FrameType {

        public static final int NORMAL = 0;
        public static final int HEAD = 1;
        public static final int IKEY = 2;
        public static final int OTHER = 3;
    }
}
