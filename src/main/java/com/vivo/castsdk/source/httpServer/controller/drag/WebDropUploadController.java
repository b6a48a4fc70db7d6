/*
 * Handles one file of a drag-and-drop upload per HTTP request. process reads the id, type and
 * index query parameters, builds a progress callback and a save-path resolver, and sums the sizes
 * of earlier files in the task. It then appends a WebHttpUploadHandler to the channel pipeline,
 * which streams the request body to disk. The task record that DropUploadInfoManager keeps under
 * the id is shared across the requests of one drop: it supplies the file list, save path and type,
 * and it is removed after the last index ends or when an exception is caught with a drop still
 * open. The callback's onEnd sends the HTTP response, so process itself never replies.
 */
package com.vivo.castsdk.source.httpServer.controller.drag;

import com.vivo.castmodule.DragDataManager;
import com.vivo.castmodule.DropUploadInfoManager;
import com.vivo.castmodule.FileUtils2;
import com.vivo.castmodule.HttpResponses;
import com.vivo.castsdk.common.utils.PcMirroringUtil;
import com.vivo.castsdk.sdk.common.ProgressManager;
import com.vivo.castsdk.sdk.common.gson.DropFileItem;
import com.vivo.castsdk.sdk.common.gson.DropUploadFilesInfo;
import com.vivo.castsdk.source.MirrorService;
import com.vivo.castsdk.source.httpServer.controller.Controller;
import com.vivo.castsdk.source.httpServer.controller.upload.AbsPath;
import com.vivo.castsdk.source.httpServer.controller.upload.ChunkHandler;
import com.vivo.castsdk.source.httpServer.controller.upload.CommonBasePath;
import com.vivo.castsdk.source.httpServer.controller.upload.WebHttpUploadHandler;
import com.vivo.easy.logger.EasyLog;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.router.Routed;
import io.netty.util.internal.StringUtil;

import java.io.File;

/* drop文件处理 */
public class WebDropUploadController extends Controller<Object> {

    private static final String TAG = "WebDropUploadController";

    /**
     * Set on each request and cleared once the last file of the task ends; while it is still set,
     * exceptionCaught uses it to drop the unfinished task record.
     */
    private String currentDropId; // 当前拖拽文件ID

    /**
     * Resolver for the current request's target file; onEnd reads it again to rescan the saved
     * file.
     */
    private AbsPath absPath;

    /**
     * Context of the latest request; the progress callback replies on it, so it is assigned before
     * the upload handler is added.
     */
    private ChannelHandlerContext channelHandlerContext;

    public WebDropUploadController() {
        super(false);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable e) {
        super.exceptionCaught(ctx, e);
        EasyLog.i(TAG, "DropUploadController.exceptionCaught");
        // After the last file has ended, currentDropId is null and nothing is removed here.
        if (currentDropId != null) {
            // 清掉当前记录
            DropUploadInfoManager.getInstance().removeTask(currentDropId);
        }
    }

