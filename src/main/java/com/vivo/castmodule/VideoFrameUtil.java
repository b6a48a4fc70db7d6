/*
 * Classifies Annex B video frames by NAL unit type and lets callers ask the screen capture for a
 * new key frame. Both classifiers return 0 for ordinary data, 1 for parameter sets, 2 for
 * key-frame types and 3 for null or too-short input. isKeyFrame treats any non-zero result as key.
 */
package com.vivo.castmodule;

import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.easy.logger.EasyLog;

public abstract class VideoFrameUtil {
    private static boolean keyFrameRequested = false;

    public static int getH265FrameType(byte[] array, boolean printOut) {
        if (array == null || array.length < 5) {
            return 3;
        }
        // Only a four-byte 00 00 00 01 start code is recognised; a three-byte start code falls
        // through to the final return 0.
        if ((array[0] != 0 || array[1] != 0 || array[2] != 0 || array[3] != 1) ? false : true) {
            // HEVC keeps the six-bit NAL type in bits 1-6 of the first header byte. For example,
            // header 0x26 gives (0x26 & 126) >> 1 = 19, an IDR slice, so 2 is returned.
            int type = (array[4] & 126) >> 1;
            if (type != 1 && printOut) {
                EasyLog.debug("VideoUtil", "getH265FrameType type = " + type);
            }
            if (!(type == 39 || type == 19)) {
                if (type != 20) {
                    switch (type) {
                        case 32:
                        case 33:
                        case 34:
                            return 1;
                        default:
                            return 0;
                    }
                }
            }
            return 2;
        }
        return 0;
    }

    public static int getH264FrameType(byte[] array, boolean printOut) {
        if (array == null || array.length < 5) {
            return 3;
        }
        if ((array[0] != 0 || array[1] != 0 || array[2] != 0 || array[3] != 1) ? false : true) {
            // H.264 keeps the type in the low five bits: header 0x65 & 31 = 5 (IDR) returns 2,
            // while 0x67 & 31 = 7 (SPS) returns 1.
            int type = array[4] & 31;
            if (type != 1 && printOut) {
                EasyLog.debug("VideoUtil", "getH264FrameType type = " + type);
            }
            if (type != 5) {
                if (type == 7 || type == 8) {
                    return 1;
                }
                return 0;
            }
            return 2;
        }
        return 0;
    }

    public static boolean isKeyFrame(byte[] frame, String mime, boolean printOut) {
        int mReusltType = 0;
        if ("video/hevc".equals(mime)) {
            mReusltType = getH265FrameType(frame, printOut);
        } else if ("video/avc".equals(mime)) {
            mReusltType = getH264FrameType(frame, printOut);
        }
        // An unrecognised mime leaves the result at 0, so such a frame is never key, while null or
        // short frames yield 3 and count as key.
        boolean isKey = mReusltType != 0;
        if (isKey && printOut) {
            EasyLog.debug("VideoUtil", "isKeyFrame = " + isKey);
        }
        return isKey;
    }

    public static synchronized void setKeyFrameRequested(boolean requested) {
        synchronized (VideoFrameUtil.class) {
            keyFrameRequested = requested;
        }
    }

    public static void requestKeyFrame() {
        setKeyFrameRequested(true);
        ThreadPoolUtils.postOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ScreenCaptureManager.getInstance().pauseScreen();
                } catch (Exception e) {
                    EasyLog.error("VideoUtil", "requireKeyFrame error", e);
                }
            }
        });
    }
}
