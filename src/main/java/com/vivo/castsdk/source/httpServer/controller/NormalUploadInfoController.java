/*
 * Handles a request that announces a batch of files about to be uploaded. It checks the batch,
 * decides where each file will be stored, and replies with a summary grouped by type. process
 * rejects bad or repeated batches, then sends a mirror-type batch to handleFilesInfoOfPcToPhone
 * and every other batch to handleFilesInfoOfPcToPcFileManager. Both handlers check write access
 * and free space, fill the shared DragDataManager with per-file save plans, write the paths to
 * scan onto the request object, and append summary items to the list that process returns. Each
 * handler sends its own failure response, so process only registers the batch and replies when the
 * handler returns true.
 */
package com.vivo.castsdk.source.httpServer.controller;

import android.text.TextUtils;

import com.vivo.castmodule.DragDataManager;
import com.vivo.castmodule.DragManager;
import com.vivo.castmodule.DropTask;
import com.vivo.castmodule.DropUploadInfoManager;
import com.vivo.castmodule.FileUtils2;
import com.vivo.castmodule.HttpResponses;
import com.vivo.castmodule.MimeTypeUtils;
import com.vivo.castsdk.common.utils.PcMirroringUtil;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.gson.DropFileItem;
import com.vivo.castsdk.sdk.common.gson.DropUploadFilesInfo;
import com.vivo.castsdk.sdk.common.gson.TransformItemInfo;
import com.vivo.castsdk.source.MirrorService;
import com.vivo.castsdk.source.PCShareManager;
import com.vivo.easy.logger.EasyLog;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.router.Routed;
import io.netty.util.internal.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Normal upload info controller to process upload info
 */
public class NormalUploadInfoController extends Controller<DropUploadFilesInfo> {
    private static final String TAG = "UploadInfoController";

    /**
     * Checks run in order, and each failure sends a 400 and stops. They reject a null body or an
     * id DropUploadInfoManager already holds, then a non-empty save path that FileUtils2 rejects,
     * then any item whose name is not plain. A null item list and null items are skipped by the
     * name check. The batch is registered with addTask only after a handler succeeds, so a
     * rejected id is never stored and the same id can be sent again.
     */
    @Override
    public void process(ChannelHandlerContext context, Routed request, DropUploadFilesInfo dropUploadFilesInfo) {
        if (dropUploadFilesInfo == null || DropUploadInfoManager.getInstance().containsTask(dropUploadFilesInfo.getId())) {
            EasyLog.error(TAG, "error deal with DropUploadInfo");
            HttpResponses.responseFailure(context, HttpResponseStatus.BAD_REQUEST, "lost DropUploadFilesInfo.");
            return;
        }
        // 保存路径不为空且不是有效目录
        if (!TextUtils.isEmpty(dropUploadFilesInfo.getSavePath()) && !FileUtils2.isValidPath(dropUploadFilesInfo.getSavePath())) {
            HttpResponses.responseFailure(context, HttpResponseStatus.BAD_REQUEST, "is not valid save directory.");
            return;
        }
        if (dropUploadFilesInfo.getDropFileItems() != null) {
            for (DropFileItem item : dropUploadFilesInfo.getDropFileItems()) {
                // Names are checked before any handler runs, so one bad name fails the whole batch
                // before DragDataManager is touched.
                if (item != null && !isPlainFileName(item.getFileName())) {
                    EasyLog.error(TAG, "process: invalid file name");
                    HttpResponses.responseFailure(context, HttpResponseStatus.BAD_REQUEST, "is not valid file name.");
                    return;
                }
            }
        }
        List<TransformItemInfo> transformItemInfos = new ArrayList<>();
        boolean result;
        // 需要区分mirror与外部拖拽
        if ("TO_PC_PHONE_MIRROR".equals(dropUploadFilesInfo.getType())) {
            // 拖拽标识置为false
            DragManager.getInstance().setInDragging(false);
            EasyLog.debug(TAG, "process: no drop task running");
            result = handleFilesInfoOfPcToPhone(context, dropUploadFilesInfo, transformItemInfos);
        } else {
            EasyLog.debug(TAG, "process: no drop task running, save path=" + dropUploadFilesInfo.getSavePath());
            result = handleFilesInfoOfPcToPcFileManager(context, dropUploadFilesInfo, transformItemInfos);
        }
        // On false the handler has already written the failure response, so nothing more is sent
        // here.
        if (!result) {
            EasyLog.error(TAG, "process: handle files info error");
            return;
        }
        // The request object is stored as it now stands, carrying the scan paths and, on the
        // file-manager path, the final names the handler wrote into it.
        DropUploadInfoManager.getInstance().addTask(dropUploadFilesInfo);
        HttpResponses.responseObject(context, transformItemInfos);
        EasyLog.debug(TAG, "transformItemInfos: " + transformItemInfos);
    }

