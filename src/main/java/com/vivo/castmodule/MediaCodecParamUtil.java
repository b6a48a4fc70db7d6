/*
 * Singleton that caches the upper size limits of the screen-capture encoder type. queryMaxSize
 * creates an encoder, reads the upper bounds of its supported widths and heights, and releases it.
 * queryHalfMaxSize writes half those bounds into the same fields, so whichever query ran last
 * decides what the getters return. getMinMaxDimension queries lazily when either field is still 0
 * or negative.
 */
package com.vivo.castmodule;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;

import com.vivo.easy.logger.EasyLog;

public class MediaCodecParamUtil {

    private int maxWidth;
    private int maxHeight;
    private int maxDimension;

    private static class InstanceHolder {
        private static final MediaCodecParamUtil INSTANCE = new MediaCodecParamUtil();
    }

    private MediaCodecParamUtil() {

    }

    public static MediaCodecParamUtil getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    /**
     * If every query has failed, both fields stay 0, so this returns 0 and queries again on each
     * call.
     */
    public int getMinMaxDimension() {
        if (maxWidth <= 0 || maxHeight <= 0) {
            queryMaxSize();
        }
        return Math.min(maxWidth, maxHeight);
    }

    /**
     * If an exception occurs before the fields are assigned, the previous values are kept and the
     * error is only logged.
     */
    public void queryMaxSize() {
        try {
            MediaCodec encoder = MediaCodec.createEncoderByType(ScreenCaptureManager.mimeType);
            MediaCodecInfo info = encoder.getCodecInfo();
            MediaCodecInfo.CodecCapabilities cap = info.getCapabilitiesForType(ScreenCaptureManager.mimeType);
            maxHeight = cap.getVideoCapabilities().getSupportedHeights().getUpper();
            maxWidth = cap.getVideoCapabilities().getSupportedWidths().getUpper();
            maxDimension = Math.max(maxWidth, maxHeight);
            EasyLog.info("MediaCodecParamUtil", "maxSupportedHeight = " + maxWidth + " maxSupportedWidth = " + maxHeight);
            encoder.release();
        } catch (Exception e) {
            EasyLog.error("MediaCodecParamUtil", "createEncoder error.", e);
        }
    }

    public void initialize() {
        queryMaxSize();
    }

    /**
     * Restores the full limits after queryHalfMaxSize has halved them.
     */
    public void refresh() {
        queryMaxSize();
    }

    public void queryHalfMaxSize() {
        try {
            MediaCodec encoder = MediaCodec.createEncoderByType(ScreenCaptureManager.mimeType);
            MediaCodecInfo info = encoder.getCodecInfo();
            MediaCodecInfo.CodecCapabilities cap = info.getCapabilitiesForType(ScreenCaptureManager.mimeType);
            // Integer division rounds down; for example, an upper bound of 1081 becomes 540.
            maxHeight = cap.getVideoCapabilities().getSupportedHeights().getUpper()/2;
            maxWidth = cap.getVideoCapabilities().getSupportedWidths().getUpper()/2;
            maxDimension = Math.max(maxWidth, maxHeight);
            EasyLog.info("MediaCodecParamUtil", "maxSupportedHeight = " + maxWidth + " maxSupportedWidth = " + maxHeight);
            encoder.release();
        } catch (Exception e) {
            EasyLog.error("MediaCodecParamUtil", "createEncoder error.", e);
        }
    }

}
