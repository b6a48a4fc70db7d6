/*
 * Watches a file's parent folder and calls the edit callback once per save of that file. A MODIFY
 * on the watched name arms the flag, and the following CLOSE_WRITE fires onFinish and then disarms
 * it. The callback is skipped while the source message sender is not working, and
 * removeEditCallback stops further calls.
 */
package com.vivo.castsdk.sink.editsync;

import android.os.FileObserver;
import android.text.TextUtils;

import com.vivo.castmodule.OnFinishListener;
import com.vivo.castsdk.sink.CastSinkManager;
import com.vivo.easy.logger.EasyLog;

import java.io.File;

public class SDCardListener extends FileObserver {

    private static final String TAG = "SDCardListener";
    private boolean flag = false;
    private OnFinishListener mCallback;
    private final String mObserverFileName;

    public SDCardListener(File file) {
        super(file.getParent());
        // FileObserver reports names relative to the watched folder, so only the name is kept.
        // Names ending in "x" are matched with "_bak" appended, so "a.docx" is watched as
        // "a.docx_bak".
        mObserverFileName =  file.getName().endsWith("x") ? file.getName() + "_bak" : file.getName();
        EasyLog.debug(TAG, "SDCardListener mObserverFileName: " + mObserverFileName);
    }

    public void addEditCallback(OnFinishListener callback) {
        this.mCallback = callback;
    }

    @Override
    public void onEvent(int i, String path) {
        switch (i) {
            case FileObserver.CLOSE_WRITE:
                EasyLog.info(TAG, "FileObserver.CLOSE_WRITE flag: " + flag + " path: " + path
                    + " mObserverFileName: " + mObserverFileName);
                // A close after a write-open that changed nothing does not fire, because no MODIFY
                // armed the flag.
                if (mCallback != null && flag && TextUtils.equals(path, mObserverFileName)) {
                    // Cleared before the working check, so a save that is ignored while the sender
                    // is down is not fired later.
                    flag = false;
                    if (CastSinkManager.get().getSourceMessageSender().isbWorking()) {
                        mCallback.onFinish();
                    } else {
                        EasyLog.info(TAG,"onEvent: SourceMessageSender is not working , so ignore");
                    }
                }
                break;
            case FileObserver.MODIFY:
                if (path != null) {
                    if (TextUtils.equals(path, mObserverFileName)){
                        flag = true;
                    }
                }
                break;
            default:
        }
    }

    public void removeEditCallback() {
        mCallback = null;
    }
}