    /**
     * 处理pc->phone传输的上传信息
     */
    private boolean handleFilesInfoOfPcToPhone(ChannelHandlerContext context, DropUploadFilesInfo dropUploadFilesInfo, List<TransformItemInfo> transformItemInfos) {
        // Builds one DropTask for the batch with one save plan per item, all in the request's save
        // path and keeping the sent names unchanged. Writability is checked on the first item's
        // full path and free space on the first item's directory. The task then replaces the
        // contents of DragDataManager, and showDropDialog turns it into summary items.
        DropTask dropFilesTask = new DropTask();
        dropFilesTask.type = 1;
        dropFilesTask.taskId = dropUploadFilesInfo.getId();
        dropFilesTask.targetPkg = PCShareManager.getInstance().getDropTargetPackage();
        dropFilesTask.fileFrom = dropUploadFilesInfo.getFileFrom();
        EasyLog.debug(TAG, "handleFilesInfoOfPcToSource: pkg=" + PCShareManager.getInstance().getDropTargetPackage() + ", support drop=" + PCShareManager.getInstance().isSupportDrop());
        for (DropFileItem temp : dropUploadFilesInfo.getDropFileItems()) {
            DropTask.DropFileSaveInfo saveInfo = new DropTask.DropFileSaveInfo();
            saveInfo.isTransformToApp = false;
            String mtype;
            // A type sent with the item wins. Otherwise the extension is looked up, and
            // "text/plain" is used when there is no extension or the lookup finds no mime type.
            // For example, a file named "notes" with no extension gets "text/plain".
            if (StringUtil.isNullOrEmpty(temp.getType())) {
                mtype = MimeTypeUtils.getFileExtension(temp.getFileName());
                if (!StringUtil.isNullOrEmpty(mtype)) {
                    mtype = MimeTypeUtils.getMimeTypeFromExtension(mtype);
                    if (StringUtil.isNullOrEmpty(mtype)) {
                        mtype = "text/plain";
                    }
                } else {
                    mtype = "text/plain";
                }
            } else {
                mtype = temp.getType();
            }
            saveInfo.mimeType = mtype;
            saveInfo.saveDir = dropUploadFilesInfo.getSavePath();
            saveInfo.lastModified = temp.getDate();
            saveInfo.size = temp.getFileSize();
            // for PC Mirroring, need not resolve duplicate files
            saveInfo.fileName = temp.getFileName();
            dropFilesTask.dropFileSaveInfoList.add(saveInfo);
            EasyLog.debug(TAG, "4 handleFilesInfoOfPcToSource: saveInfo=" + saveInfo);
        }
        dropFilesTask.isSupportDrop = false;
        String savePath = dropFilesTask.dropFileSaveInfoList.get(0).saveDir + File.separator + dropFilesTask.dropFileSaveInfoList.get(0).fileName;
        EasyLog.debug(TAG, "handleFilesInfoOfPcToSource: " + savePath);
        // check space and writing permission
        if (!TextUtils.isEmpty(savePath) && !FileUtils2.isAccessible(new File(savePath))) {
            EasyLog.debug(TAG, "handleFilesInfoOfPcToSource: can't write");
            dropFilesTask.dropFileSaveInfoList.clear();
            HttpResponses.responseFailure(context, HttpResponses.HttpStatuses.STATUS_PATH_FORBIDDEN,
                    "save path cannot to write, special savePath = " + savePath);
            return false;
        }
        long freeSpace = FileUtils2.getStorageSpace(dropFilesTask.dropFileSaveInfoList.get(0).saveDir);
        // 保留100M空间
        if (dropUploadFilesInfo.getTotalSize() > freeSpace - 104857600L) {
            EasyLog.error(TAG, "not enough space. need free size = "
                    + dropUploadFilesInfo.getTotalSize()
                    + ", "
                    + ", but device free size = "
                    + freeSpace + " (remained 100M) ");
            dropFilesTask.dropFileSaveInfoList.clear();
            HttpResponses.responseFailure(context, HttpResponseStatus.INSUFFICIENT_STORAGE,
                    "not enough space");
            showNotEnoughDialogIfNeed(dropUploadFilesInfo.getType());
            return false;
        }
        List<DropTask.DropFileSaveInfo> dropFiles = dropFilesTask.dropFileSaveInfoList;
        if (dropFiles.isEmpty()) {
            EasyLog.error(TAG, "dropFiles is empty");
        }
        // Scan paths here are full file paths. The set drops duplicates, so two items with the
        // same name in one batch yield a single path.
        Set<String> scanPath = new HashSet<>();
        for (int i = 0; i < dropFiles.size(); i++) {
            scanPath.add(dropFiles.get(i).saveDir + File.separator + dropFiles.get(i).fileName);
        }
        dropUploadFilesInfo.setNeedScanPaths(scanPath);
        // 重置并设置拖拽数据
        DragDataManager.getInstance().reset();
        DragDataManager.getInstance().setData(dropFilesTask);
        showDropDialog(dropUploadFilesInfo, transformItemInfos);
        return true;
    }

