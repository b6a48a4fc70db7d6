// Stand-in for the ByteLink cast SDK common library (com.zaltatro.cast.common, vendor, not served):
// the result of a message sent to a receiver.
package com.zaltatro.cast.common.api;

public interface ISendResultListener {
    void onSuccess();

    default void onFailure(int errorCode, String errorMsg) {
    }

    void onReceive(String result);
}
