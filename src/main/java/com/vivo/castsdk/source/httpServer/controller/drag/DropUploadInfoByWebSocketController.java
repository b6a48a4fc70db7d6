/*
 * Accepts a WebSocket upgrade on a routed HTTP request and answers drop-upload frames that
 * describe files a PC wants to send to the phone. process() adds a handshake handler and the inner
 * frame handler to the Netty pipeline, then re-fires the original request so the handshake can
 * run. Each text frame prefixed with DRAG_INFO is parsed with Gson and checked against the
 * foreground app, the save path, the screen state and free storage. Depending on the request type,
 * one of two private helpers turns it into per-file save plans and fills a TransformItemInfo list,
 * which is sent back as "transformItemInfos:" plus JSON once the task is registered in
 * DropUploadInfoManager. Save entries and the current DropTask live in the DragDataManager
 * singleton, which both helpers reset before refilling.
 */
package com.vivo.castsdk.source.httpServer.controller.drag;

import android.Manifest;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.castmodule.DragDataManager;
import com.vivo.castmodule.DragManager;
import com.vivo.castmodule.DropTask;
import com.vivo.castmodule.DropUploadInfoManager;
import com.vivo.castmodule.FileUtils2;
import com.vivo.castmodule.HttpResponses;
import com.vivo.castmodule.MimeTypeUtils;
import com.vivo.castsdk.common.GlobalSettings;
import com.vivo.castsdk.common.utils.ExtDragServiceManager;
import com.vivo.castsdk.common.utils.PcMirroringUtil;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.DialogType;
import com.vivo.castsdk.sdk.common.ProgressManager;
import com.vivo.castsdk.sdk.common.gson.DropFileItem;
import com.vivo.castsdk.sdk.common.gson.DropUploadFilesInfo;
import com.vivo.castsdk.sdk.common.gson.TransformItemInfo;
import com.vivo.castsdk.sdk.common.utils.PackageInfoUtils;
import com.vivo.castsdk.source.MirrorService;
import com.vivo.castsdk.source.PCShareManager;
import com.vivo.castsdk.source.httpServer.controller.Controller;
import com.vivo.easy.logger.EasyLog;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOption;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.router.Routed;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;
import io.netty.util.internal.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Routed controller whose process() runs once per matching HTTP request; the attachment argument
 * is not read, and all later traffic on the connection is handled by ImplScreenController.
 */