    /**
     * 处理pc->pc的上传文件
     */
    private boolean handleFilesInfoOfPcToPcFileManager(ChannelHandlerContext context, DropUploadFilesInfo dropUploadFilesInfo, List<TransformItemInfo> transformItemInfos) {
        // 保存路径不为空且不可写
        if (!TextUtils.isEmpty(dropUploadFilesInfo.getSavePath()) && !FileUtils2.isAccessible(new File(dropUploadFilesInfo.getSavePath()))) {
            // An empty save path skips this check; the batch is then stored in directories chosen
            // per file from their media type.
            HttpResponses.responseFailure(context, HttpResponses.HttpStatuses.STATUS_PATH_FORBIDDEN,
                    "save path cannot to write, special savePath = " + dropUploadFilesInfo.getSavePath());
            return false;
        }
        // 清数据
        DragDataManager.getInstance().clearEntries();
        // Entries were cleared just before, so a space failure leaves DragDataManager empty rather
        // than holding an earlier drag.
        long freeSpace = FileUtils2.getStorageSpace(dropUploadFilesInfo.getSavePath());
        // 保留100M空间
        if (dropUploadFilesInfo.getTotalSize() > freeSpace - 104857600L) {
            EasyLog.error(TAG, "not enough space. need free size = "
                    + dropUploadFilesInfo.getTotalSize()
                    + ", "
                    + ", but device free size = "
                    + freeSpace + " (remained 100M) ");
            HttpResponses.responseFailure(context, HttpResponseStatus.INSUFFICIENT_STORAGE,
                    "not enough space");
            showNotEnoughDialogIfNeed(dropUploadFilesInfo.getType());
            return false;
        }
        // 解析文件信息
        ArrayList<DropTask.DropFileSaveInfo> saveInfos = new ArrayList<>();
        // 转化类型对应的信息
        Map<Integer, TransformItemInfo> transItemMap = new HashMap<>();
        // 用于同一批上传文件的防重名
        Set<String> newNames = new HashSet<>();
        // For each item the mime type is derived as in the mirror path and an over-long name is
        // shortened. A final name is then chosen that is unique in the target directory and among
        // names already picked in this batch through newNames. Each plan is also added to
        // DragDataManager as soon as it is built.
        for (DropFileItem dropFileItem : dropUploadFilesInfo.getDropFileItems()) {
            DropTask.DropFileSaveInfo saveInfo = new DropTask.DropFileSaveInfo();
            String mimeType;
            if (!StringUtil.isNullOrEmpty(dropFileItem.getType())) {
                mimeType = dropFileItem.getType();
            } else {
                mimeType = MimeTypeUtils.getFileExtension(dropFileItem.getFileName());
                if (!StringUtil.isNullOrEmpty(mimeType)) {
                    mimeType = MimeTypeUtils.getMimeTypeFromExtension(mimeType);
                    if (StringUtil.isNullOrEmpty(mimeType)) {
                        mimeType = "text/plain";
                    }
                } else {
                    mimeType = "text/plain";
                }
            }
            saveInfo.mimeType = mimeType;
            saveInfo.lastModified = dropFileItem.getDate();
            saveInfo.size = dropFileItem.getFileSize();
            // 处理过长文件名
            dropFileItem.setFileName(PcMirroringUtil.processFileNameIfNeed(dropFileItem.getFileName()));
            // 未设置保存路径，按文件类型进行保存
            if (StringUtil.isNullOrEmpty(dropUploadFilesInfo.getSavePath())) {
                // Without a save path, the directory comes from the media type of the mime type,
                // and items are grouped by that type. The first item of a type sets the group's
                // first name and directory; later ones only raise its count. Items of types A, A,
                // B give two groups counting 2 and 1.
                int transformType = FileUtils2.getBasicMediaType(saveInfo.mimeType);
                saveInfo.saveDir = FileUtils2.getSaveDirectory(MirrorService.getInstance().getApplicationContext(), transformType);
                // 获取无重名文件名
                String finalFileName = PcMirroringUtil.renameFileNameIfNeed(dropFileItem.getFileName(), saveInfo.size, saveInfo.saveDir, newNames);
                // Recording the chosen name makes a later item in the batch with the same sent
                // name receive a different one.
                newNames.add(finalFileName);
                // The final name is written back onto the request item, which is the object
                // process later registers.
                dropFileItem.setFinalFileName(finalFileName);
                saveInfo.fileName = finalFileName;
                // 构造转化对应信息
                if (!transItemMap.containsKey(transformType)) {
                    TransformItemInfo transformItemInfo = new TransformItemInfo();
                    transformItemInfo.setTransformType(transformType);
                    transformItemInfo.setFirstFileName(saveInfo.fileName);
                    transformItemInfo.setFileCount(1);
                    transformItemInfo.setSaveDir(saveInfo.saveDir);
                    transItemMap.put(transformType, transformItemInfo);
                } else {
                    TransformItemInfo transformItemInfo = transItemMap.get(transformType);
                    if (transformItemInfo != null) {
                        transformItemInfo.setFileCount(transformItemInfo.getFileCount() + 1);
                    }
                }
            } else {
                // 指定保存路径
                saveInfo.saveDir = dropUploadFilesInfo.getSavePath();
                // 获取无重名文件名
                String finalFileName = PcMirroringUtil.renameFileNameIfNeed(dropFileItem.getFileName(), saveInfo.size, saveInfo.saveDir, newNames);
                newNames.add(finalFileName);
                dropFileItem.setFinalFileName(finalFileName);
                saveInfo.fileName = finalFileName;
            }
            saveInfos.add(saveInfo);
            DragDataManager.getInstance().addEntry(saveInfo);
        }
        // With no save path, the scan set holds group directories rather than file paths. Groups
        // are appended in HashMap order, which need not match the order the items arrived in.
        if (StringUtil.isNullOrEmpty(dropUploadFilesInfo.getSavePath())) {
            Set<String> scanPath = new HashSet<>();
            for (TransformItemInfo transformItemInfo : transItemMap.values()) {
                scanPath.add(transformItemInfo.getSaveDir());
                transformItemInfos.add(transformItemInfo);
            }
            dropUploadFilesInfo.setNeedScanPaths(scanPath);
        } else {
            // 设置需要扫描路径
            if (!saveInfos.isEmpty()) {
                Set<String> scanPath = new HashSet<>();
                for (int i = 0; i < saveInfos.size(); i++) {
                    scanPath.add(saveInfos.get(i).saveDir + File.separator + saveInfos.get(i).fileName);
                }
                dropUploadFilesInfo.setNeedScanPaths(scanPath);
            }
            // 指定保存路径，构造默认转化类型为无
            if (saveInfos.size() > 0) {
                TransformItemInfo transformItemInfo = new TransformItemInfo();
                transformItemInfo.setTransformType(0);
                transformItemInfo.setFirstFileName(saveInfos.get(0).fileName);
                transformItemInfo.setFileCount(saveInfos.size());
                transformItemInfo.setSaveDir(saveInfos.get(0).saveDir);
                transformItemInfos.add(transformItemInfo);
            }
        }
        saveInfos.clear();
        transItemMap.clear();
        return true;
    }

