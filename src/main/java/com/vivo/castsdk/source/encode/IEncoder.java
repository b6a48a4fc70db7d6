/*
 * Contract for an encoder that is configured with named integer parameters, fed raw bytes with a
 * size, and started with a listener for encoded frames.
 */
package com.vivo.castsdk.source.encode;

import java.io.IOException;
import java.util.Map;

public interface IEncoder {

    void init(Map<String, Integer> param);

    void putData(byte[] data, int size);

    void start(OnFrameListener OnFrameListener) throws IOException;

    void stop();

}
