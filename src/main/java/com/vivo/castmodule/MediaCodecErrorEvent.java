/*
 * Empty abstract event type; ServiceEventHandler reports any instance it receives to its callback
 * as a codec error.
 */
package com.vivo.castmodule;

public abstract class MediaCodecErrorEvent {
}