    private void showNotEnoughDialogIfNeed(String type) {
    }

    /**
     * A name is plain when File.getName returns it unchanged, meaning it has no separator part,
     * and it is not "." or "..". "a/b.txt" fails because getName gives "b.txt", while a null name
     * passes.
     */
    private static boolean isPlainFileName(String fileName) {
        if (fileName == null) {
            return true;
        }
        return new File(fileName).getName().equals(fileName) && !".".equals(fileName) && !"..".equals(fileName);
    }

    /**
     * 根据拖拽信息构造弹窗所需的转化信息
     */
    private void showDropDialog(DropUploadFilesInfo filesInfo, List<TransformItemInfo> transformItemInfos) {
        // 构造拖拽信息
        String appName = PcMirroringUtil.getAppNameByPackageName(CastContextProvider.getInstance().getContext(), DragDataManager.getInstance()
            .getPath());
        // 转化类型对应信息
        Map<Integer, TransformItemInfo> transItemMap = new HashMap<>();
        // Groups the plans held in DragDataManager by their state value, counting files per state
        // and keeping the first file's name and directory. Only the group whose state is 6 is
        // given the app name looked up from DragDataManager's path.
        ArrayList<DropTask.DropFileSaveInfo> saveInfos = DragDataManager.getInstance().getEntries();
        for (DropTask.DropFileSaveInfo fileSaveInfo : saveInfos) {
            int state = fileSaveInfo.state;
            if (!transItemMap.containsKey(state)) {
                TransformItemInfo transformItemInfo = new TransformItemInfo();
                if (state == 6) {
                    transformItemInfo.setAppName(appName);
                }
                transformItemInfo.setTransformType(state);
                transformItemInfo.setFirstFileName(fileSaveInfo.fileName);
                transformItemInfo.setFileCount(1);
                transformItemInfo.setSaveDir(fileSaveInfo.saveDir);
                transItemMap.put(state, transformItemInfo);
            } else {
                TransformItemInfo transformItemInfo = transItemMap.get(state);
                if (transformItemInfo != null) {
                    transformItemInfo.setFileCount(transformItemInfo.getFileCount() + 1);
                }
            }
        }
        // Groups are added in HashMap order, so the logged first item is whichever group the map
        // yields first.
        transformItemInfos.addAll(transItemMap.values());

        EasyLog.debug(TAG, "showDropDialog: fileCountToApp=" + transformItemInfos.get(0).getFileCount());

        saveInfos.clear();
    }
}
