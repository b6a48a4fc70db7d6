/*
 * Accepts an HTTP upload of dropped files: process reads the drop id and type from the query,
 * stores them in instance fields, and appends an upload handler to the channel pipeline that gets
 * a progress callback and a path provider. The path provider picks where each incoming file is
 * written by looking up the drop task and drag data by file name, and each path it returns passes
 * through resolveInside. The callback forwards progress, answers the stored channel context and
 * removes the drop task when the upload ends; exceptionCaught also removes it while a drop is
 * still in flight.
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
import com.vivo.castsdk.source.PCShareManager;
import com.vivo.castsdk.source.httpServer.controller.Controller;
import com.vivo.castsdk.source.httpServer.controller.upload.ChunkHandler;
import com.vivo.castsdk.source.httpServer.controller.upload.CommonBasePath;
import com.vivo.castsdk.source.httpServer.controller.upload.HttpUploadHandler;
import com.vivo.easy.logger.EasyLog;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.router.Routed;
import io.netty.util.internal.StringUtil;

import java.io.File;
import java.io.IOException;

public class DropUploadController extends Controller<Object> {

    private static final String TAG = "DropUploadController";

    /**
     * Saved by process and read by the callback to send its responses; each call to process
     * overwrites it.
     */
    private ChannelHandlerContext channelHandlerContext;
    /**
     * Id of the drop in flight, set in process and cleared in onEnd, so an exception after a
     * finished upload leaves the task list alone.
     */
    private String currentDropId;


    public DropUploadController() {
        super(false);
    }

    /**
     * Returns the joined, non-canonical string, but only after checking that its canonical form
     * equals the canonical base or lies beneath it; an empty base is checked against the root.
     * Example: base "/sdcard/Download" with name "../x" canonicalizes to "/sdcard/x", which lacks
     * the "/sdcard/Download/" prefix, so it throws.
     */
    private static String resolveInside(String base, String name) {
        String path = base + File.separator + name;
        try {
            String basePath = new File(base.isEmpty() ? File.separator : base).getCanonicalPath();
            String targetPath = new File(path).getCanonicalPath();
            // The trailing separator keeps a sibling such as "/data/upload2/x" from matching the
            // base "/data/upload".
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
                throw new IllegalArgumentException("invalid file name: " + name);
            }
        } catch (IOException e) {
            // A name that cannot be canonicalized is rejected the same way as one that escapes the
            // base.
            throw new IllegalArgumentException("invalid file name: " + name, e);
        }
        return path;
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        super.exceptionCaught(ctx, cause);
        EasyLog.info(TAG, "DropUploadController.exceptionCaught");
        // Cleanup runs only while a drop is still pending; once onEnd has cleared the id, nothing
        // is removed here.
        if (currentDropId != null) {
            String dragDataManagerId = DragDataManager.getInstance().getName();
            // 结果未被使用
            currentDropId.equals(dragDataManagerId);
            DropUploadInfoManager.getInstance().removeTask(currentDropId);
        }
    }

    @Override
    public void process(final ChannelHandlerContext channelHandlerContext, Routed routed,
                            Object headerObject) {
        final String id = routed.queryParam("id");
        final String type = routed.queryParam("type");
        this.channelHandlerContext = channelHandlerContext;
        this.currentDropId = id;
        ChunkHandler.HandlerProgress chunkCallback = new ChunkHandler.HandlerProgress() {
            String currentKey;
            long currentProgress = 0;

            @Override
            public void onStart() {
                EasyLog.info(TAG, "start save upload data");
            }

            @Override
            public void onProgress(long current, long total) {
                // currentProgress totals the current entry and is reset in onEntryStart, while
                // only the increment is forwarded to the progress callback.
                currentProgress += current;
                ProgressManager.getInstance().getProgressCallback().updateProgress(current);
            }

            @Override
            public void onEnd(boolean result) {
                EasyLog.info(TAG, "save all files result = " + result + ", id = " + id);
                // Cleared before cleanup so a later exceptionCaught does not remove the task a
                // second time.
                currentDropId = null;
                if (result) {
                    PcMirroringUtil.buildUriIfNeed(id);
                    PcMirroringUtil.startDrop();
                }
                // The media scan and task removal run whatever the result, but a success response
                // is sent only when result is true.
                PcMirroringUtil.scanMedia(id);
                DropUploadInfoManager.getInstance().removeTask(id);
                if (result) {
                    HttpResponses.respondSuccess(DropUploadController.this.channelHandlerContext);
                }
            }

            @Override
            public void onError(int error, String filePath) {
                EasyLog.error(TAG, "UploadErrorType type：", error, "     fileName:", filePath);
                DropUploadFilesInfo dropUploadFilesInfo = DropUploadInfoManager.getInstance().getTask(id);
                // Falls back to an empty path when the task has already been removed.
                String savePath = dropUploadFilesInfo != null ? dropUploadFilesInfo.getSavePath() : "";
                ProgressManager.getInstance().getProgressCallback().TransformFailed(PCShareManager.getInstance().getDropTargetPackage(), savePath, error);
                HttpResponses.responseFailure(DropUploadController.this.channelHandlerContext, HttpResponseStatus.INTERNAL_SERVER_ERROR, "upload failed");
            }

            @Override
            public void onEntryStart(String entryName) {
                currentKey = entryName;
                currentProgress = 0;
                EasyLog.debug(TAG, "onEntryStart currentKey =" + currentKey);
            }

            @Override
            public void onEntryFinish(Object data, String path) {
                EasyLog.debug(TAG, "onEntryFinish currentKey =" + currentKey);
                ProgressManager.getInstance().getProgressCallback().finishTransform(path);
            }

            @Override
            public void onEntryFinish(Object data) {
            }
        };

        CommonBasePath commonBasePath = new CommonBasePath() {
            @Override
            public String getUnSanitizedPath() {
                DropUploadFilesInfo filesInfo = DropUploadInfoManager.getInstance().getTask(id);
                String uploadSavePath = FileUtils2.getSaveDirectory(MirrorService.getInstance().getApplicationContext(), 7);
                // Without a task, the original name goes straight under the default save
                // directory, skipping the file-name processing, lookups, rename and delete below.
                if (filesInfo == null) {
                    EasyLog.debug(TAG, "getPath: save path is null");
                    return resolveInside(uploadSavePath, getOriginalPath());
                }
                EasyLog.debug(TAG, "filesInfo:" + filesInfo);
                String fileName = getOriginalPath();
                if (fileName == null) {
                    // With no original path, the first listed item's file name is used instead.
                    fileName = ((DropFileItem) filesInfo.getDropFileItems().get(0)).getFileName();
                    EasyLog.warn(TAG, "originalPath is null ,re config it.");
                }
                //function 处理文件名字
                fileName = PcMirroringUtil.processFileNameIfNeed(fileName);
                EasyLog.debug(TAG, "getPath file name=" + fileName);
                fileName = filesInfo.getFinalFileNameByFileName(fileName);
                String path;
                // For file-manager drops an explicit save path wins; otherwise a directory is
                // looked up in the drag entries by file name, and failing that the default
                // directory is used.
                if ("TO_PC_FILE_MANAGER".equals(filesInfo.getType())) {
                    EasyLog.debug(TAG, "getPath: save path=" + filesInfo.getSavePath());
                    if (StringUtil.isNullOrEmpty(filesInfo.getSavePath())) {
                        String saveDirectory = DragDataManager.getInstance().findValueInEntries(fileName);
                        path = StringUtil.isNullOrEmpty(saveDirectory) ? resolveInside(uploadSavePath, fileName) : resolveInside(saveDirectory, fileName);
                    } else {
                        path = resolveInside(filesInfo.getSavePath(), fileName);
                    }
                    return path;
                }
                //function 拿到放在文件的绝对路径
                String savePath = DragDataManager.getInstance().findValueInData(fileName);
                String extError = DragDataManager.getInstance().findDescriptorInData(fileName);
                //function 是不是需要替换文件名字
                if (!"2".equals(type)) {
                    // The rename is checked against the same directory chosen below, the looked-up
                    // one or the default when none is found.
                    fileName = PcMirroringUtil.renameFileNameIfNeed(fileName, 0, StringUtil.isNullOrEmpty(savePath) ? uploadSavePath : savePath);
                }
                if (StringUtil.isNullOrEmpty(savePath)) {
                    path = resolveInside(uploadSavePath, fileName);
                } else {
                    path = resolveInside(savePath, fileName);
                }
                EasyLog.debug(TAG, "getPath: save path=" + path + ", fileName=" + fileName + ", id=" + id);
                if (!"2".equals(type)) {
                    //function 删除指定的path
                    PcMirroringUtil.deleteFileIfNeed(path, extError);
                }
                return path;
            }
        };

        HttpUploadHandler httpChunkHandler = new HttpUploadHandler(chunkCallback, commonBasePath, true, type, DragDataManager.getInstance().getLabel());
        // The handler is appended at the tail of the pipeline, after the handlers already
        // installed on this channel.
        channelHandlerContext.pipeline().addLast(httpChunkHandler);
    }
}
