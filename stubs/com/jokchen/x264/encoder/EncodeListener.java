package com.jokchen.x264.encoder;

/**
 * Stand-in for the x264 JNI library's listener type (a native library no registry serves): the
 * object JniX264 is made with, that the native encoder would report its frames to.
 */
public interface EncodeListener {
}
