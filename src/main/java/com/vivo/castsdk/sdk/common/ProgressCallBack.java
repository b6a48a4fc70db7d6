package com.vivo.castsdk.sdk.common;

/**
 * Receives file transfer and drag events. ProgressManager holds at most one instance, and a new
 * registration replaces the old one, so only the latest receiver gets events.
 */
public interface ProgressCallBack {
    /**
     * 上报传输进度
     * @param progress 进度
     */
    void updateProgress(long progress);

    /**
     * 传输中断
     */
    void InterruptTransform(String fileId, int code);

    /**
     * 显示取消传输界面
     * @param totalSize 总大小
     * @param dialogType 弹窗类型
     * @param totalNums 总数量
     */
    void showTransformDialog(long totalSize, DialogType dialogType, int totalNums, int timeout);

    /**
     * Takes an int percentage, unlike updateProgress, which takes a long.
     */
    void updateFileTransitInfo(int transitPercent);

    /**
     * 完成传输
     * @param message 传输结果
     */
    void finishTransform(String message);

    /**
     * 传输失败
     * @param message 失败信息
     */
    void TransformFailed(String fileId, String fileName,int message);

    /**
     * 显示文件不支持
     *
     * @param message 文件消息
     */
    void permissionNotSupport(String message, int type);

    /**
     * 显示空间不足时的弹窗
     *
     * @param dropPkg 拖拽应用包名
     * @param curType 当前类型
     */
    void showNoEnoughSpaceToast(String dropPkg, int curType);

    /**
     * 打开文件
     * @param fileName 文件名
     * @param openType 打开类型
     */
    void openDocumentFile(String fileName, String openType);

    /**
     * 通知文件夹不允许拖拽
     */
    void dragDirectory();

    /**
     * 开始拖拽事件
     */
    void onDragging();

    /**
     * 仅支持文本和图片
     */
    void onlySupportTextAndImage();

    /**
     * 设置拖拽应用包名
     *
     * @param pkgName 包名
     */
    void setDropPkg(String pkgName);

    /**
     * 通知页面状态变化
     *
     * @param status 状态
     */
    void notifyPageChanged(String status);

    void uploadTraceEvent(String traceId, String packageName, String openType, int dragCount);

    void onEntryFinish(int count, int outerNum);
}
