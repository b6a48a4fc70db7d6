/*
 * Handles the upload-info request a PC sends before dropping files on the phone, and decides where
 * each file will be saved and under what final name. process validates the request and routes it
 * by its type to one of two planners: one for drops onto the phone mirror, which may deliver files
 * into the app under the drop, and one for saves to a default or caller-given directory. Both
 * planners fill a list of DropFileSaveInfo entries held in the DragDataManager singleton, set the
 * paths to scan on the request, and add per-type summaries to a list that process sends back as
 * the response. A request is registered with DropUploadInfoManager only after planning succeeds.
 */
package com.vivo.castsdk.source.httpServer.controller.drag;

import android.Manifest;
import com.vivo.castsdk.common.utils.FileUtils;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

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
import com.vivo.castsdk.sdk.common.SystemConfigAppWhiteManage;
import com.vivo.castsdk.sdk.common.gson.DropFileItem;
import com.vivo.castsdk.sdk.common.gson.DropUploadFilesInfo;
import com.vivo.castsdk.sdk.common.gson.TransformItemInfo;
import com.vivo.castsdk.sdk.common.utils.PackageInfoUtils;
import com.vivo.castsdk.source.MirrorService;
import com.vivo.castsdk.source.PCShareManager;
import com.vivo.castsdk.source.httpServer.controller.Controller;
import com.vivo.easy.logger.EasyLog;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.router.Routed;
import io.netty.util.internal.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Controller bound to a DropUploadFilesInfo request body; every failure path answers the channel
 * itself and returns, so each call ends with exactly one response.
 */
public class DropUploadInfoController extends Controller<DropUploadFilesInfo> {
    private static final String TAG = "DropUploaInfoController";

