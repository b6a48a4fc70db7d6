/*
 * Streams the files of a registered download task to the HTTP client as one tar stream. `process`
 * looks the task up in `DownloadInfoManager` by the "id" query parameter. It then narrows the task
 * to the one entry named by the "pos" query parameter, or checks the whole list. Finally it writes
 * the stream headers and hands a `ChunkedTarFileInput` to Netty. An anonymous progress listener
 * gets the entry, progress, error and end callbacks of that input and uses them to log, to clear
 * the progress channel and to drop the task on failure. The fields `index` and `currentDropId` are
 * shared by `process`, that listener and `exceptionCaught`, so they hold state left by the last
 * request this instance handled.
 */
package com.vivo.castsdk.source.httpServer.controller.drag;

import android.text.TextUtils;

import com.vivo.castmodule.ChunkedTarFileInput;
import com.vivo.castmodule.CastConfigHolder;
import com.vivo.castmodule.DragDataManager;
import com.vivo.castmodule.FileUtils2;
import com.vivo.castmodule.HttpResponses;
import com.vivo.castmodule.SinkChannels;
import com.vivo.castsdk.common.utils.PcMirroringUtil;
import com.vivo.castsdk.sdk.common.gson.DownloadInfo;
import com.vivo.castsdk.source.httpServer.controller.Controller;
import com.vivo.castsdk.source.httpServer.controller.upload.ChunkHandler;
import com.vivo.easy.logger.EasyLog;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.HttpChunkedInput;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.router.Routed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadController extends Controller<Object> {

    private static final String TAG = "DownloadController";
    /**
     * Position of the single file last requested through "pos"; it is -1 until such a request is
     * handled, and the listener compares index + 1 with the task's list size to tell whether that
     * entry was the last one.
     */
    private int index = -1;
    /**
     * Id of the task being streamed; it is set only once every check in process has passed and is
     * cleared in onEnd when the end of the task is reached.
     */
    private String currentDropId;


    /**
     * After the base handling, drops the task whose stream was running, so a failed transfer
     * leaves no entry in DownloadInfoManager; nothing is removed when no stream has started or
     * onEnd already cleared the id.
     */
    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        super.exceptionCaught(ctx, cause);
        EasyLog.h(TAG, "DownloadController.exceptionCaught");
        if (currentDropId != null) {
            if (currentDropId.equals(DragDataManager.getInstance().getName())) {
            }
            DownloadInfoManager.getInstance().removeTask(currentDropId);
        }
    }

    @Override
    public void process(ChannelHandlerContext ctx, Routed routed, Object deserialize) {
        String id = routed.queryParam("id");

        // Every request must name a task registered earlier through DownloadInfoController; an
        // unknown id gets 403 before any stream header is written.
        DownloadInfo downloadInfo = DownloadInfoManager.getInstance().getTask(id);

        if (downloadInfo == null) {
            EasyLog.a(TAG, "process: download info is null");
            HttpResponses.responseFailure(ctx, HttpResponseStatus.FORBIDDEN, "download info is null.");
            return;
        }

        if (TextUtils.isEmpty(id)) {
            HttpResponses.responseFailure(ctx, HttpResponseStatus.FORBIDDEN, "id param lost.");
            return;
        }
        if (DownloadInfoManager.getInstance().getTask(id) == null) {
            HttpResponses.responseFailure(ctx, HttpResponseStatus.FORBIDDEN, "no special id in task.");
            return;
        }
        List<String> downloadList = DownloadInfoManager.getInstance().getTask(id).getDownloadList();

        // A task with a null or empty file list is refused with 403 rather than sending an empty
        // archive.
        if (downloadList == null || downloadList.size() == 0) {
            HttpResponses.responseFailure(ctx, HttpResponseStatus.FORBIDDEN, "special id has no files.");
            return;
        }

        String pos = routed.queryParam("pos");
        EasyLog.a(TAG, "pos=" + pos);
        // Passed to ChunkedTarFileInput: true for a whole-list download, false once a single entry
        // is chosen by pos.
        boolean isCompress = true;
        if (!TextUtils.isEmpty(pos)) {
            // pos indexes the task's list, so pos "2" on a list of three paths picks the third
            // path.
            int onePos = Integer.parseInt(pos);
            if (!FileUtils2.isValidPath(downloadList.get(onePos))) {
                HttpResponses.responseFailure(ctx, HttpResponseStatus.FORBIDDEN,
                        "pos =  " + onePos + ", file path = " + downloadList.get(onePos) + " is not valid path.");
                return;
            }
            if (!new File(downloadList.get(onePos)).exists()) {
                // The sink is told the file is gone before the 404 goes back to the client.
                SinkChannels.sendFileDeleted();
                HttpResponses.responseFailure(ctx, HttpResponseStatus.NOT_FOUND,
                        "pos =  " + onePos + ", file path = " + downloadList.get(onePos) + " is not exist.");
                return;
            }
            index = onePos;
            List<String> singleList = new ArrayList<>();
            singleList.add(downloadList.get(index));
            isCompress = false;
            // From here on the method streams only this one path, while the task itself keeps its
            // full list.
            downloadList = singleList;
        } else {
            // Despite its name, this flag turns true as soon as one path exists, while every path
            // must still pass isValidPath; with three paths of which one is still on disk the
            // download goes on, and with all three deleted the client gets 404.
            boolean isAllFileExist = false;
            for (String path : downloadList) {
                if (!FileUtils2.isValidPath(path)) {
                    HttpResponses.responseFailure(ctx, HttpResponseStatus.FORBIDDEN, "file path = " + path + " is not valid path.");
                    return;
                }
                if (new File(path).exists()) {
                    isAllFileExist = true;
                }
            }
            if (!isAllFileExist) {
                SinkChannels.sendFileDeleted();
                HttpResponses.responseFailure(ctx, HttpResponseStatus.NOT_FOUND, "all files are not exist.");
                return;
            }
        }
        for (String path : downloadList) {
            EasyLog.a(TAG, "ready download path:" + path);
        }
        currentDropId = id;
        ChunkHandler.HandlerProgress progressListener = new ChunkHandler.HandlerProgress() {

            // Listener state: currentKey comes from onEntryStart, mEntrySize is the size of the
            // last entry reported to onProgress, and lastTime limits how often progress is logged.
            String currentKey;
            long mEntrySize = 0;
            long lastTime = System.currentTimeMillis();

            @Override
            public void onEnd(boolean success) {
                EasyLog.a(TAG, "onEnd result = " + success);
                if ("FROM_PC_OPEN_FILE".equals(downloadInfo.getType())) {
                    return;
                }
                if (DownloadInfoManager.getInstance().getTask(id) == null) {
                    return;
                }
                if (DownloadInfoManager.FROM_PC_EXPORT_NOTE.equals(downloadInfo.getType())) {
                    EasyLog.a(TAG, "onNoteFileSaveResult result = " + success);
                }
                // Only when index is -1 or points at the last entry (index 2 of a 3-entry list) is
                // this treated as the end of the task: currentDropId is cleared, and a
                // single-entry download records its key in lastEntryKey while a whole-list
                // download dismisses the drop dialog.
                if (index != -1 && index + 1 < DownloadInfoManager.getInstance().getTask(id).getListSize()) {
                } else {
                    EasyLog.a(TAG, "removeDropTask id =" + id);
                    currentDropId = null;
                    if (!TextUtils.isEmpty(pos)) {
                        downloadInfo.lastEntryKey = currentKey;
                    } else {
                        PcMirroringUtil.dismissDropDialogIfNeed(id);
                    }
                }

                // A failed stream removes the task, so a retry with the same id is answered with
                // 403 until the client registers it again.
                if (!success) {
                    EasyLog.a(TAG, "removeTask id =" + id);
                    DownloadInfoManager.getInstance().removeTask(id);
                }
            }

            @Override
            public void onEntryFinish(Object key, String name) {
            }

            @Override
            public void onEntryFinish(Object key) {
                EasyLog.a(TAG, "onEntryFinish currentKey =" + currentKey);
                if (index + 1 >= downloadInfo.getListSize()) {
                    SinkChannels.setProgressChannel(null);
                }

                if (!DownloadInfoManager.FROM_PC_OPEN_FILE.equals(downloadInfo.getType())) {
                    // The download node log is written only for whole-list downloads of tasks that
                    // are not of the open-file type.
                    if (TextUtils.isEmpty(pos)) {
                        CastConfigHolder.getInstance().getConfig().onSaveDocumentRelayDownloadNodeLog(
                                currentKey,
                                mEntrySize, "OPEN_PHONE_FILE_DOWNLOAD", false, true, 0);
                    }
                }
            }

            @Override
            public void onEntryStart(String key) {
                EasyLog.a(TAG, "onEntryStart key = " + key + ", currentKey = " + currentKey + " type = " + downloadInfo.getType());

                if (DownloadInfoManager.FROM_PC_OPEN_FILE.equals(downloadInfo.getType())) {
                    return;
                }
                currentKey = key;
            }

            @Override
            public void onProgress(long progress, long entrySize) {
                mEntrySize = entrySize;
                long now = System.currentTimeMillis();
                // Logs at most once per second, plus once when an entry reaches its full size.
                if (now - lastTime >= 1000 || progress >= entrySize) {
                    EasyLog.a(TAG, "onProgress progress=" + progress + ", entrySize = " + entrySize);
                    lastTime = now;
                }
                DownloadInfoManager.FROM_PC_OPEN_FILE.equals(downloadInfo.getType());
            }

            @Override
            public void onError(int code, String name) {
                EasyLog.f(TAG, "UploadErrorType type：", code, "     fileName:", name);
                // Reports the failed entry with the last known key and size and error code 105.
                CastConfigHolder.getInstance().getConfig().onSaveDocumentRelayDownloadNodeLog(
                        currentKey,
                        mEntrySize,
                        "OPEN_PHONE_FILE_DOWNLOAD",
                        false, false, 105);
            }

            @Override
            public void onStart() {
                EasyLog.a(TAG, "onStart");
            }
        };


        // The response headers go out first; the tar body below follows on the same channel.
        HttpResponses.responseTarStream(ctx);

        ChunkedTarFileInput chunkedInput = new ChunkedTarFileInput(progressListener, downloadList, isCompress);
        ChannelFuture future;
        DownloadInfoManager.FROM_PC_OPEN_FILE.equals(downloadInfo.getType());
        // HttpChunkedInput wraps the tar input as HTTP chunks and ends with the last-content
        // marker; the progressive promise lets Netty report write progress.
        future = ctx.writeAndFlush(new HttpChunkedInput(chunkedInput),
                ctx.newProgressivePromise());
        // A keep-alive request leaves the connection open unless the write fails; any other
        // request has its connection closed once the write completes.
        future.addListener(HttpHeaders.isKeepAlive(routed.request()) ? ChannelFutureListener.CLOSE_ON_FAILURE : ChannelFutureListener.CLOSE);
    }
}