    @Override
    public void process(ChannelHandlerContext ctx, Routed routed, Object object) {
        String id = routed.queryParam("id");
        String type = routed.queryParam("type");
        String indexStr = routed.queryParam("index");
        // Defaults to 0 when the parameter is absent, so a single-file drop needs no index; a
        // non-numeric value makes Integer.valueOf throw NumberFormatException.
        int index = 0;
        if (indexStr != null) {
            index = Integer.valueOf(indexStr);
        }

        // Copied into a final local because the anonymous classes below capture it.
        final int finalIndex = index;
        this.channelHandlerContext = ctx;
        this.currentDropId = id;
        ChunkHandler.HandlerProgress progressHandler = new ChunkHandler.HandlerProgress() {
            // Byte count of the current entry, reset in onEntryStart.
            long currentProgress = 0;

            String currentKey;

            @Override
            public void onStart() {
                EasyLog.i(TAG, "start save upload data");
            }

            @Override
            public void onProgress(long newBytes, long totalByte) {
                currentProgress += newBytes;
                // Only the increment is forwarded, so the progress callback keeps the running
                // total across entries and files.
                ProgressManager.getInstance().getProgressCallback().updateProgress(newBytes);

            }

            @Override
            public void onEntryFinish(Object fileEntryName) {
            }

            @Override
            public void onEntryFinish(Object fileEntryName, String path) {
                EasyLog.v(TAG, "onEntryFinish currentKey =" + currentKey);
                // The path here is the parent directory of the saved file, as WebHttpUploadHandler
                // passes it.
                ProgressManager.getInstance().getProgressCallback().finishTransform(path);
            }

            @Override
            public void onError(int errorCode, String errMsg) {
            }

            @Override
            public void onEntryStart(String fileEntryName) {
                this.currentKey = fileEntryName;
                currentProgress = 0;
                EasyLog.v(TAG, "onEntryStart currentKey =" + currentKey);
            }

            @Override
            public void onEnd(boolean result) {
                EasyLog.i(TAG, "save all files result = " + result + ", id = " + id);
                // The media scan calls absPath.getPath() again, which re-runs the full resolution
                // below, including its lookups and deleteFileIfNeed.
                if (result) {
                    // 刷新媒体库
                    PcMirroringUtil.scanNewFile(absPath.getPath());
                }
                DropUploadFilesInfo filesInfo = DropUploadInfoManager.getInstance().getTask(currentDropId);
                // Without a task record, onEnd sends no response.
                if (filesInfo == null) {
                    return;
                }
                // The last file is the one with index totalCount - 1: with 3 files, index 2
                // finishes the task, while index 0 or 1 only answer their own request.
                if (finalIndex == filesInfo.getTotalCount() - 1) {
                    // 清掉当前记录
                    currentDropId = null;
                    if (result) {
                        // buildUriIfNeed and startDrop run only when the last file saved
                        // successfully.
                        PcMirroringUtil.buildUriIfNeed(id);
                        PcMirroringUtil.startDrop();
                    }
                    DropUploadFilesInfo info = DropUploadInfoManager.getInstance().getTask(id);
                    String path = null;
                    if (info != null) {
                        path = info.getSavePath();
                    }
                    // The record is removed only after its save path has been read.
                    DropUploadInfoManager.getInstance().removeTask(id);
                    if (result) {
                        HttpResponses.respondSuccess(channelHandlerContext);
                    } else {
                        HttpResponses.responseFailure(channelHandlerContext, HttpResponseStatus.INTERNAL_SERVER_ERROR,
                                "upload failed");
                        EasyLog.i(TAG, "save all files result = err1");
                    }
                } else {
                    // 多文件处理
                    DropUploadFilesInfo info = DropUploadInfoManager.getInstance().getTask(id);
                    String path = null;
                    if (info != null) {
                        path = info.getSavePath();
                    }
                    if (result) {
                        HttpResponses.respondSuccess(channelHandlerContext);
                    } else {
                        HttpResponses.responseFailure(channelHandlerContext, HttpResponseStatus.INTERNAL_SERVER_ERROR,
                                "upload failed");
                        EasyLog.i(TAG, "save all files result = err2");
                    }

                }
            }

        };

        // getPath sanitizes whatever getUnSanitizedPath returns; the upload handler calls it on
        // its background thread once the first chunk has arrived.
        absPath = new CommonBasePath() {
            @Override
            public String getUnSanitizedPath() {
                DropUploadFilesInfo filesInfo = DropUploadInfoManager.getInstance().getTask(id);
                String savePath =
                        FileUtils2.getSaveDirectory(MirrorService.getInstance().getApplicationContext(), 7);
                // With no task record, the file goes under the default save directory with the
                // original path appended.
                if (filesInfo == null) {
                    // Pc端保存路径未指定，保存到默认路径
                    EasyLog.v(TAG, "getPath: save path is null");
                    return savePath + File.separator + getOriginalPath();
                }
                EasyLog.v(TAG, "filesInfo:" + filesInfo);
                String mOriginalPath = getOriginalPath();
                String originalPathName = null;
                if (mOriginalPath != null) {
                    originalPathName = mOriginalPath;
                } else {
                    // 原始路径为空时，从文件列表中取文件名
                    DropFileItem dropFileItem = (DropFileItem) filesInfo.getDropFileItems().get(finalIndex);
                    originalPathName = dropFileItem.getFileName();
                    EasyLog.w(TAG, "originalPath is null ,re config it.");
                }
                // The name is normalized and then mapped to the task's final file name before any
                // directory is chosen.
                originalPathName = PcMirroringUtil.processFileNameIfNeed(originalPathName);
                EasyLog.v(TAG, "getPath file name=" + originalPathName);
                final String fileNameByFileName = filesInfo.getFinalFileNameByFileName(originalPathName);
                // For this type, the directory is chosen in this order: the task's save path, then
                // a directory that DragDataManager matches in its entries, then the default
                // directory.
                if ("TO_PC_FILE_MANAGER".equals(filesInfo.getType())) {
                    EasyLog.v(TAG, "getPath: save path=" + filesInfo.getSavePath());
                    if (StringUtil.isNullOrEmpty(filesInfo.getSavePath())) {
                        String saveDir = DragDataManager.getInstance().findValueInEntries(fileNameByFileName);
                        if (StringUtil.isNullOrEmpty(saveDir)) {
                            return savePath + File.separator + fileNameByFileName;
                        }
                        return saveDir + File.separator + fileNameByFileName;
                    }
                    return filesInfo.getSavePath() + File.separator + fileNameByFileName;
                } else {
                    // For other types, the directory comes from DragDataManager's data or falls
                    // back to the default; the source descriptor found for the same name is passed
                    // to deleteFileIfNeed.
                    String saveDir = DragDataManager.getInstance().findValueInData(fileNameByFileName);
                    String sourceFilePath = DragDataManager.getInstance().findDescriptorInData(fileNameByFileName);
                    String destFilePath;
                    if (StringUtil.isNullOrEmpty(saveDir)) {
                        destFilePath = savePath + File.separator + fileNameByFileName;
                    } else {
                        destFilePath = saveDir + File.separator + fileNameByFileName;
                    }
                    EasyLog.v(TAG,
                            "getPath: save path=" + destFilePath + ", fileName=" + fileNameByFileName + ", id=" + id);
                    // Skipped when type is "2"; equals is called on type, so type must be non-null
                    // here.
                    if (!type.equals("2")) {
                        PcMirroringUtil.deleteFileIfNeed(destFilePath, sourceFilePath);
                    }
                    return destFilePath;
                }

            }
        };
        // 计算已经传输的文件大小，累加当前文件之前所有文件的大小
        long hasTrans = 0;
        // Sums the sizes of the files before this index: sizes 100, 200 and 300 with index 2 give
        // 300. For any index above 0, the task and its first index items must exist.
        for (int i = 0; i < index; i++) {
            DropUploadFilesInfo filesInfo = DropUploadInfoManager.getInstance().getTask(id);
            DropFileItem dropFileItem = (DropFileItem) filesInfo.getDropFileItems().get(i);
            hasTrans += dropFileItem.getFileSize();
        }

        WebHttpUploadHandler uploadHandler =
                new WebHttpUploadHandler(progressHandler, absPath, type, index, id, hasTrans);
        // Later HttpContent messages on this channel reach this handler, which writes them to the
        // path absPath resolves.
        ctx.pipeline().addLast(uploadHandler);
    }
}
