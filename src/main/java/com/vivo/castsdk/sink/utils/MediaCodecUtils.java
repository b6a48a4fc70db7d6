/*
 * Picks a decoder that supports low-latency decoding for a format on API 30 and above, then
 * switches the format to request low latency.
 */
package com.vivo.castsdk.sink.utils;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.vivo.easy.logger.EasyLog;

public class MediaCodecUtils {
    private static final String TAG = "MediaCodecUtils";

    @RequiresApi(api = Build.VERSION_CODES.R)
    public static String getDecoderName(MediaFormat format) {
        if (format == null) {
            EasyLog.d(TAG, "format is null");
            return null;
        }

        // Marking the feature as required makes findDecoderForFormat match only decoders that
        // support it. If none is found, the flag stays set on the caller's format.
        format.setFeatureEnabled(MediaCodecInfo.CodecCapabilities.FEATURE_LowLatency, true);
        //查找此MediaFormat所满足的所有编码器中解码时延就低的
        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
        String MediaCodecName = mediaCodecList.findDecoderForFormat(format);
        if (MediaCodecName == null) {
            EasyLog.f(TAG, "no low latency decoder for ", format);
            return null;
        }

        // On success the requirement is dropped and KEY_LOW_LATENCY is set instead, so the mutated
        // format asks the chosen decoder for low-latency mode.
        format.removeFeature(MediaCodecInfo.CodecCapabilities.FEATURE_LowLatency);
        format.setInteger(MediaFormat.KEY_LOW_LATENCY, 1);
        return MediaCodecName;
    }
}
