/*
 * Finds a decoder that supports low-latency decoding for a given format.
 */
package com.vivo.castmodule;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import com.vivo.easy.logger.EasyLog;

public abstract class MediaCodecUtils {
    /**
     * Edits the caller's format in place. When a decoder is found, the feature requirement is
     * removed and KEY_LOW_LATENCY is set to 1 for configuration. When none is found, null is
     * returned with the feature still set on the format.
     */
    public static String findLowLatencyDecoder(MediaFormat format) {
        if (format == null) {
            EasyLog.error("MediaCodecUtils", "format is null");
            return null;
        }

        format.setFeatureEnabled(MediaCodecInfo.CodecCapabilities.FEATURE_LowLatency, true);
        final MediaCodecList list = new MediaCodecList(MediaCodecList.ALL_CODECS);
        final String name = list.findDecoderForFormat(format);
        if (name == null) {
            EasyLog.error("MediaCodecUtils", "no low latency decoder for ", format);
            return null;
        }
        format.removeFeature(MediaCodecInfo.CodecCapabilities.FEATURE_LowLatency);
        format.setInteger(MediaFormat.KEY_LOW_LATENCY, 1);
        return name;
    }
}