    /**
     * Fallback directory, a fixed subfolder of the public Downloads directory; used only when a
     * special app reports a save path that does not exist on disk.
     */
    private String defaultDownloadPath = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS) + File.separator + "\u6295\u5c4f";

    /**
     * Plans a save for the non-mirror request type. It returns false after it has already written
     * the failure response, so the caller must not respond again. On success it has replaced the
     * DragDataManager entries and set the request's scan paths, and transformItemInfos holds one
     * summary per transfer type (default directory) or a single summary (given directory).
     */
    private boolean handleFilesInfoOfPcToPcFileManager(ChannelHandlerContext ctx, DropUploadFilesInfo message, List<TransformItemInfo> transformItemInfos) {
        String savePath = message.getSavePath();
        // A caller-given directory must be writable; an empty save path skips this check and means
        // "use the per-type default directories" below.
        if (!TextUtils.isEmpty(savePath)) {
            File file = new File(savePath);
            boolean isAccessible = FileUtils2.isAccessible(file);
            if (!isAccessible) {
                HttpResponses.responseFailure(ctx, HttpResponses.HttpStatuses.STATUS_PATH_FORBIDDEN, "save path cannot to write, special savePath = " + savePath);
                return false;
            }
        }
        // Entries from any earlier drop are cleared before this batch is added one by one in the
        // loop.
        DragDataManager.getInstance().clearEntries();

        // Keeps 100 MB (104,857,600 bytes) free: with 500 MB available, a 450 MB upload is refused
        // because 450 > 500 - 100, while a 350 MB upload passes.
        long space = FileUtils2.getStorageSpace(message.getSavePath());
        // 预留100M空间
        if (message.getTotalSize() > space - 100 * (1024 * 1024)) {
            EasyLog.d(TAG, "not enough space. need free size = " + message.getTotalSize() + ", , but device free size = " + space + " (remained 100M) ");
            HttpResponses.responseFailure(ctx, HttpResponseStatus.INSUFFICIENT_STORAGE, "not enough space");
            showNotEnoughDialogIfNeed(message.getType());
            return false;
        }

        // Local lists for this batch: the plans, one summary per transfer type, and the final
        // names already chosen so that two items of the same request can be given distinct names.
        ArrayList<DropTask.DropFileSaveInfo> dropFileSaveInfos = new ArrayList<>();
        HashMap<Integer, TransformItemInfo> transformItemInfoHashMap = new HashMap<>();
        HashSet<String> finalNameSet = new HashSet<>();

        for (DropFileItem dropFileItem : message.getDropFileItems()) {
            DropTask.DropFileSaveInfo dropFileSaveInfo = new DropTask.DropFileSaveInfo();

            // MIME type comes from the item if it sent one; otherwise from the file name's suffix,
            // and "text/plain" when there is no suffix or the suffix is unknown. For example
            // "a.jpg" with no type uses the suffix lookup, while "README" gets "text/plain".
            String type = "text/plain";
            if (StringUtil.isNullOrEmpty(dropFileItem.getType())) {
                String suffix = MimeTypeUtils.getSuffix(dropFileItem.getFileName());
                if (!StringUtil.isNullOrEmpty(suffix)) {
                    type = MimeTypeUtils.getMimeTypeBySuffix(suffix);
                    if (StringUtil.isNullOrEmpty(type)) {
                        type = "text/plain";
                    }
                }
            } else {
                type = dropFileItem.getType();
            }
            dropFileSaveInfo.mimeType = type;

            dropFileSaveInfo.lastModified = dropFileItem.getDate();
            dropFileSaveInfo.size = dropFileItem.getFileSize();
            // The name is normalised before the final name is chosen, and the normalised name is
            // written back onto the item so later steps see it.
            dropFileItem.setFileName(PcMirroringUtil.processFileNameIfNeed(dropFileItem.getFileName()));

            // Default save: the directory depends on the transfer type derived from the MIME type,
            // so one request can spread its files over several directories.
            if (StringUtil.isNullOrEmpty(message.getSavePath())) {//存储到默认路径
                int transType = FileUtils.getTransferTypeByMimiType(dropFileSaveInfo.mimeType);
                String defaultDirPath = FileUtils2.getSaveDirectory(MirrorService.getInstance().getApplicationContext(), transType);
                dropFileSaveInfo.saveDir = defaultDirPath;

                // The final name is picked against the target directory and the names already
                // taken in this batch; adding it to the set right after keeps a later item with
                // the same name from being handed the same result.
                String FinalFileName = PcMirroringUtil.renameFileNameIfNeed(dropFileItem.getFileName(), dropFileSaveInfo.size, dropFileSaveInfo.saveDir, finalNameSet);
                finalNameSet.add(FinalFileName);
                dropFileItem.setFinalFileName(FinalFileName);
                dropFileSaveInfo.fileName = FinalFileName;

                // Groups files by transfer type: the first file of a type creates its summary with
                // count 1 and gives it that file's name and directory; each later file of the type
                // only raises the count. Three images and one video give two summaries with counts
                // 3 and 1.
                if (!transformItemInfoHashMap.containsKey(transType)) {
                    TransformItemInfo transformItemInfo = new TransformItemInfo();
                    transformItemInfo.setTransformType(transType);
                    transformItemInfo.setFirstFileName(dropFileSaveInfo.fileName);
                    transformItemInfo.setFileCount(1);
                    transformItemInfo.setSaveDir(dropFileSaveInfo.saveDir);

                    transformItemInfoHashMap.put(transType, transformItemInfo);
                } else {
                    TransformItemInfo transformItemInfo = transformItemInfoHashMap.get(transType);
                    if (transformItemInfo != null) {
                        transformItemInfo.setFileCount(transformItemInfo.getFileCount() + 1);
                    }
                }
            } else {//保存到指定路径
                dropFileSaveInfo.saveDir = message.getSavePath();
                String FinalFileName = PcMirroringUtil.renameFileNameIfNeed(dropFileItem.getFileName(), dropFileSaveInfo.size, dropFileSaveInfo.saveDir, finalNameSet);
                finalNameSet.add(FinalFileName);
                dropFileItem.setFinalFileName(FinalFileName);
                dropFileSaveInfo.fileName = FinalFileName;
            }

            dropFileSaveInfos.add(dropFileSaveInfo);

            DragDataManager.getInstance().addEntry(dropFileSaveInfo);
        }

        // With default directories, the scan paths are the distinct directories, one per summary;
        // with a given directory they are full file paths.
        if (StringUtil.isNullOrEmpty(message.getSavePath())) {//默认保存路径
            if (!dropFileSaveInfos.isEmpty()) {
            }
            HashSet<String> hashSet = new HashSet<>();
            for (TransformItemInfo transformItemInfo : transformItemInfoHashMap.values()) {
                hashSet.add(transformItemInfo.getSaveDir());
                transformItemInfos.add(transformItemInfo);
            }
            message.setNeedScanPaths(hashSet);
        } else {//保存到指定路径
            // Each planned file's full path becomes a scan path; duplicates collapse in the set.
            if (!dropFileSaveInfos.isEmpty()) {
                HashSet<String> scanPaths = new HashSet<>();
                for (int i = 0; i < dropFileSaveInfos.size(); ++i) {
                    scanPaths.add(dropFileSaveInfos.get(i).saveDir + File.separator + dropFileSaveInfos.get(i).fileName);
                }
                message.setNeedScanPaths(scanPaths);
            }

            // A given directory yields one summary of transfer type 0 covering all files, named
            // after the first file.
            if (dropFileSaveInfos.size() > 0) {
                TransformItemInfo transformItemInfo = new TransformItemInfo();
                transformItemInfo.setTransformType(0);
                transformItemInfo.setFirstFileName(dropFileSaveInfos.get(0).fileName);
                transformItemInfo.setFileCount(dropFileSaveInfos.size());
                transformItemInfo.setSaveDir(dropFileSaveInfos.get(0).saveDir);
                transformItemInfos.add(transformItemInfo);
            }
        }

        // Only the local lists are cleared; the plans themselves stay in DragDataManager.
        dropFileSaveInfos.clear();
        transformItemInfoHashMap.clear();

        return true;
    }

    /**
     * Plans a drop from the PC onto the phone mirror and stores it as one DropTask in
     * DragDataManager. Each file's state, directory and final name depend on whether the target
     * app accepts drops and, for apps in the special list, on the suffixes and path the app
     * reports. As with the other planner, a false return means the failure response has already
     * been sent.
     */
    private boolean handleFilesInfoOfPcToPhone(ChannelHandlerContext ctx, DropUploadFilesInfo message, List<TransformItemInfo> transformItemInfos) {
        DropTask dropTask = new DropTask();
        // Type 1 marks this task; the task id is the request id, so the task and the registered
        // upload share one key.
        dropTask.type = 1;
        dropTask.taskId = message.getId();
        dropTask.targetPkg = PCShareManager.getInstance().getDropTargetPackage();
        dropTask.fileFrom = message.getFileFrom();

        EasyLog.i(TAG, "handleFilesInfoOfPcToSource: pkg=" + PCShareManager.getInstance().getDropTargetPackage() + ", support drop=" + PCShareManager.getInstance().isSupportDrop());

        // Final names chosen so far in this request, shared by whichever branch runs below.
        HashSet<String> finalNameSet = new HashSet<>();
        if (PCShareManager.getInstance().isSupportDrop()) {//可以投递到第三方应用
            String targetPkg = PCShareManager.getInstance().getDropTargetPackage();
            // Apps in the special list are asked for the file suffixes they accept and a directory
            // to save into, instead of receiving files directly.
            if (GlobalSettings.SPECIAL_APP_LIST.contains(targetPkg)) {
                EasyLog.i(TAG, "topapp in SPECIAL_APP_LIST");
                String[] whiteList = ExtDragServiceManager.getInstance().getSupportSaveFileSuffix(targetPkg);
                String path = ExtDragServiceManager.getInstance().querySupportSavePath(targetPkg);
                EasyLog.i(TAG, "handleFilesInfoOfPcToSource: save path=" + path);
                // A reported directory that does not exist is replaced by the Downloads subfolder;
                // a null directory stays null and leads to the branch below.
                if (path != null) {
                    File file = new File(path);
                    if (!file.exists()) {
                        path = defaultDownloadPath;
                    }
                }
                // Without a suffix list or a usable directory, every file goes to its per-type
                // default directory, and the transfer type is kept in state so the dialog can
                // group files by it.
                if (whiteList == null || StringUtil.isNullOrEmpty(path)) {
                    for (DropFileItem dropFileItem : message.getDropFileItems()) {
                        DropTask.DropFileSaveInfo dropFileSaveInfo = new DropTask.DropFileSaveInfo();
                        dropFileSaveInfo.isTransformToApp = false;

                        dropFileSaveInfo.lastModified = dropFileItem.getDate();
                        dropFileSaveInfo.size = dropFileItem.getFileSize();

                        String type = "text/plain";
                        if (StringUtil.isNullOrEmpty(dropFileItem.getType())) {
                            String suffix = MimeTypeUtils.getSuffix(dropFileItem.getFileName());
                            if (!StringUtil.isNullOrEmpty(suffix)) {
                                type = MimeTypeUtils.getMimeTypeBySuffix(suffix);
                                if (StringUtil.isNullOrEmpty(type)) {
                                    type = "text/plain";
                                }
                            }
                        } else {
                            type = dropFileItem.getType();
                        }
                        dropFileSaveInfo.mimeType = type;

                        int transType = FileUtils.getTransferTypeByMimiType(dropFileSaveInfo.mimeType);
                        String defaultDirPath = FileUtils2.getSaveDirectory(MirrorService.getInstance().getApplicationContext(), transType);
                        dropFileSaveInfo.state = transType;
                        dropFileSaveInfo.saveDir = defaultDirPath;
                        dropFileItem.setFileName(PcMirroringUtil.processFileNameIfNeed(dropFileItem.getFileName()));
                        String FinalFileName = PcMirroringUtil.renameFileNameIfNeed(dropFileItem.getFileName(), dropFileSaveInfo.size, dropFileSaveInfo.saveDir, finalNameSet);
                        finalNameSet.add(FinalFileName);
                        dropFileItem.setFinalFileName(FinalFileName);
                        dropFileSaveInfo.fileName = FinalFileName;
                        dropTask.dropFileSaveInfoList.add(dropFileSaveInfo);

                        EasyLog.i(TAG, "1 handleFilesInfoOfPcToSource: saveInfo=" + dropFileSaveInfo.toString());
                    }
                    dropTask.isSupportDrop = true;
                } else {
                    // A list holding only "all" sends every file to the app's directory with state
                    // 0, whatever its type.
                    if (whiteList.length == 1 && "all".equals(whiteList[0])) {
                        for (DropFileItem dropFileItem : message.getDropFileItems()) {
                            DropTask.DropFileSaveInfo dropFileSaveInfo = new DropTask.DropFileSaveInfo();
                            dropFileSaveInfo.isTransformToApp = false;
                            dropFileSaveInfo.saveDir = path;
                            dropFileSaveInfo.state = 0;

                            dropFileSaveInfo.lastModified = dropFileItem.getDate();
                            dropFileSaveInfo.size = dropFileItem.getFileSize();

                            String type = "text/plain";
                            if (StringUtil.isNullOrEmpty(dropFileItem.getType())) {
                                String suffix = MimeTypeUtils.getSuffix(dropFileItem.getFileName());
                                if (!StringUtil.isNullOrEmpty(suffix)) {
                                    type = MimeTypeUtils.getMimeTypeBySuffix(suffix);
                                    if (StringUtil.isNullOrEmpty(type)) {
                                        type = "text/plain";
                                    }
                                }
                            } else {
                                type = dropFileItem.getType();
                            }
                            dropFileSaveInfo.mimeType = type;
                            dropFileItem.setFileName(PcMirroringUtil.processFileNameIfNeed(dropFileItem.getFileName()));
                            String FinalFileName = PcMirroringUtil.renameFileNameIfNeed(dropFileItem.getFileName(), dropFileSaveInfo.size, dropFileSaveInfo.saveDir, finalNameSet);
                            finalNameSet.add(FinalFileName);
                            dropFileItem.setFinalFileName(FinalFileName);
                            dropFileSaveInfo.fileName = FinalFileName;
                            dropTask.dropFileSaveInfoList.add(dropFileSaveInfo);

                            EasyLog.i(TAG, "saveInfo=" + dropFileSaveInfo.toString());
                        }
                        dropTask.isSupportDrop = true;
                    }
                    else {
                        // The suffix list is copied into a List only to use contains below and to
                        // log it joined with spaces.
                        List<String> whiteListArray = new ArrayList<>(Arrays.asList(whiteList));
                        String whiteListStr = "";
                        for (int k = 0; k < whiteListArray.size(); ++k) {
                            whiteListStr += whiteListArray.get(k) + " ";
                        }
                        EasyLog.i(TAG, "handleFilesInfoOfPcToSource: suffix=" + whiteListStr);
                        for (DropFileItem dropFileItem : message.getDropFileItems()) {
                            DropTask.DropFileSaveInfo dropFileSaveInfo = new DropTask.DropFileSaveInfo();
                            dropFileSaveInfo.isTransformToApp = false;

                            dropFileSaveInfo.lastModified = dropFileItem.getDate();
                            dropFileSaveInfo.size = dropFileItem.getFileSize();

                            // A name without a suffix is matched as "none", so a suffix list
                            // containing "none" also accepts such files. That value is not empty,
                            // so it also goes through the suffix-to-MIME lookup.
                            String suffix = MimeTypeUtils.getSuffix(dropFileItem.getFileName());
                            if (suffix == null) {
                                suffix = "none";
                            }

                            String mimeType = "text/plain";
                            if (StringUtil.isNullOrEmpty(dropFileItem.getType())) {
                                if (!StringUtil.isNullOrEmpty(suffix)) {
                                    mimeType = MimeTypeUtils.getMimeTypeBySuffix(suffix);
                                    if (StringUtil.isNullOrEmpty(mimeType)) {
                                        mimeType = "text/plain";
                                    }
                                }
                            } else {
                                mimeType = dropFileItem.getType();
                            }
                            dropFileSaveInfo.mimeType = mimeType;

                            // Files whose suffix is on the list go to the app's directory with
                            // state 0; every other file falls back to its per-type default
                            // directory with state set to that type.
                            if (whiteListArray.contains(suffix)) {
                                dropFileSaveInfo.state = 0;
                                dropFileSaveInfo.saveDir = path;
                            } else {
                                int transType = FileUtils.getTransferTypeByMimiType(dropFileSaveInfo.mimeType);
                                String defaultDirPath = FileUtils2.getSaveDirectory(MirrorService.getInstance().getApplicationContext(), transType);
                                dropFileSaveInfo.state = transType;
                                dropFileSaveInfo.saveDir = defaultDirPath;
                            }
                            dropFileItem.setFileName(PcMirroringUtil.processFileNameIfNeed(dropFileItem.getFileName()));
                            String FinalFileName = PcMirroringUtil.renameFileNameIfNeed(dropFileItem.getFileName(), dropFileSaveInfo.size, dropFileSaveInfo.saveDir, finalNameSet);
                            finalNameSet.add(FinalFileName);
                            dropFileItem.setFinalFileName(FinalFileName);
                            dropFileSaveInfo.fileName = FinalFileName;
                            dropTask.dropFileSaveInfoList.add(dropFileSaveInfo);

                            EasyLog.i(TAG, "2 handleFilesInfoOfPcToSource: saveInfo=" + dropFileSaveInfo.toString());
                        }
                        dropTask.isSupportDrop = true;
                    }
                }
            } else {//投递到目标应用
                // The target app takes files directly: each entry is marked for delivery to the
                // app with state 6, and showDropDialog puts the app's name on the summary of that
                // state. Every file is staged in the directory returned for type 7.
                for (DropFileItem dropFileItem : message.getDropFileItems()) {
                    DropTask.DropFileSaveInfo dropFileSaveInfo = new DropTask.DropFileSaveInfo();

                    String defaultDirPath = FileUtils2.getSaveDirectory(MirrorService.getInstance().getApplicationContext(), 7);
                    dropFileSaveInfo.saveDir = defaultDirPath;

                    String type = "text/plain";
                    if (StringUtil.isNullOrEmpty(dropFileItem.getType())) {
                        String suffix = MimeTypeUtils.getSuffix(dropFileItem.getFileName());
                        if (!StringUtil.isNullOrEmpty(suffix)) {
                            type = MimeTypeUtils.getMimeTypeBySuffix(suffix);
                            if (StringUtil.isNullOrEmpty(type)) {
                                type = "text/plain";
                            }
                        }
                    } else {
                        type = dropFileItem.getType();
                    }
                    dropFileSaveInfo.mimeType = type;
                    dropFileSaveInfo.isTransformToApp = true;
                    dropFileSaveInfo.state = 6;

                    dropFileSaveInfo.lastModified = dropFileItem.getDate();
                    dropFileSaveInfo.size = dropFileItem.getFileSize();
                    dropFileItem.setFileName(PcMirroringUtil.processFileNameIfNeed(dropFileItem.getFileName()));

                    // In this branch the plan keeps the normalised original name, while the
                    // renamed result is stored only on the request item; the other branches store
                    // the final name in both places.
                    dropFileSaveInfo.fileName = dropFileItem.getFileName();
                    String FinalFileName = PcMirroringUtil.renameFileNameIfNeed(dropFileItem.getFileName(), dropFileSaveInfo.size, dropFileSaveInfo.saveDir, finalNameSet);
                    finalNameSet.add(FinalFileName);
                    dropFileItem.setFinalFileName(FinalFileName);
                    dropTask.dropFileSaveInfoList.add(dropFileSaveInfo);
                    EasyLog.i(TAG, "3 handleFilesInfoOfPcToSource: saveInfo=" + dropFileSaveInfo.toString());
                }

                dropTask.isSupportDrop = true;
            }
        } else {//不可以投递到第三方应用
            // Drops are not supported by the target, so every file is saved to its per-type
            // default directory and isSupportDrop is set to false.
            for (DropFileItem dropFileItem : message.getDropFileItems()) {
                DropTask.DropFileSaveInfo dropFileSaveInfo = new DropTask.DropFileSaveInfo();

                dropFileSaveInfo.isTransformToApp = false;
                String type = "text/plain";
                if (StringUtil.isNullOrEmpty(dropFileItem.getType())) {
                    String suffix = MimeTypeUtils.getSuffix(dropFileItem.getFileName());
                    if (!StringUtil.isNullOrEmpty(suffix)) {
                        type = MimeTypeUtils.getMimeTypeBySuffix(suffix);
                        if (StringUtil.isNullOrEmpty(type)) {
                            type = "text/plain";
                        }
                    }
                } else {
                    type = dropFileItem.getType();
                }
                dropFileSaveInfo.mimeType = type;

                int transType = FileUtils.getTransferTypeByMimiType(dropFileSaveInfo.mimeType);
                String defaultDirPath = FileUtils2.getSaveDirectory(MirrorService.getInstance().getApplicationContext(), transType);
                dropFileSaveInfo.state = transType;
                dropFileSaveInfo.saveDir = defaultDirPath;
                dropFileSaveInfo.lastModified = dropFileItem.getDate();
                dropFileSaveInfo.size = dropFileItem.getFileSize();
                dropFileItem.setFileName(PcMirroringUtil.processFileNameIfNeed(dropFileItem.getFileName()));
                String FinalFileName = PcMirroringUtil.renameFileNameIfNeed(dropFileItem.getFileName(), dropFileSaveInfo.size, dropFileSaveInfo.saveDir, finalNameSet);
                finalNameSet.add(FinalFileName);
                EasyLog.i(TAG, "handleFilesInfoOfPcToSource: file name=" + dropFileItem.getFileName() + " final file name=" + FinalFileName);
                dropFileItem.setFinalFileName(FinalFileName);
                dropFileSaveInfo.fileName = FinalFileName;
                dropTask.dropFileSaveInfoList.add(dropFileSaveInfo);
                EasyLog.i(TAG, "4 handleFilesInfoOfPcToSource: saveInfo=" + dropFileSaveInfo.toString());
            }
            dropTask.isSupportDrop = false;
        }

        // Write access and free space are checked only against the first file's location. That
        // entry always exists, because process rejects an empty item list and every branch adds
        // one plan per item.
        String path = dropTask.dropFileSaveInfoList.get(0).saveDir + File.separator + dropTask.dropFileSaveInfoList.get(0).fileName;
        EasyLog.i(TAG, "handleFilesInfoOfPcToSource: " + path);
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            boolean isAccessible = FileUtils2.isAccessible(file);
            if (!isAccessible) {
                EasyLog.i(TAG, "handleFilesInfoOfPcToSource: can't write");
                dropTask.dropFileSaveInfoList.clear();
                HttpResponses.responseFailure(ctx, HttpResponses.HttpStatuses.STATUS_PATH_FORBIDDEN, "save path cannot to write, special savePath = " + path);
                return false;
            }
        }

        // Same 100 MB reserve as the other planner, measured against the first file's directory;
        // the plan is cleared before responding so nothing half-built is left behind.
        long space = FileUtils2.getStorageSpace(dropTask.dropFileSaveInfoList.get(0).saveDir);
        // 预留100M空间
        if (message.getTotalSize() > space - 100 * (1024 * 1024)) {
            EasyLog.d(TAG, "not enough space. need free size = " + message.getTotalSize() + ", , but device free size = " + space + " (remained 100M) ");
            dropTask.dropFileSaveInfoList.clear();
            HttpResponses.responseFailure(ctx, HttpResponseStatus.INSUFFICIENT_STORAGE, "not enough space");
            showNotEnoughDialogIfNeed(message.getType());

            // Besides the HTTP failure, the progress callback, when one is set, is told to show
            // its no-space notice for the drop target.
            if (ProgressManager.getInstance().getProgressCallback() != null) {
                ProgressManager.getInstance().getProgressCallback().showNoEnoughSpaceToast(PCShareManager.getInstance().getDropTargetPackage(), 5);
            }
            return false;
        }

        List<DropTask.DropFileSaveInfo> dropFileSaveInfos = dropTask.dropFileSaveInfoList;
        if (dropFileSaveInfos.isEmpty()) {
            EasyLog.d(TAG, "dropFiles is empty");
        }
        // Every planned file's full path is a scan path for this request.
        HashSet<String> hashSet = new HashSet<>();
        for (int i = 0; i < dropFileSaveInfos.size(); ++i) {
            hashSet.add(dropFileSaveInfos.get(i).saveDir + File.separator + dropFileSaveInfos.get(i).fileName);
        }
        message.setNeedScanPaths(hashSet);

        // The stored task is replaced only after all checks pass, and it must be set before
        // showDropDialog, which reads the entries back from DragDataManager.
        DragDataManager.getInstance().reset();
        DragDataManager.getInstance().setData(dropTask);

        showDropDialog(message, transformItemInfos);

        return true;
    }

    /**
     * Builds one summary per distinct state value from the DragDataManager entries, adds them to
     * the caller's list, and asks the progress callback to show the transfer dialog. It needs at
     * least one entry and a non-null progress callback.
     */
    private void showDropDialog(DropUploadFilesInfo message, List<TransformItemInfo> transformItemInfos) {
        // The app name is looked up from the path value held by DragDataManager and used only for
        // summaries of state 6.
        String appName = PcMirroringUtil.getAppNameByPackageName(CastContextProvider.getInstance().getContext(), DragDataManager.getInstance().getPath());
        ArrayList<DropTask.DropFileSaveInfo> saveInfos = DragDataManager.getInstance().getEntries();
        // As in the other planner, the first file of each state creates its summary and later
        // files only raise its count.
        HashMap<Integer, TransformItemInfo> transformItemInfoHashMap = new HashMap<>();
        for (DropTask.DropFileSaveInfo fileSaveInfo : saveInfos) {
            int transType = fileSaveInfo.state;
            if (!transformItemInfoHashMap.containsKey(transType)) {
                TransformItemInfo transformItemInfo = new TransformItemInfo();
                if (transType == 6) {
                    transformItemInfo.setAppName(appName);
                }
                transformItemInfo.setTransformType(transType);
                transformItemInfo.setFirstFileName(fileSaveInfo.fileName);
                transformItemInfo.setFileCount(1);
                transformItemInfo.setSaveDir(fileSaveInfo.saveDir);
                transformItemInfoHashMap.put(transType, transformItemInfo);
            } else {
                TransformItemInfo transformItemInfo = transformItemInfoHashMap.get(transType);
                if (transformItemInfo != null) {
                    transformItemInfo.setFileCount(transformItemInfo.getFileCount() + 1);
                }
            }
        }
        transformItemInfos.addAll(transformItemInfoHashMap.values());
        // Logs the count of the first summary; the map's value order decides which group that is.
        EasyLog.i(TAG, "showDropDialog: fileCountToApp=" + transformItemInfos.get(0).getFileCount());
        // Dialog kind depends on whether the drop target accepts files directly.
        DialogType dialogType = DialogType.DROP_FILE_PC_TO_PHONE;
        if (PCShareManager.getInstance().isSupportDrop()) {
            dialogType = DialogType.DROP_FILE_PC_INSERT_PHONE;
        }
        // The drop target is set on the callback before the dialog is shown, with the request's
        // total size and count.
        ProgressManager.getInstance().getProgressCallback().setDropPkg(PCShareManager.getInstance().getDropTargetPackage());
        ProgressManager.getInstance().getProgressCallback().showTransformDialog(message.getTotalSize(), dialogType, message.getTotalCount(), 0);

        // Empties the entry list obtained from DragDataManager once the summaries are built.
        saveInfos.clear();
    }

    private void showNotEnoughDialogIfNeed(String type) {
        "TO_PC_FILE_MANAGER".equals(type);
    }

    public DropUploadInfoController() {
    }

    /**
     * Entry point for the request. Checks run in this order: body present and id not already
     * registered, at least one item, the drop target's storage or media permission, a valid save
     * path if one is given, and then the checks of the chosen path. The first failure writes an
     * error response and stops. On success the request is registered under its id and the
     * summaries are sent back as the response body.
     */
    @Override
    public void process(ChannelHandlerContext ctx, Routed routed, DropUploadFilesInfo requestBody) {
        final DropUploadFilesInfo message = requestBody;
        // The request is logged as JSON on the main thread, posted ahead of and independently of
        // the processing below.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                EasyLog.i(TAG, "" + gson.toJson(message));
            }
        });

        // A request reusing a registered id removes the earlier registration instead of being
        // refused outright.
        if (requestBody != null && DropUploadInfoManager.getInstance().containsTask(requestBody.getId())) {
            EasyLog.d(TAG, "duplicate upload id");
            DropUploadInfoManager.getInstance().removeTask(requestBody.getId());
        }

        if (requestBody == null || DropUploadInfoManager.getInstance().containsTask(requestBody.getId())) {
            EasyLog.d(TAG, "error deal with DropUploadInfo");
            HttpResponses.responseFailure(ctx, HttpResponseStatus.BAD_REQUEST, "lost DropUploadFilesInfo.");
            return;
        }

        if (requestBody.getDropFileItems() == null || requestBody.getDropFileItems().size() == 0) {
            HttpResponses.responseFailure(ctx, HttpResponseStatus.BAD_REQUEST, "drop files is null.");
            return;
        }

        String targetAppPackageName = PCShareManager.getInstance().getDropTargetPackage();
        EasyLog.log(TAG, "drag: targetAppPackageName ", targetAppPackageName);

        // Only when the target accepts drops and its package is flagged for checking: on Android
        // 13 (API 33) and later the media video read permission is checked, on earlier versions
        // external storage write.
        if (PCShareManager.getInstance().isSupportDrop() && SystemConfigAppWhiteManage.needCheckPermission(targetAppPackageName)) {
            Set<String> checkPermission = new HashSet<>();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                checkPermission.add(Manifest.permission.READ_MEDIA_VIDEO);
            } else {
                checkPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            String[] notGrantPermissions = PackageInfoUtils.getAppDeniedPermissions(CastContextProvider.getInstance().getContext(), targetAppPackageName, checkPermission);
            String[] grantedPermissions = PackageInfoUtils.getAppGrantPermissions(CastContextProvider.getInstance().getContext(), targetAppPackageName, checkPermission);

            // The target is refused if any checked permission is denied, or if the granted list
            // comes back non-null but empty; null results on both sides let it pass.
            if ((notGrantPermissions != null && notGrantPermissions.length != 0) || (grantedPermissions != null && grantedPermissions.length == 0)) {
                ProgressManager.getInstance().getProgressCallback().setDropPkg(targetAppPackageName);
                ProgressManager.getInstance().getProgressCallback().permissionNotSupport(targetAppPackageName, 3);
                HttpResponses.responseFailure(ctx, HttpResponseStatus.BAD_REQUEST, "do not support");
                return;
            }
        }

        // An empty save path is allowed and means default directories; a non-empty one must pass
        // the validity check.
        if (!TextUtils.isEmpty(requestBody.getSavePath()) && !FileUtils2.isValidPath(requestBody.getSavePath())) {
            HttpResponses.responseFailure(ctx, HttpResponseStatus.BAD_REQUEST, "is not valid save directory.");
            return;
        }

        // Output list filled by whichever planner runs and returned as the response body.
        final List<TransformItemInfo> transformItemInfos = new ArrayList<>();

        // Mirror drops require PC sharing support on both ends, no drop still holding entries, and
        // a screen that is on and unlocked, before planning.
        if ("TO_PC_PHONE_MIRROR".equals(requestBody.getType())) {
            if (!PcMirroringUtil.isPcAndPhoneAllSupportPcShare()) {
                EasyLog.i(TAG, "can't drop file to mirror");
                HttpResponses.responseFailure(ctx, HttpResponseStatus.BAD_REQUEST, "can't drop file to mirror.");
                return;
            }

            // Only one drop may be pending: leftover entries in DragDataManager make this request
            // fail with 406.
            if (!DragDataManager.getInstance().isEmpty()) {
                EasyLog.d(TAG, "process: has drop task running");
                HttpResponses.responseFailure(ctx, HttpResponseStatus.NOT_ACCEPTABLE, "drop task is running.");
                return;
            }

            // The dragging flag is cleared once no pending drop is found, even if the screen
            // checks below then reject the request.
            DragManager.getInstance().setInDragging(false);
            EasyLog.i(TAG, "process: no drop task running");

            if (DragManager.getInstance().isScreenOff()) {
                EasyLog.i(TAG, "process: screen off");
                HttpResponses.responseFailure(ctx, HttpResponseStatus.BAD_REQUEST, "screen off.");
                return;
            }

            if (DragManager.getInstance().isKeyguardLocked()) {
                EasyLog.i(TAG, "process: screen locked");
                HttpResponses.responseFailure(ctx, HttpResponseStatus.BAD_REQUEST, "screen locked.");
                return;
            }

            // The planner has already answered on failure, so this method only returns.
            boolean success = handleFilesInfoOfPcToPhone(ctx, requestBody, transformItemInfos);
            if (!success) {
                EasyLog.i(TAG, "process: handle files info error");
                return;
            }
        } else {
            EasyLog.i(TAG, "process: no drop task running, save path=" + requestBody.getSavePath());
            // Any other type is planned as a save to a default or caller-given directory; this
            // path skips the screen and pending-drop checks.
            boolean success = handleFilesInfoOfPcToPcFileManager(ctx, requestBody, transformItemInfos);
            if (!success) {
                EasyLog.i(TAG, "process: handle files info error");
                return;
            }
        }
        // Registration happens only after a successful plan, so a failed request leaves no task
        // under its id.
        DropUploadInfoManager.getInstance().addTask(requestBody);
        HttpResponses.responseObject(ctx, transformItemInfos);
        EasyLog.i(TAG, "transformItemInfos: " + transformItemInfos);
    }
}
