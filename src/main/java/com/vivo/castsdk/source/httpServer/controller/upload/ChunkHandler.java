/*
 * Groups the callback interfaces used by upload handlers: cancellation, key filtering and several
 * shapes of progress listener. WebHttpUploadHandler drives HandlerProgress, whose onCancelled and
 * onTransferFinish have empty defaults, so implementers override only what they need.
 */
package com.vivo.castsdk.source.httpServer.controller.upload;

public interface ChunkHandler {

    interface CancelHandler {

        boolean cancel();

        boolean isCancelled();
    }

    interface FilterHandler {

        boolean shouldSkip(Object key);


    }

    interface BackupProgress extends Progress {

        void onError();
    }

    interface NoteBillProgress {

        void onStart();

        void onEntryFinish(Object key, int currentCount, int totalCount);

        void onProgress(long hasTrans);

        void onEnd(boolean result);
    }

    interface Progress {

        void onStart();

        void onProgress(long hasTrans);

        void onEntryFinish(Object key);

        void onEnd();
    }

    interface HandlerProgress {
        void onStart();

        /**
         * WebHttpUploadHandler passes the bytes of each buffer read as the first argument and -1
         * as the total.
         */
        void onProgress(long hasTrans, long total);

        void onEntryFinish(Object key);

        void onEntryFinish(Object key, String path);

        void onError(int errorCode, String errMsg);

        void onEntryStart(String key);

        void onEnd(boolean result);

        default void onCancelled() {

        }

        default void onTransferFinish(boolean closeMns) {

        }
    }
}
