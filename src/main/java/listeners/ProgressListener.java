/*
 * Callback interface with an integer progress update and a completion notice.
 */
package listeners;

/**
 * 进度相关回调接口
 */
public interface ProgressListener {
    void onProgress(int progress);
    void onComplete();
}
