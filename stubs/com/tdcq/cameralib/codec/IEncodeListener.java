// Stand-in for com.tdcq.cameralib.codec.IEncodeListener (a private camera library, not served): who
// takes the encoder's H.264 output.
package com.tdcq.cameralib.codec;

public interface IEncodeListener {
    void onEncodeData(byte[] data, int size, int timeStamp);
}
