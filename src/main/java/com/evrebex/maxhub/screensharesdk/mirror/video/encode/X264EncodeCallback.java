/*
 * Listener handed to the native x264 wrapper, holding a reference back to the X264VideoEncoder
 * that created it.
 */
package com.evrebex.maxhub.screensharesdk.mirror.video.encode;

import com.jokchen.x264.encoder.EncodeListener;

public final class X264EncodeCallback implements EncodeListener {
    public final X264VideoEncoder encoder;

    public X264EncodeCallback(X264VideoEncoder x264VideoEncoder) {

        this.encoder = x264VideoEncoder;
    }
}
