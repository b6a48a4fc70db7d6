// Stand-in for the ByteLink cast SDK common library (com.zaltatro.cast.common, vendor, not served):
// the result of initialising the SDK.
package com.zaltatro.cast.common.config;

public interface IInitListener {
    void onSuccess();

    void onError(int errorCode, String errorMsg);

    default void onFail(int errorCode, String errorMsg, Exception e) {
    }
}
