/*
 * Queries the platform encoder for ScreenCaptureManager.MIME_TYPE and caches its largest supported
 * frame dimensions in a lazily created singleton. init stores the full limits and
 * updateSupportMaxSize stores half of them; whichever runs last wins, and until one of them
 * succeeds the getters return 0. Errors are logged and not rethrown.
 */
package com.vivo.castsdk.common;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;

import com.vivo.castsdk.source.encode.ScreenCaptureManager;
import com.vivo.easy.logger.EasyLog;

/**
 * 硬编码最大分辨率适配工具类
 */
public class MediaCodecParamUtil {
    private static final String TAG = "MediaCodecParamUtil";
    /**
     * The larger of the two cached dimensions.
     */
    private int mSupportMaxSize = 0;
    private int mSupportMaxSmWidth = 0;
    private int mSupportMaxSmHeight = 0;

    private MediaCodecParamUtil() {
    }

    public static MediaCodecParamUtil getInstance() {
        return MediaCodecParamUtilHolder.INSTANCE;
    }

    public int getSupportMaxSize() {
        return mSupportMaxSize;
    }

    public int getSupportMaxSmtHeight() {
        return mSupportMaxSmHeight;
    }

    public int getSupportMaxSmtWith() {
        return mSupportMaxSmWidth;
    }

    public void init() {
        try {
            MediaCodec encoder = MediaCodec.createEncoderByType(ScreenCaptureManager.MIME_TYPE);
            MediaCodecInfo.CodecCapabilities caps = encoder.getCodecInfo().getCapabilitiesForType(ScreenCaptureManager.MIME_TYPE);
            // The upper bound of supported heights goes into the width field and that of widths
            // into the height field. For example, widths up to 4096 and heights up to 2304 give
            // width 2304, height 4096 and size 4096.
            mSupportMaxSmWidth = caps.getVideoCapabilities().getSupportedHeights().getUpper();
            mSupportMaxSmHeight = caps.getVideoCapabilities().getSupportedWidths().getUpper();
            mSupportMaxSize = Math.max(mSupportMaxSmHeight, mSupportMaxSmWidth);
            EasyLog.h(TAG, "maxSupportedHeight = " + mSupportMaxSmHeight + " " + "maxSupportedWidth = " + mSupportMaxSmWidth);
            // The encoder is created only to read its capabilities and is released as soon as they
            // are stored.
            encoder.release();
        } catch (Exception e) {
            EasyLog.e(TAG, "createEncoder error.", e);
        }
    }


    public void updateSupportMaxSize() {
        try {
            MediaCodec encoder = MediaCodec.createEncoderByType(ScreenCaptureManager.MIME_TYPE);
            MediaCodecInfo.CodecCapabilities caps = encoder.getCodecInfo().getCapabilitiesForType(ScreenCaptureManager.MIME_TYPE);
            // Same query, halved by integer division; for example, 4096 becomes 2048 and 2305
            // becomes 1152.
            mSupportMaxSmWidth = caps.getVideoCapabilities().getSupportedHeights().getUpper() / 2;
            mSupportMaxSmHeight = caps.getVideoCapabilities().getSupportedWidths().getUpper() / 2;
            mSupportMaxSize = Math.max(mSupportMaxSmHeight, mSupportMaxSmWidth);
            EasyLog.h(TAG, "maxSupportedHeight = " + mSupportMaxSmHeight + " " + "maxSupportedWidth = " + mSupportMaxSmWidth);
            encoder.release();
        } catch (Exception e) {
            EasyLog.e(TAG, "createEncoder error.", e);
        }
    }

    /**
     * The holder defers construction until getInstance is first called, and class initialization
     * guarantees a single instance.
     */
    private static final class MediaCodecParamUtilHolder {
        private static final MediaCodecParamUtil INSTANCE = new MediaCodecParamUtil();
    }
}
