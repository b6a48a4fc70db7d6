/*
 * Moves edited files between the sink and the phone. addEditSyncFile tracks one local file path,
 * has the media scanner index it and opens it in a viewer; the next add deletes the previous file
 * first. sendFileToPhone uploads a file on a background thread through NetClientProxy, with
 * EditSyncUploadCallback deleting the local copy on its onStart path. deleteSyncFile also removes
 * the emptied folder under the cast download directory.
 */
package com.vivo.castmodule;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.DialogType;
import com.vivo.castsdk.sdk.common.ProgressManager;
import com.vivo.castsdk.sdk.common.gson.DropFileItem;
import com.vivo.castsdk.sdk.common.gson.DropUploadFilesInfo;
import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.easy.logger.EasyLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public abstract class EditSyncUtil {
    /**
     * Holds at most one path, since each add flushes the list before appending; the field is null
     * after a flush.
     */
    private static List<String> pendingFiles;

    /**
     * Deletes each listed file, then drops the list so the next add starts a new one.
     */
    private static void flushPendingFiles() {
        List<String> list = pendingFiles;
        if (list != null && list.size() > 0) {
            for (String filePath : pendingFiles) {
                deleteSyncFile(filePath);
            }
            pendingFiles.clear();
        }
        pendingFiles = null;
    }

    private static Intent createViewIntent(String fileAbsPath, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The MIME type is looked up from the file path, not from the scanned URI.
        intent.addFlags(1).addFlags(2);
        intent.addFlags(268468224);
        intent.setDataAndType(uri, MimeTypeUtils.getMimeType(fileAbsPath));
        return intent;
    }

    public static void deleteSyncFile(String fileAbsPath) {
        File dropFile = new File(fileAbsPath);
        if (dropFile.exists()) {
            dropFile.delete();
            FileUtils2.scanMediaFile(CastContextProvider.getInstance().getContext(), dropFile);
        }
        String gemsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + "投屏";
        // The parent path comes from trimming the name and one separator, so
        // .../Download/X/abc/f.txt gives .../Download/X/abc. Only a strict subfolder of the cast
        // directory is deleted, so a file directly in that directory leaves it in place.
        // File.delete() fails on a non-empty folder, so such a folder stays.
        String path = dropFile.getAbsolutePath().substring(0, (dropFile.getAbsolutePath().length() - dropFile.getName().length()) - 1);
        // Remove the now-empty sub folder below the cast download directory
        if (path.startsWith(gemsDir) && path.length() > gemsDir.length()) {
            File folder = new File(path);
            if (folder.exists()) {
                folder.delete();
            }
        }
    }

    public static void addEditSyncFile(String fileAbsPath) {
        // Deletes the previously opened file before tracking the new one, even when the new path
        // does not exist.
        flushPendingFiles();
        File sendFile = new File(fileAbsPath);
        if (!sendFile.exists()) {
            EasyLog.debug("EditSyncUtil", "文件不存在，请检查路径：" + fileAbsPath);
            return;
        }
        if (pendingFiles == null) {
            pendingFiles = new ArrayList<>();
        }
        pendingFiles.add(fileAbsPath);
        EasyLog.debug("EditSyncUtil", "addEditSyncEntity fileAbsPath size:" + pendingFiles.size());
        // After scanning, the viewer opens with the URI the scanner returns. A start failure is
        // logged, and the file stays listed.
        MediaScannerConnection.scanFile(CastContextProvider.getInstance().getContext(), new String[]{sendFile.toString()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        try {
                            CastContextProvider.getInstance().getContext().startActivity(EditSyncUtil.createViewIntent(path, uri));
                        } catch (Exception e) {
                            EasyLog.error("EditSyncUtil", "onScanCompleted: e ", e);
                        }
                    }
                });
    }

    private static void uploadFiles(final DropUploadFilesInfo info, final List<String> pathList, final String realPath, final LifecycleListener listener) {
        // Runs on the background thread posted by sendFileToPhone; the callback owns realPath and
        // deletes it on its onStart path.
        NetClientProxy.getInstance().sendDropFiles(info, pathList, 2, new EditSyncUploadCallback(realPath, listener));
    }

    /**
     * Three guards return early without uploading: an active source session is stopped instead, a
     * transfer in progress shows the dragging prompt, and a set stopped flag shows a toast.
     */
    public static void sendFileToPhone(final String fileAbsPath, String toPhonePath, final LifecycleListener listener) {
        if (CastSinkManager.getInstance().isSourceConnected()) {
            CastSinkManager.getInstance().stopSourceSession();
            return;
        }
        if (ProgressManager.getInstance().getStatus()) {
            ProgressManager.getInstance().getProgressCallback().onDragging();
            return;
        }
        if (CastSinkManager.getInstance().isStopped()) {
            CastSinkManager.getInstance().showDocumentUploadToast();
            return;
        }
        // Marks a transfer as running. Each EditSyncUploadCallback outcome clears the flag, so an
        // upload that never calls back blocks later sends.
        CastSinkManager.getInstance().setStopped(true);
        final File sendFile = new File(fileAbsPath);
        File desFile = new File(toPhonePath);
        // The phone-side folder is the parent of toPhonePath, and the sent file keeps its local
        // name.
        String desPath = desFile.getParent();
        ArrayList<DropFileItem> dropFileItemList = new ArrayList<>(1);
        dropFileItemList.add(new DropFileItem(sendFile.getName(), sendFile.length(), System.currentTimeMillis(), desPath, false, MimeTypeUtils.getMimeType(fileAbsPath), sendFile.getName()));
        HashSet<String> dropFolders = new HashSet<>();
        dropFolders.add(desPath);
        final DropUploadFilesInfo info = new DropUploadFilesInfo(String.valueOf(0), sendFile.length(), 1, 0, 0, 0, 0, "TO_PC_PHONE_MIRROR", desPath, dropFileItemList, dropFolders, null);
        EasyLog.debug("EditSyncUtil", "source端的存储路径:" + desPath + " fileName:" + sendFile.getName() + " length:" + sendFile.length());
        File sendFile2 = new File(fileAbsPath);
        EasyLog.debug("EditSyncUtil", "getAbsolutePath:" + sendFile2.getAbsolutePath() + "        length:" + sendFile2.length());
        // The dialog gets the file's size as read now, before the upload thread starts.
        ProgressManager.getInstance().getProgressCallback().showTransformDialog(sendFile2.length(), DialogType.SAVE_FILE_TO_PHONE, 1, 2000);
        final List<String> filePathList = new ArrayList<>();
        filePathList.add(fileAbsPath);
        ThreadPoolUtils.postOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                EditSyncUtil.uploadFiles(info, filePathList, fileAbsPath, listener);
            }
        });
    }
}
