/*
 * Turns chunk-level upload progress into TransferListener calls for one upload. Progress updates
 * are throttled, and successful entries are counted against the file-list size set in onStart.
 * onEnd and onCancelled report the final finished and total counts.
 */
package com.vivo.castmodule;

import com.vivo.castsdk.source.httpServer.controller.upload.ChunkHandler;
import com.vivo.easy.logger.EasyLog;

import java.util.List;

class UploadProgressListener implements ChunkHandler.HandlerProgress {
    private static final String TAG = "HttpServiceNettyImpl";

    final NettyHttpService service;
    final List files;
    final TransferListener listener;

    int totalCount;
    private int finishedCount;
    private long lastProgressTime;
    private String currentKey;

    UploadProgressListener(
            NettyHttpService service,
            List files,
            TransferListener listener) {
        this.service = service;
        this.files = files;
        this.listener = listener;

        totalCount = 0;
        lastProgressTime = System.currentTimeMillis();
    }

    @Override
    public void onProgress(long progress, long entrySize) {
        final long currentTime = System.currentTimeMillis();
        // Forwards at most about once per second, but always forwards a completed entry. With the
        // last report at 0 ms, a call at 400 ms is dropped and one at 1200 ms passes; a call with
        // progress equal to entrySize passes at any time.
        if ((currentTime - lastProgressTime) >= 1000 || progress >= entrySize) {
            EasyLog.debug(TAG, "onProgress progress=" + progress + ", entrySize = " + entrySize);
            lastProgressTime = currentTime;
            listener.onProgress(progress, entrySize);
        }
    }

    @Override
    public void onTransferFinish(boolean isSucceed) {
        if (isSucceed) {
            // Only successful transfers are counted, so finishedCount can end below totalCount
            // when some entries fail.
            finishedCount++;
            listener.onEntryFinish(totalCount, finishedCount);
        }
    }

    @Override
    public void onEntryFinish(Object resultInfo) {
        EasyLog.debug(TAG, "onEntryFinish currentKey =" + currentKey);
    }

    @Override
    public void onEntryFinish(Object resultInfo, String currentKey) {

    }

    @Override
    public void onEntryStart(String currentKey) {
        EasyLog.debug(TAG, "onEntryStart key = " + currentKey + ", currentKey = " + this.currentKey);
        this.currentKey = currentKey;
    }

    @Override
    public void onError(int type, String path) {
        EasyLog.error(TAG, "UploadErrorType type：", type, "     fileName:", path);
    }

    @Override
    public void onStart() {
        EasyLog.debug(TAG, "onStart");

        totalCount = files.size();
        finishedCount = 0;
    }


    @Override
    public void onCancelled() {
        // Cancellation reports zero of zero, not the counts reached so far.
        totalCount = 0;
        finishedCount = 0;
        listener.onEntryFinish(totalCount, finishedCount);
    }

    @Override
    public void onEnd(boolean result) {

        EasyLog.debug(TAG, "onEnd result = " + result);

        listener.onEntryFinish(totalCount, finishedCount);

        listener.onEnd();
    }
}
