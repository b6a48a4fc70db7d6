package com.vivo.easytransfer.chunk;

import android.content.Context;

/**
 * Stand-in for the phone-clone transfer SDK (com.vivo.easytransfer, served by no registry; the clone app that drives it can't be had): an app's chunk of a phone-clone backup, read out (onRead) or written in (onWrite) after
 * onInit picks the mode.
 */
public abstract class DataBackupRestore {
    public abstract String getInfo(int mode);

    public abstract boolean onInit(Context context, int mode);

    public abstract boolean onBackup(ProgressCallBack callback);

    public abstract boolean onRestore(ProgressCallBack callback);

    public abstract int onRead(byte[] buffer);

    public abstract void onWrite(byte[] bytes, int off, int len);

    public void onReadFinish(int code) {
    }

    public void onWriteFinish(int code) {
    }

    public void onClose() {
    }
}
