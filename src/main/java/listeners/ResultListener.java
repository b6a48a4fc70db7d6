/*
 * Callback interface that receives a ScreenResult through onResult.
 */
package listeners;

import callback.ScreenResult;

public interface ResultListener {
    // 处理结果
    void onResult(ScreenResult result);
}
