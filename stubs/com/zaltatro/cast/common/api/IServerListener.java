// Stand-in for the ByteLink cast SDK common library (com.zaltatro.cast.common, vendor, not served):
// errors of a receiver's advertising server.
package com.zaltatro.cast.common.api;

public interface IServerListener {
    void onError(int server, int errorCode, int extra);
}
