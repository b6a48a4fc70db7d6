/*
 * Watches the parent directory of a file and calls an OnFinishListener when that file is modified
 * and then closed after writing, but only while the sink's source message sender is running. A
 * MODIFY on the watched name arms closeWritePending and the next matching CLOSE_WRITE consumes it,
 * so a close with no modify before it never notifies.
 */
package com.vivo.castmodule;

import android.os.FileObserver;
import android.text.TextUtils;

import com.vivo.easy.logger.EasyLog;

import java.io.File;

/**
 * sd卡文件观察者
 */
public class SdCardFileObserver extends FileObserver {
    private final String observedFileName;
    private OnFinishListener listener;

    private boolean closeWritePending = false;

    /**
     * sd卡文件观察者构造函数
     *
     * @param file 当前文件
     */
    public SdCardFileObserver(File file) {
        super(file.getParent());
        // Names ending in x are watched under the name plus _bak; for example data.x is tracked as
        // data.x_bak in the same directory.
        if (file.getName().endsWith("x")) {
            observedFileName = file.getName() + "_bak";
        } else {
            observedFileName = file.getName();
        }
        EasyLog.info("SDCardListener", "SDCardListener mObserverFileName: " + observedFileName);
    }

    public void setListener(OnFinishListener listener) {
        this.listener = listener;
    }


    @Override
    public void onEvent(int event, String path) {
        switch (event) {
            case FileObserver.MODIFY:
                // 文件被修改后，等到写入关闭时再通知
                if (path != null && TextUtils.equals(path, observedFileName)) {
                    closeWritePending = true;
                }
                break;
            case FileObserver.CLOSE_WRITE:
                EasyLog.debug("SDCardListener", "FileObserver.CLOSE_WRITE flag: " + closeWritePending + " path: " + path + " mObserverFileName: " + observedFileName);
                // The pending flag is cleared before the sender check, so a finished write seen
                // while not connected is dropped, not delivered later.
                if (listener != null && closeWritePending && TextUtils.equals(path, observedFileName)) {
                    closeWritePending = false;
                    boolean connected = CastSinkManager.getInstance().getSourceMessageSender().isRunning();
                    if (connected) {
                        listener.onFinish();
                    } else {
                        EasyLog.debug("SDCardListener", "onEvent: SourceMessageSender is not working , so ignore");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 清理观察者的监听器。
     */
    public void clearListener() {
        listener = null;
    }

}