public class DropUploadInfoByWebSocketController extends Controller<Object> {
    private static final String TAG = "DropUploadInfoByWebSocketController";
    /**
     * Compared with the foreground package so that drops into that package are accepted only when
     * MimeTypeUtils supports every item's type.
     */
    public static final String APP_PACKAGE_NOTE = "com.android.notes";
    /**
     * Fallback save directory for apps in the special list whose reported save path does not exist
     * on disk; built once per controller instance from the public Downloads directory plus a fixed
     * subfolder name.
     */
    private String defaultDownloadPath =
            Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS)
                    + File.separator
                    + "投屏";

    /**
     * Prefix a text frame must carry; any frame without it leaves the parsed info null and gets
     * the plain "err" reply.
     */
    private String DRAG_INFO = "dragInfo:";

    @Override
    public void process(
            ChannelHandlerContext handlerContext,
            Routed routed,
            Object attachment) {
        // The request is reused below as the input for the WebSocket handshake, so it must be the
        // full aggregated request rather than just its headers.
        FullHttpRequest request = (FullHttpRequest) routed.request();
        EasyLog.verbose(TAG, "GET /screen request ==>  " + request.toString());
        // 设置websocket发包的字节数为1M
        handlerContext
                .channel()
                .config()
                .setOption(ChannelOption.SO_SNDBUF, 1048576);
        // WebSocketServerProtocolHandler completes the handshake only for this path, offers the
        // given subprotocol and allows extensions (true); after that it handles control frames
        // itself, so ImplScreenController, added behind it, sees only data frames.
        handlerContext
                .pipeline()
                .addLast(
                        new WebSocketServerProtocolHandler(
                                "/pc_file_manager/drop_files_info_by_websocket",
                                "v1.cast.example",
                                true))
                .addLast(new ImplScreenController());
        // FullHttpRequest is reference-counted; retaining it keeps one extra reference for the
        // handshake handler that consumes it after re-firing, so the buffer is not freed while
        // still in use.
        request.retain();
        // Re-firing from this context sends the request to the handlers after it, including the
        // two just appended, which turns the connection into a WebSocket; this must come after
        // addLast or nothing would answer the handshake.
        handlerContext.fireChannelRead(request);
    }

    /**
     * Inner, non-static handler so it can read DRAG_INFO and defaultDownloadPath and call the
     * outer private helpers; SimpleChannelInboundHandler passes it only TextWebSocketFrame
     * messages and releases each frame after channelRead0 returns.
     */
    public class ImplScreenController extends SimpleChannelInboundHandler<TextWebSocketFrame> {

        /**
         * Overridden with an empty body, so the inactive event is not passed to later handlers and
         * no task state is touched when the PC disconnects.
         */
        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
        }

        /**
         * Runs the whole request: parse, clear any earlier task with the same id, reject invalid
         * input or unsupported targets with a text frame, then dispatch on the type to a helper
         * and reply with the summary on success. Each rejection writes exactly one frame and
         * stops.
         */
        @Override
        protected void channelRead0(
                ChannelHandlerContext channelHandlerContext,
                TextWebSocketFrame webSocketFrame) {
            // The text is read before any checks so it can be logged even when parsing fails.
            String receiveMsg = webSocketFrame.text();
            EasyLog.verbose(TAG, "receive message : " + receiveMsg);
            DropUploadFilesInfo dropUploadFilesInfo = null;
            // A frame without the prefix skips parsing entirely, so dropUploadFilesInfo stays null
            // and the "err" branch below answers it.
            if (receiveMsg.startsWith(DRAG_INFO)) {
                String infoJson = receiveMsg.substring(DRAG_INFO.length());
                // Malformed JSON makes Gson throw, which ends in exceptionCaught and closes the
                // channel; an empty string after the prefix makes Gson return null, which takes
                // the "err" path.
                dropUploadFilesInfo = new Gson().fromJson(infoJson, DropUploadFilesInfo.class);
                EasyLog.verbose(TAG, "receive message info : " + dropUploadFilesInfo);
            }

            // An id that is already registered is removed first, so a client that resends the same
            // id replaces the earlier entry instead of being refused.
            if (dropUploadFilesInfo != null && DropUploadInfoManager.getInstance().containsTask(dropUploadFilesInfo.getId())) {
                EasyLog.d(TAG, "duplicate upload id");
                DropUploadInfoManager.getInstance().removeTask(dropUploadFilesInfo.getId());
            }

            // A null info (missing prefix or empty JSON) gets a bare "err" frame with no status
            // prefix, unlike the other rejections.
            if (dropUploadFilesInfo == null || DropUploadInfoManager.getInstance().containsTask(dropUploadFilesInfo.getId())) {
                EasyLog.d(TAG, "error deal with DropUploadInfo");
                TextWebSocketFrame errResponse = new TextWebSocketFrame("err");
                channelHandlerContext.writeAndFlush(errResponse);
            } else {
                // A missing or empty item list is refused before any app-specific check; the frame
                // is the status text joined to the message with no separator, e.g. "400 Bad
                // Requestdrop files is null."
                if (dropUploadFilesInfo.getDropFileItems() == null || dropUploadFilesInfo.getDropFileItems().size() == 0) {
                    HttpResponseStatus errorResponseCode = HttpResponseStatus.BAD_REQUEST;
                    TextWebSocketFrame errResponse =
                            new TextWebSocketFrame(
                                    errorResponseCode + "drop files is null.");
                    channelHandlerContext.writeAndFlush(errResponse);
                    return;
                } else if (PCShareManager.getInstance().isSupportDrop()
                        && PCShareManager.getInstance().getForegroundPackageName().equals(APP_PACKAGE_NOTE)) {
                    // System Notes 目前只支持文本，图片格式的处理传递。
                    boolean isValidType = true;
                    // One item whose type MimeTypeUtils rejects is enough to refuse the whole
                    // batch; with three items where only the second is unsupported, the loop stops
                    // at index 1 and none of the three is accepted.
                    for (int i = 0; i < dropUploadFilesInfo.getDropFileItems().size(); i++) {
                        if (!MimeTypeUtils.isSupportedType(dropUploadFilesInfo.getDropFileItems().get(i).getType())) {
                            isValidType = false;
                            break;
                        }
                    }
                    // On rejection the progress callback is told first, then the PC gets "400 Bad
                    // Requestdo not support." and nothing is registered.
                    if (!isValidType) {
                        //通知目标app不支持改格式
                        ProgressManager.getInstance().getProgressCallback().onlySupportTextAndImage();
                        HttpResponseStatus errorResponseCode = HttpResponseStatus.BAD_REQUEST;
                        TextWebSocketFrame errResponse =
                                new TextWebSocketFrame(
                                        errorResponseCode
                                                + "do not support.");
                        channelHandlerContext.writeAndFlush(errResponse);
                        return;
                    }
                } else if (PCShareManager.getInstance().isSupportDrop()
                        && PCShareManager.getInstance().getForegroundPackageName().equals("com.tencent.mm")) {
                    // For this foreground package the drop goes ahead only if the package holds
                    // WRITE_EXTERNAL_STORAGE; a null or empty denied array counts as granted and
                    // falls through to the path check.
                    Set<String> permissions = new HashSet<>();
                    permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    String[] deniedPermissions =
                            PackageInfoUtils.getAppDeniedPermissions(
                                    CastContextProvider.getInstance().getContext(),
                                    "com.tencent.mm",
                                    permissions);
                    if (deniedPermissions != null && deniedPermissions.length != 0) {
                        // The package is recorded on the callback before the permission problem is
                        // reported, passing the code 3 as is, and then the PC is refused.
                        ProgressManager.getInstance()
                                .getProgressCallback()
                                .setDropPkg("com.tencent.mm");
                        ProgressManager.getInstance()
                                .getProgressCallback()
                                .permissionNotSupport("com.tencent.mm", 3);
                        HttpResponseStatus errorResponseCode = HttpResponseStatus.BAD_REQUEST;
                        TextWebSocketFrame errResponse =
                                new TextWebSocketFrame(
                                        errorResponseCode
                                                + "do not support.");
                        channelHandlerContext.writeAndFlush(errResponse);
                        return;
                    }
                }
                // A client-supplied save path is checked only when it is non-empty; an empty path
                // means per-media default directories are used, and this check applies to both
                // request types.
                if (!TextUtils.isEmpty(dropUploadFilesInfo.getSavePath())
                        && !FileUtils2.isValidPath(dropUploadFilesInfo.getSavePath())) {
                    HttpResponseStatus errorResponseCode = HttpResponseStatus.BAD_REQUEST;
                    // This branch has no return, but because the success work sits in the else
                    // below, an invalid path never reaches a helper or addTask.
                    TextWebSocketFrame errResponse =
                            new TextWebSocketFrame(
                                    errorResponseCode
                                            + "is not valid save directory.");
                    channelHandlerContext.writeAndFlush(errResponse);
                } else {
                    // Filled by whichever helper runs and serialized into the success reply; it
                    // stays empty if the helper returns false.
                    List<TransformItemInfo> transformItemInfos = new ArrayList<>();
                    // Only this exact type string selects the phone path; any other value,
                    // including null, is treated as a drop into the file manager.
                    if ("TO_PC_PHONE_MIRROR".equals(dropUploadFilesInfo.getType())) {
                        // Both PC and phone must support sharing, otherwise the request is refused
                        // before DragDataManager is inspected.
                        if (!PcMirroringUtil.isPcAndPhoneAllSupportPcShare()) {
                            EasyLog.info(TAG, "can't drop file to mirror");
                            HttpResponseStatus errorResponseCode = HttpResponseStatus.BAD_REQUEST;
                            TextWebSocketFrame errResponse =
                                    new TextWebSocketFrame(errorResponseCode + "can't drop file to mirror.");
                            channelHandlerContext.writeAndFlush(errResponse);
                            return;
                        }

                        // Entries still held by DragDataManager mean an earlier phone drop is
                        // pending, so a second one is refused with 406 Not Acceptable; only one
                        // phone drop is planned at a time.
                        if (!DragDataManager.getInstance().isEmpty()) {
                            EasyLog.d(TAG, "process: has drop task running");
                            HttpResponseStatus errorResponseCode = HttpResponseStatus.NOT_ACCEPTABLE;
                            TextWebSocketFrame errResponse =
                                    new TextWebSocketFrame(
                                            errorResponseCode + "rop task is running.");
                            channelHandlerContext.writeAndFlush(errResponse);
                            return;
                        }
                        // The dragging flag is cleared as soon as no task is pending, before the
                        // screen checks, so it stays false even when one of those checks then
                        // refuses the request.
                        DragManager.getInstance().setInDragging(false);
                        EasyLog.info(TAG, "process: no drop task running");

                        // A drop needs a visible target, so an off screen is refused before any
                        // file plan is built.
                        if (DragManager.getInstance().isScreenOff()) {
                            EasyLog.info(TAG, "process: screen off");
                            HttpResponseStatus errorResponseCode = HttpResponseStatus.BAD_REQUEST;
                            TextWebSocketFrame errResponse =
                                    new TextWebSocketFrame(errorResponseCode + "screen off.");
                            channelHandlerContext.writeAndFlush(errResponse);
                            return;
                        }

                        // A locked keyguard is refused the same way as an off screen, each with
                        // its own message.
                        if (DragManager.getInstance().isKeyguardLocked()) {
                            EasyLog.info(TAG, "process: screen locked");
                            HttpResponseStatus errorResponseCode = HttpResponseStatus.BAD_REQUEST;
                            TextWebSocketFrame errResponse =
                                    new TextWebSocketFrame(errorResponseCode + "screen locked.");
                            channelHandlerContext.writeAndFlush(errResponse);
                            return;
                        }
                        // The helper writes its own failure response through HttpResponses, so
                        // only a log line and a return are needed here.
                        if (!handleFilesInfoOfPcToPhone(
                                channelHandlerContext, dropUploadFilesInfo, transformItemInfos)) {
                            EasyLog.info(TAG, "process: handle files info error");
                            return;
                        }
                    } else {
                        EasyLog.info(
                                TAG,
                                "process: no drop task running, save path="
                                        + dropUploadFilesInfo.getSavePath());
                        // File-manager drops skip the screen and pending-task checks; the helper
                        // itself resets DragDataManager before adding entries.
                        if (!handleFilesInfoOfPcToPcFileManager(
                                channelHandlerContext,
                                dropUploadFilesInfo,
                                transformItemInfos)) {
                            EasyLog.info(TAG, "process: handle files info error");
                            return;
                        }
                    }
                    // The task is registered only after a helper succeeds, so a refused request
                    // leaves no entry and a later frame with the same id is treated as new.
                    DropUploadInfoManager.getInstance().addTask(dropUploadFilesInfo);
                    EasyLog.info(TAG, "transformItemInfos: " + transformItemInfos);
                    // Success reply is the fixed prefix followed by the JSON array, e.g.
                    // "transformItemInfos:[{...}]" with one element per group built by the helper.
                    TextWebSocketFrame successResp =
                            new TextWebSocketFrame(
                                    "transformItemInfos:"
                                            + new Gson().toJson(transformItemInfos));
                    channelHandlerContext.writeAndFlush(successResp);
                }
            }
        }

        /**
         * Any exception thrown while handling a frame, such as a Gson parse error, ends here; the
         * connection is closed without a reply frame.
         */
        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            EasyLog.e(TAG, "exceptionCaught", cause);
            ctx.close();
        }
    }

    /**
     * Plans where each file of a file-manager drop is saved and summarizes them for the reply. It
     * returns false after writing a failure response when the custom path is not accessible or
     * space is short; otherwise it adds one save entry per item to DragDataManager, sets each
     * item's final name and the scan paths, and appends the summaries to transformItemInfos.
     */
    private boolean handleFilesInfoOfPcToPcFileManager(
            ChannelHandlerContext channelHandlerContext,
            DropUploadFilesInfo dropUploadFilesInfo,
            List<TransformItemInfo> transformItemInfos) {

        String savePath = dropUploadFilesInfo.getSavePath();
        // Only a custom path is checked for access; the per-media default directories are not
        // checked here.
        if (!TextUtils.isEmpty(savePath)
                && !FileUtils2.isAccessible(new File(savePath))) {
            HttpResponses.responseFailure(
                    channelHandlerContext,
                    HttpResponses.HttpStatuses.STATUS_PATH_FORBIDDEN,
                    "save path cannot to write, special savePath = " + savePath);
            return false;
        }

        // Reset runs before the space check, so a space failure still leaves DragDataManager empty
        // instead of holding an earlier drop's entries.
        DragDataManager.getInstance().reset();
        long down_free_size =
                FileUtils2.getStorageSpace(dropUploadFilesInfo.getSavePath());
        long need_free_size = dropUploadFilesInfo.getTotalSize();
        // 100 * 1024 * 1024 is 104,857,600 bytes, computed as int and widened when subtracted from
        // the long; with 1,048,576,000 bytes free the limit is 943,718,400, so a 950,000,000-byte
        // batch is refused.
        if (need_free_size > down_free_size - 100 * 1024 * 1024) {
            EasyLog.d(
                    TAG,
                    "not enough space. need free size = "
                            + need_free_size
                            + ", , but device free size = "
                            + down_free_size
                            + " (remained 100M) ");
            HttpResponses.responseFailure(
                    channelHandlerContext,
                    HttpResponseStatus.INSUFFICIENT_STORAGE,
                    "not enough space");
            showNotEnoughDialogIfNeed(dropUploadFilesInfo.getType());
            return false;
        }

        // infos collects this batch's save entries, dataMap groups them by media type, and
        // checkedFilePaths holds final names already taken in this batch so renames avoid clashing
        // with each other.
        List<DropTask.DropFileSaveInfo> infos = new ArrayList<>();
        String basicMimeType = null;
        Map<Integer, TransformItemInfo> dataMap = new HashMap<>();
        Set<String> checkedFilePaths = new HashSet<>();
        for (DropFileItem fileItem : dropUploadFilesInfo.getDropFileItems()) {
            DropTask.DropFileSaveInfo saveInfo =
                    new DropTask.DropFileSaveInfo();
            // A client-supplied MIME type wins; otherwise it comes from the file extension, and
            // "text/plain" is used when there is no extension or it maps to nothing, e.g. "notes"
            // and "a.xyz" both become text/plain.
            if (StringUtil.isNullOrEmpty(fileItem.getType())) {
                String extension = MimeTypeUtils.getExtension(fileItem.getFileName());
                if (!StringUtil.isNullOrEmpty(extension)) {
                    String mimeType = MimeTypeUtils.getMimeTypeFromExtension(extension);
                    if (StringUtil.isNullOrEmpty(mimeType)) {
                        mimeType = "text/plain";
                    }
                    basicMimeType = mimeType;
                } else {
                    basicMimeType = "text/plain";
                }
            } else {
                basicMimeType = fileItem.getType();
            }
            saveInfo.mimeType = basicMimeType;
            saveInfo.lastModified = fileItem.getDate();
            saveInfo.size = fileItem.getFileSize();
            // The processed name is written back into the item, so the rename below and any later
            // lookup by file name use it rather than the name the PC sent.
            fileItem.setFileName(PcMirroringUtil.processFileNameIfNeed(fileItem.getFileName()));
            // Without a custom path each file goes to the default directory for its media type,
            // and the summary is grouped per type.
            if (StringUtil.isNullOrEmpty(dropUploadFilesInfo.getSavePath())) {
                int mediaType = FileUtils2.getBasicMediaType(saveInfo.mimeType);
                saveInfo.saveDir =
                        FileUtils2.getSaveDirectory(
                                MirrorService.getInstance().getApplicationContext(), mediaType);

                // The taken-name set is passed in and the result added right after, so two items
                // named "a.jpg" in one batch get distinct final names instead of overwriting each
                // other.
                String finalFileName =
                        PcMirroringUtil.renameFileNameIfNeed(
                                fileItem.getFileName(), saveInfo.size, saveInfo.saveDir, checkedFilePaths);
                checkedFilePaths.add(finalFileName);
                fileItem.setFinalFileName(finalFileName);
                saveInfo.fileName = finalFileName;

                // 按媒体类型汇总文件数量和保存目录
                if (!dataMap.containsKey(mediaType)) {
                    // The first file of a media type opens its group and sets the first name and
                    // directory; later files only raise the count, so two images and one video
                    // give two groups with counts 2 and 1.
                    TransformItemInfo info = new TransformItemInfo();
                    info.setTransformType(mediaType);
                    info.setFirstFileName(saveInfo.fileName);
                    info.setFileCount(1);
                    info.setSaveDir(saveInfo.saveDir);
                    dataMap.put(mediaType, info);
                } else {
                    TransformItemInfo info = dataMap.get(mediaType);
                    if (info != null) {
                        info.setFileCount(info.getFileCount() + 1);
                    }
                }
            } else {
                // 指定路径文件传输。
                saveInfo.saveDir = dropUploadFilesInfo.getSavePath();
                // With a custom path every file lands in that one directory, renamed against the
                // same taken-name set, and no per-type group is built.
                String finalFileName =
                        PcMirroringUtil.renameFileNameIfNeed(
                                fileItem.getFileName(), saveInfo.size, saveInfo.saveDir, checkedFilePaths);
                checkedFilePaths.add(finalFileName);
                fileItem.setFinalFileName(finalFileName);
                saveInfo.fileName = finalFileName;
            }
            // Each entry goes both into the local list, used for scan paths below, and into
            // DragDataManager, which keeps it after the local list is cleared.
            infos.add(saveInfo);
            DragDataManager.getInstance().addEntry(saveInfo);
        }
        // Default-directory drops scan whole directories, one per group, while custom-path drops
        // scan each file; "/sdcard/X" with a.txt and b.txt gives "/sdcard/X/a.txt" and
        // "/sdcard/X/b.txt".
        if (StringUtil.isNullOrEmpty(dropUploadFilesInfo.getSavePath())) {
            Set<String> needScanPaths = new HashSet<>();
            Iterator<TransformItemInfo> iterator = dataMap.values().iterator();
            while (iterator.hasNext()) {
                TransformItemInfo item = iterator.next();
                needScanPaths.add(item.getSaveDir());
                transformItemInfos.add(item);
            }
            dropUploadFilesInfo.setNeedScanPaths(needScanPaths);
        } else {
            if (!infos.isEmpty()) {
                Set<String> needScanPaths = new HashSet<>();
                for (int i = 0; i < infos.size(); i++) {
                    needScanPaths.add(
                            infos.get(i).saveDir
                                    + File.separator
                                    + infos.get(i).fileName);
                }
                dropUploadFilesInfo.setNeedScanPaths(needScanPaths);
            }
            // A custom path produces a single summary of type 0 covering every file, with the
            // first file's name and directory, e.g. count 2 and first name a.txt in the example
            // above.
            if (infos.size() > 0) {
                TransformItemInfo info = new TransformItemInfo();
                info.setTransformType(0);
                info.setFirstFileName(infos.get(0).fileName);
                info.setFileCount(infos.size());
                info.setSaveDir(infos.get(0).saveDir);
                transformItemInfos.add(info);
            }
        }
        // Only the local collections are cleared; the entries handed to DragDataManager and the
        // summaries already copied into transformItemInfos stay.
        infos.clear();
        dataMap.clear();
        return true;
    }

    /**
     * Builds a DropTask for a drop onto the phone, picking one of three strategies from the
     * foreground app's drop support and the special-app list. It then checks that the first
     * entry's path is accessible and that its directory has room, stores the task in
     * DragDataManager, sets the scan paths and calls showDropDialog, which fills
     * transformItemInfos. On failure it clears the task's list, writes a response through
     * HttpResponses and returns false.
     */
    private boolean handleFilesInfoOfPcToPhone(
            ChannelHandlerContext channelHandlerContext,
            DropUploadFilesInfo dropUploadFilesInfo,
            List<TransformItemInfo> transformItemInfos) {
        DropTask task = new DropTask();
        task.type = 1;
        task.taskId = dropUploadFilesInfo.getId();
        // The target is whatever package is in the foreground when the request arrives;
        // showDropDialog reads the same value again for the callback.
        task.targetPkg = PCShareManager.getInstance().getForegroundPackageName();
        task.fileFrom = dropUploadFilesInfo.getFileFrom();
        EasyLog.info(
                TAG,
                "handleFilesInfoOfPcToSource: pkg="
                        + PCShareManager.getInstance().getForegroundPackageName()
                        + ", support drop="
                        + PCShareManager.getInstance().isSupportDrop());

        // Shared by whichever branch runs so renames inside one batch never produce the same final
        // name twice.
        Set<String> checkedFilePaths = new HashSet<>();
        // Without drop support every file is saved to the default directory for its media type,
        // with state set to that media type and no hand-off to an app.
        if (!PCShareManager.getInstance().isSupportDrop()) {
            for (DropFileItem fileItem : dropUploadFilesInfo.getDropFileItems()) {
                DropTask.DropFileSaveInfo saveInfo = new DropTask.DropFileSaveInfo();
                saveInfo.isTransformToApp = false;
                String basicMimeType = null;
                if (StringUtil.isNullOrEmpty(fileItem.getType())) {
                    String extension = MimeTypeUtils.getExtension(fileItem.getFileName());
                    if (!StringUtil.isNullOrEmpty(extension)) {
                        String mimeType = MimeTypeUtils.getMimeTypeFromExtension(extension);
                        if (StringUtil.isNullOrEmpty(mimeType)) {
                            mimeType = "text/plain";
                        }
                        basicMimeType = mimeType;
                    } else {
                        basicMimeType = "text/plain";
                    }
                } else {
                    basicMimeType = fileItem.getType();
                }
                saveInfo.mimeType = basicMimeType;
                int mediaType = FileUtils2.getBasicMediaType(saveInfo.mimeType);
                saveInfo.state = mediaType;
                saveInfo.saveDir =
                        FileUtils2.getSaveDirectory(
                                MirrorService.getInstance().getApplicationContext(), mediaType);
                saveInfo.lastModified = fileItem.getDate();
                saveInfo.size = fileItem.getFileSize();
                fileItem.setFileName(PcMirroringUtil.processFileNameIfNeed(fileItem.getFileName()));
                String finalFileName =
                        PcMirroringUtil.renameFileNameIfNeed(
                                fileItem.getFileName(), saveInfo.size, saveInfo.saveDir, checkedFilePaths);
                EasyLog.info(
                        TAG,
                        "handleFilesInfoOfPcToSource: file name="
                                + fileItem.getFileName()
                                + " final file name="
                                + finalFileName);
                checkedFilePaths.add(finalFileName);
                fileItem.setFinalFileName(finalFileName);
                saveInfo.fileName = finalFileName;
                task.dropFileSaveInfoList.add(saveInfo);
                EasyLog.info(TAG, "4 handleFilesInfoOfPcToSource: saveInfo=" + saveInfo);
            }
            // Recorded on the task so later processing knows the files were only saved, not handed
            // to the foreground app.
            task.isSupportDrop = false;
        } else {
        /*
        * 第3方接收文件App适配策略
        * 1. 查询第3方App的可保存路径，不存在则使用默认路径；
        * 2. 根据文件名获取后缀名，跟第3方App支持的文件后缀进行匹配；
        * 3. 若支持，存放进可保存路径；
        * 4. 若不支持，按文件类型存放进对应的默认目录；
        * */
            String topPkg = PCShareManager.getInstance().getForegroundPackageName();
            // 支持的拖拽特殊应用。
            if (GlobalSettings.SPECIAL_APP_LIST.contains(topPkg)) {
                // Apps in the special list are served from the suffixes and save path that
                // ExtDragServiceManager reports for the package.
                EasyLog.info(TAG, "topapp in SPECIAL_APP_LIST");

                String[] suffix =
                        ExtDragServiceManager.getInstance().getSupportSaveFileSuffix(topPkg);
                String supportSavePath =
                        ExtDragServiceManager.getInstance().querySupportSavePath(topPkg);
                EasyLog.info(TAG, "handleFilesInfoOfPcToSource: save path=" + supportSavePath);
                // A reported path that does not exist is replaced by defaultDownloadPath, while a
                // null path stays null and sends the batch to the default per-media branch below.
                if (supportSavePath != null) {
                    File savePath = new File(supportSavePath);
                    if (!savePath.exists()) {
                        supportSavePath = defaultDownloadPath;
                    }
                }
                // Both a suffix list and a usable path are required; otherwise the files go to the
                // per-media default directories as if the app were not special.
                if (suffix != null && !StringUtil.isNullOrEmpty(supportSavePath)) {
                    // 表示该系统特殊应用的支持文件类型为所有文件
                    if (suffix.length == 1 && suffix[0].equals("all")) {
                        // Every file goes to the app's path with state 0, whatever its type, and
                        // names are still deduplicated within the batch.
                        for (DropFileItem fileItem : dropUploadFilesInfo.getDropFileItems()) {
                            DropTask.DropFileSaveInfo saveInfo = new DropTask.DropFileSaveInfo();
                            saveInfo.isTransformToApp = false;
                            //目标路径为第三方应用支持接收的路径
                            saveInfo.saveDir = supportSavePath;
                            // 文件类型不再区分，该应用可接收所有类型的文件
                            saveInfo.state = 0;
                            saveInfo.lastModified = fileItem.getDate();
                            saveInfo.size = fileItem.getFileSize();
                            String basicMimeType = null;
                            if (StringUtil.isNullOrEmpty(fileItem.getType())) {
                                String extension = MimeTypeUtils.getExtension(fileItem.getFileName());
                                if (!StringUtil.isNullOrEmpty(extension)) {
                                    String mimeType = MimeTypeUtils.getMimeTypeFromExtension(extension);
                                    if (StringUtil.isNullOrEmpty(mimeType)) {
                                        mimeType = "text/plain";
                                    }
                                    basicMimeType = mimeType;
                                } else {
                                    basicMimeType = "text/plain";
                                }
                            } else {
                                basicMimeType = fileItem.getType();
                            }
                            saveInfo.mimeType = basicMimeType;
                            fileItem.setFileName(PcMirroringUtil.processFileNameIfNeed(fileItem.getFileName()));
                            String finalFileName =
                                    PcMirroringUtil.renameFileNameIfNeed(
                                            fileItem.getFileName(), saveInfo.size, saveInfo.saveDir, checkedFilePaths);
                            checkedFilePaths.add(finalFileName);
                            fileItem.setFinalFileName(finalFileName);
                            saveInfo.fileName = finalFileName;
                            task.dropFileSaveInfoList.add(saveInfo);
                            EasyLog.info(TAG, "saveInfo=" + saveInfo);
                        }
                    } else {
                        // 该应用可支持接收多个文件类型

                        ArrayList<String> list = new ArrayList<String>(Arrays.asList(suffix));
                        // Built only for the log line below; it has no effect on matching.
                        String suffixLog = "";
                        for (int i = 0; i < list.size(); i++) {
                            String suffixItem = list.get(i);
                            suffixLog += suffixItem + " ";
                        }
                        EasyLog.info(TAG, "handleFilesInfoOfPcToSource: suffix=" + suffixLog);

                        for (DropFileItem fileItem : dropUploadFilesInfo.getDropFileItems()) {
                            DropTask.DropFileSaveInfo saveInfo = new DropTask.DropFileSaveInfo();
                            saveInfo.isTransformToApp = false;
                            saveInfo.lastModified = fileItem.getDate();
                            saveInfo.size = fileItem.getFileSize();
                            // A null extension becomes the literal "none", so it can match only if
                            // the app lists "none", and with no client type it is looked up as an
                            // extension and normally falls back to text/plain.
                            String extension = MimeTypeUtils.getExtension(fileItem.getFileName());
                            if (extension == null) {
                                extension = "none";
                            }
                            String basicMimeType = null;
                            if (StringUtil.isNullOrEmpty(fileItem.getType())) {
                                if (!StringUtil.isNullOrEmpty(extension)) {
                                    String mimeType = MimeTypeUtils.getMimeTypeFromExtension(extension);
                                    if (StringUtil.isNullOrEmpty(mimeType)) {
                                        mimeType = "text/plain";
                                    }
                                    basicMimeType = mimeType;
                                } else {
                                    basicMimeType = "text/plain";
                                }
                            } else {
                                basicMimeType = fileItem.getType();
                            }
                            saveInfo.mimeType = basicMimeType;

                            // The match is exact and case-sensitive: with suffixes "pdf" and
                            // "doc", "a.pdf" goes to the app's path with state 0, while "b.PDF"
                            // and "c.jpg" go to their media-type default directory with state set
                            // to that type.
                            if (list.contains(extension)) {
                                saveInfo.state = 0;
                                saveInfo.saveDir = supportSavePath;
                            } else {
                                int mediaType = FileUtils2.getBasicMediaType(saveInfo.mimeType);
                                saveInfo.state = mediaType;
                                saveInfo.saveDir =
                                        FileUtils2.getSaveDirectory(
                                                MirrorService.getInstance().getApplicationContext(), mediaType);
                            }
                            // The rename runs after the directory is chosen, so a clash is checked
                            // against the directory the file will actually use.
                            fileItem.setFileName(PcMirroringUtil.processFileNameIfNeed(fileItem.getFileName()));
                            String finalFileName =
                                    PcMirroringUtil.renameFileNameIfNeed(
                                            fileItem.getFileName(), saveInfo.size, saveInfo.saveDir, checkedFilePaths);
                            checkedFilePaths.add(finalFileName);
                            fileItem.setFinalFileName(finalFileName);
                            saveInfo.fileName = finalFileName;
                            task.dropFileSaveInfoList.add(saveInfo);
                            EasyLog.info(TAG, "2 handleFilesInfoOfPcToSource: saveInfo=" + saveInfo);
                        }
                    } // 不支持的第三方应用，默认进入接近场传
                } else {
                    // Fallback for a special app with no suffix list or no save path: the same
                    // per-media handling as when drop is unsupported.
                    for (DropFileItem fileItem : dropUploadFilesInfo.getDropFileItems()) {
                        DropTask.DropFileSaveInfo saveInfo = new DropTask.DropFileSaveInfo();
                        saveInfo.isTransformToApp = false;
                        saveInfo.lastModified = fileItem.getDate();
                        saveInfo.size = fileItem.getFileSize();
                        String basicMimeType = null;
                        if (StringUtil.isNullOrEmpty(fileItem.getType())) {
                            String extension = MimeTypeUtils.getExtension(fileItem.getFileName());
                            if (!StringUtil.isNullOrEmpty(extension)) {
                                String mimeType = MimeTypeUtils.getMimeTypeFromExtension(extension);
                                if (StringUtil.isNullOrEmpty(mimeType)) {
                                    mimeType = "text/plain";
                                }
                                basicMimeType = mimeType;
                            } else {
                                basicMimeType = "text/plain";
                            }
                        } else {
                            basicMimeType = fileItem.getType();
                        }
                        saveInfo.mimeType = basicMimeType;
                        int mediaType = FileUtils2.getBasicMediaType(saveInfo.mimeType);
                        saveInfo.state = mediaType;
                        saveInfo.saveDir =
                                FileUtils2.getSaveDirectory(
                                        MirrorService.getInstance().getApplicationContext(), mediaType);
                        fileItem.setFileName(PcMirroringUtil.processFileNameIfNeed(fileItem.getFileName()));
                        String finalFileName =
                                PcMirroringUtil.renameFileNameIfNeed(
                                        fileItem.getFileName(), saveInfo.size, saveInfo.saveDir, checkedFilePaths);
                        checkedFilePaths.add(finalFileName);
                        fileItem.setFinalFileName(finalFileName);
                        saveInfo.fileName = finalFileName;
                        task.dropFileSaveInfoList.add(saveInfo);
                        EasyLog.info(TAG, "1 handleFilesInfoOfPcToSource: saveInfo=" + saveInfo);
                    }
                }
            } else {
                // Apps outside the special list receive the files directly: each entry is flagged
                // for hand-off with state 6, and every entry uses the directory getSaveDirectory
                // returns for the fixed argument 7.
                for (DropFileItem fileItem : dropUploadFilesInfo.getDropFileItems()) {
                    DropTask.DropFileSaveInfo saveInfo = new DropTask.DropFileSaveInfo();
                    saveInfo.saveDir =
                            FileUtils2.getSaveDirectory(
                                    MirrorService.getInstance().getApplicationContext(),
                                    7);

                    String basicMimeType = null;
                    if (StringUtil.isNullOrEmpty(fileItem.getType())) {
                        String extension = MimeTypeUtils.getExtension(fileItem.getFileName());
                        if (!StringUtil.isNullOrEmpty(extension)) {
                            String mimeType = MimeTypeUtils.getMimeTypeFromExtension(extension);
                            if (StringUtil.isNullOrEmpty(mimeType)) {
                                mimeType = "text/plain";
                            }
                            basicMimeType = mimeType;
                        } else {
                            basicMimeType = "text/plain";
                        }
                    } else {
                        basicMimeType = fileItem.getType();
                    }
                    saveInfo.mimeType = basicMimeType;
                    saveInfo.isTransformToApp = true;
                    saveInfo.state = 6;
                    saveInfo.lastModified = fileItem.getDate();
                    saveInfo.size = fileItem.getFileSize();
                    fileItem.setFileName(PcMirroringUtil.processFileNameIfNeed(fileItem.getFileName()));
                    // No rename happens in this branch, so the taken-name set is not used and two
                    // items with the same name keep the same final name.
                    String finalFileName = fileItem.getFileName();
                    saveInfo.fileName = finalFileName;
                    // The processed name is passed as both key and value, so the final name
                    // recorded for the item equals its processed name.
                    dropUploadFilesInfo.setFinalFileNameByOriginFileName(
                            fileItem.getFileName(), finalFileName);
                    task.dropFileSaveInfoList.add(saveInfo);
                    EasyLog.info(TAG, "3 handleFilesInfoOfPcToSource: saveInfo=" + saveInfo);
                }
            }
            task.isSupportDrop = true;
        }

        // Every branch adds exactly one entry per item and the caller refused an empty item list,
        // so index 0 exists; only the first entry's path is checked for access, and only its
        // directory for space.
        String savePath = task.dropFileSaveInfoList.get(0).saveDir
                + File.separator + task.dropFileSaveInfoList.get(0).fileName;
        EasyLog.info(TAG, "handleFilesInfoOfPcToSource: " + savePath);
        if (!TextUtils.isEmpty(savePath)
                && !FileUtils2.isAccessible(new File(savePath))) {
            EasyLog.info(TAG, "handleFilesInfoOfPcToSource: can't write");
            // The list is cleared before reporting so the discarded task holds no entries;
            // DragDataManager has not been touched yet on this path.
            task.dropFileSaveInfoList.clear();
            HttpResponses.responseFailure(
                    channelHandlerContext,
                    HttpResponses.HttpStatuses.STATUS_PATH_FORBIDDEN,
                    "save path cannot to write, special savePath = " + savePath);
            return false;
        }

        long down_free_size =
                FileUtils2.getStorageSpace(task.dropFileSaveInfoList.get(0).saveDir);
        long need_free_size = dropUploadFilesInfo.getTotalSize();
        // Same reserve as the file-manager path: the batch must fit with 104,857,600 bytes left
        // over in the first entry's directory.
        if (need_free_size > down_free_size - 100 * 1024 * 1024) {
            EasyLog.d(
                    TAG,
                    "not enough space. need free size = "
                            + need_free_size
                            + ", , but device free size = "
                            + down_free_size
                            + " (remained 100M) ");
            task.dropFileSaveInfoList.clear();
            HttpResponses.responseFailure(
                    channelHandlerContext,
                    HttpResponseStatus.INSUFFICIENT_STORAGE,
                    "not enough space");
            showNotEnoughDialogIfNeed(dropUploadFilesInfo.getType());
            // Unlike the other callback uses in this class, this toast call checks that the
            // callback exists; the value 5 is passed as is.
            if (ProgressManager.getInstance().getProgressCallback() != null) {
                ProgressManager.getInstance()
                        .getProgressCallback()
                        .showNoEnoughSpaceToast(
                                PCShareManager.getInstance().getForegroundPackageName(), 5);
            }
            return false;
        }

        // An alias of the task's own list, not a copy; the empty check below only logs and does
        // not stop the method.
        List<DropTask.DropFileSaveInfo> dropFiles = task.dropFileSaveInfoList;
        if (dropFiles.isEmpty()) {
            EasyLog.d(TAG, "dropFiles is empty");
        }

        // Phone drops always scan per file, joining each entry's directory and final name, e.g.
        // "dir/a.jpg".
        Set<String> needScanPaths = new HashSet<>();
        for (int i = 0; i < dropFiles.size(); i++) {
            needScanPaths.add(
                    dropFiles.get(i).saveDir + File.separator + dropFiles.get(i).fileName);
        }
        dropUploadFilesInfo.setNeedScanPaths(needScanPaths);

        // The reset must come before setData so the new task is not mixed with an earlier drop,
        // and showDropDialog must follow setData because it reads the entries back from
        // DragDataManager.
        DragDataManager.getInstance().reset();
        DragDataManager.getInstance().setData(task);
        showDropDialog(dropUploadFilesInfo, transformItemInfos);
        return true;
    }

    /**
     * Groups the stored entries by their state into TransformItemInfo summaries and appends them
     * to the caller's list, then opens the transfer dialog and records the target package on the
     * progress callback. The group with state 6 also carries an app name looked up from
     * DragDataManager's getPath() result.
     */
    private void showDropDialog(
            DropUploadFilesInfo dropUploadFilesInfo, List<TransformItemInfo> transformItemInfos) {
        String appName =
                PcMirroringUtil.getAppNameByPackageName(
                        CastContextProvider.getInstance().getContext(),
                        DragDataManager.getInstance().getPath());
        ArrayList<DropTask.DropFileSaveInfo> dropFileSaveInfos =
                DragDataManager.getInstance().getEntries();
        Map<Integer, TransformItemInfo> dataMap = new HashMap<>();
        // The first entry of a state opens its group with that file's name and directory, later
        // ones only raise the count; three hand-off entries give one state-6 group with count 3.
        for (DropTask.DropFileSaveInfo info : dropFileSaveInfos) {
            int state = info.state;
            if (!dataMap.containsKey(state)) {
                TransformItemInfo item = new TransformItemInfo();
                if (state == 6) {
                    item.setAppName(appName);
                }
                item.setTransformType(state);
                item.setFirstFileName(info.fileName);
                item.setFileCount(1);
                item.setSaveDir(info.saveDir);
                dataMap.put(state, item);
            } else {
                TransformItemInfo item = dataMap.get(state);
                if (item != null) {
                    item.setFileCount(item.getFileCount() + 1);
                }
            }
        }

        // HashMap values come out in no defined order, so the entry logged at index 0 is whichever
        // group the map yields first, not necessarily the first file's group.
        transformItemInfos.addAll(dataMap.values());
        EasyLog.info(
                TAG,
                "showDropDialog: fileCountToApp="
                        + transformItemInfos.get(0).getFileCount());

        DialogType type = DialogType.DROP_FILE_PC_TO_PHONE;
        // Dialog type is picked from drop support read at call time, matching the isSupportDrop
        // flag the helper stored on the task.
        if (PCShareManager.getInstance().isSupportDrop()) type = DialogType.DROP_FILE_PC_INSERT_PHONE;

        // The dialog gets the client-reported total size and count, not sums over the planned
        // entries, and a last argument of 0.
        ProgressManager.getInstance()
                .getProgressCallback()
                .showTransformDialog(
                        dropUploadFilesInfo.getTotalSize(),
                        type,
                        dropUploadFilesInfo.getTotalCount(),
                        0);
        ProgressManager.getInstance()
                .getProgressCallback()
                .setDropPkg(PCShareManager.getInstance().getForegroundPackageName());
        dropFileSaveInfos.clear();
    }

    private void showNotEnoughDialogIfNeed(String type) {
        boolean showNotEnoughDialog;
        boolean isFileManager = "TO_PC_FILE_MANAGER".equals(type);
        showNotEnoughDialog = isFileManager;
    }
}
