/*
 * Integer codes for codec lifecycle steps: no codec 0, then create, configure, input surface,
 * start, stop, release, and encoding 7.
 */
package com.vivo.castsdk.source.encode;

public @interface MediaCodecState {

    int MEDIA_CODEC_NULL = 0;
    int CREATE_ENCODER_BY_TYPE = 1;
    int CONFIGURE = 2;
    int CREATE_INPUT_SURFACE = 3;
    int START = 4;
    int STOP = 5;
    int RELEASE = 6;
    int ENCODING = 7;

}
