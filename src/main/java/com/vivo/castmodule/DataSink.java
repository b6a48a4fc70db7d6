/*
 * Contract for an output that accepts control messages, parameter maps and byte data, and can be
 * stopped.
 */
package com.vivo.castmodule;

import java.io.IOException;
import java.util.Map;

public interface DataSink {
    void sendControlMessage(FrameListener msg) throws IOException;

    void sendParameters(Map parameterMap);

    void sendData(byte[] arr, int len);

    void stop();

}
