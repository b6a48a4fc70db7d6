/*
 * Pairs each input layout a video encoder can take with the MediaCodec colour-format constant for
 * it.
 */
package com.vivo.upnpserver.rtmppusher.encoder.video;

import android.media.MediaCodecInfo;

/**
 * The input layouts of a video encoder, with MediaCodec's colour format numbers.
 */
public enum FormatVideoEncoder {

    YUV420FLEXIBLE(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible),
    YUV420PLANAR(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar),
    YUV420SEMIPLANAR(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar),
    SURFACE(MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);

    /**
     * The MediaCodecInfo.CodecCapabilities colour-format value for this layout.
     */
    private final int formatCodec;

    FormatVideoEncoder(int formatCodec) {
        this.formatCodec = formatCodec;
    }

    public int getFormatCodec() {
        return formatCodec;
    }
}
