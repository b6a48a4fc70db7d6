/*
 * Handles a file that the sink has opened or edited locally. startAlbumActivity media-scans the
 * file and opens it in a viewer, uploadSync sends it back to the source's save folder through
 * NetClientProxy, and delFile removes the local copy once the upload succeeds. The static
 * fileAbsPath list carries the opened path between calls, and the next startAlbumActivity deletes
 * those files before it tracks a new one. The CastSinkManager upload flag is set true in
 * uploadSync and cleared in the callback's onEnd, onSuccess and onFailed, so a second uploadSync
 * is refused while one is running.
 */
package com.vivo.castsdk.sink.editsync;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import com.vivo.castmodule.LifecycleListener;
import com.vivo.castmodule.MimeTypeUtils;
import com.vivo.castsdk.common.utils.FileUtils;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.DialogType;
import com.vivo.castsdk.sdk.common.ProgressManager;
import com.vivo.castsdk.sdk.common.gson.DropFileItem;
import com.vivo.castsdk.sdk.common.gson.DropUploadFilesInfo;
import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.castsdk.sdk.sink.CastSink;
import com.vivo.castsdk.sink.CastSinkManager;
import com.vivo.castsdk.sink.network.NetClientProxy;
import com.vivo.castsdk.sink.network.OnHttpServiceCallBack;
import com.vivo.castsdk.source.PCShareManager;
import com.vivo.easy.logger.EasyLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class EditSyncUtil {

    private static final String TAG = "EditSyncUtil";

    /**
     * Paths opened by startAlbumActivity that are still on disk; null until the first open and
     * reset to null by clearFilePathList, so after a successful open it holds exactly that one
     * path.
     */
    private static List<String> fileAbsPath; //文件路径集合

    /**
     * Runs on the background thread posted by uploadSync, and the mode value 2 is passed through
     * unchanged. On success it closes the progress entry, deletes the local copy and calls
     * callback.onReady; on failure it calls callback.onRelease and reports failure code 6 for the
     * drop target package. Each of onEnd, onSuccess and onFailed clears the upload flag.
     */
    private static void uploadFilesWithCallback(DropUploadFilesInfo dropUploadFilesInfo, List filesPathList, String filePath, LifecycleListener callback){
        NetClientProxy.getInstance().uploadFiles(dropUploadFilesInfo, filesPathList, 2, new OnHttpServiceCallBack() {
            // Last offset seen, so that onProgress can report deltas instead of running totals.
            long mEntryProgress = 0;

            @Override
            public void onEnd() {
                EasyLog.info(TAG,"uploadFiles onEnd ");
                CastSinkManager.get().setUploadDocumentFile(false);
                // onEnd also clears the cancelled flag, so the next upload does not begin marked
                // as cancelled.
                CastSink.getInstance().setUpFileCancelled(false);
            }

            @Override
            public void onProgress(long offset, long total) {
                // The progress callback takes increments: offsets 100 then 250 are reported as 100
                // and then 150, and total is not used.
                long increment = offset - mEntryProgress;
                EasyLog.infoConcat(TAG,"uploadFiles increment:",increment);
                ProgressManager.getInstance().getProgressCallback().updateProgress(increment);
                mEntryProgress = offset;

            }

            @Override
            public void onSuccess() {
                EasyLog.info(TAG,"uploadFiles onSuccess: ");
                CastSinkManager.get().setUploadDocumentFile(false);
                ProgressManager.getInstance().getProgressCallback().finishTransform(filePath);
                delFile(filePath);
                if (callback != null) {
                    callback.onReady();
                }
            }

            @Override
            public void onFailed() {
                EasyLog.info(TAG,"uploadFiles onFailed: ");
                if (callback != null) {
                    callback.onRelease();
                }
                CastSinkManager.get().setUploadDocumentFile(false);
                ProgressManager.getInstance().getProgressCallback().TransformFailed(PCShareManager.getInstance().getDropTargetPackage(),filePath, 6);
            }
        });
    }


    /**
     * Deletes every tracked file through delFile, including its emptied parent under the cast
     * folder, then drops the list; an empty or null list simply ends as null.
     */
    private static void clearFilePathList(){
        if (fileAbsPath != null && fileAbsPath.size() > 0) {
            for (String toDeletepath : fileAbsPath) {
                delFile(toDeletepath);
            }
            fileAbsPath.clear();
        }
        fileAbsPath = null;
    }

    /**
     * Deletes the file if it exists and asks FileUtils to send a media scan broadcast so the media
     * store drops it. It then removes the parent folder only when that folder lies strictly below
     * the cast subfolder of the public Downloads directory. File.delete succeeds on a directory
     * only when it is empty, so folders that still hold other files stay.
     */
    public static void delFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
            FileUtils.sendMediaScanBroadcast(CastContextProvider.getInstance().getContext(), file);
        }
        String tempPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + "投屏";
        // Strips the name and one separator: for ".../Download/<cast>/sub/a.jpg" the parent is
        // ".../Download/<cast>/sub", which passes the check below, while ".../Download/<cast>"
        // itself fails the length test and is kept.
        String parentPath = file.getAbsolutePath().substring(0, file.getAbsolutePath().length() - file.getName().length() - 1);
        // 删除投屏目录下的父目录
        if (parentPath.startsWith(tempPath) && parentPath.length() > tempPath.length()) {
            File parentFile = new File(parentPath);
            if (parentFile.exists()) {
                parentFile.delete();
            }
        }
    }

    @SuppressLint("SecDev_Intent_06")
    private static Intent getFileIntent(String fileName, Uri uri) {
        // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an Activity.
        // The URI grant flags let the viewer read and write the content URI returned by the scan,
        // and the MIME type is worked out from the file name.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setDataAndType(uri, MimeTypeUtils.getMimeType(fileName));
        return intent;
    }

    public static void startAlbumActivity(String filePath) {
        // Runs before the existence check, so earlier files are deleted even when the new path
        // turns out to be missing.
        clearFilePathList();
        File file = new File(filePath);
        if (!file.exists()){
            EasyLog.warn(TAG, "文件不存在，请检查路径：" + filePath);
            return ;
        }
        if (fileAbsPath == null) {
            fileAbsPath = new ArrayList<>();
        }

        fileAbsPath.add(filePath);
        EasyLog.info(TAG, "addEditSyncEntity fileAbsPath size:" + fileAbsPath.size());
        // The viewer is started from the scan-completion listener because the URI handed to it is
        // the one the scan returns; if startActivity throws, the error is logged and swallowed.
        MediaScannerConnection.scanFile(CastContextProvider.getInstance().getContext(),
                new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        try {
                            CastContextProvider.getInstance().getContext().startActivity(getFileIntent(path, uri));
                        } catch (Exception e) {
                            EasyLog.error(TAG, "onScanCompleted: e ", e);
                        }
                    }
                });

    }


    /**
     * Refuses to start, showing a notice for each case, while the source is opening a file, while
     * this device is dragging, or while another upload is running. Otherwise it claims the upload
     * flag and describes the single file to the source before uploading it.
     */
    public static void uploadSync(String filePath, String sourceSavePath, final LifecycleListener callback) {
        // CastSinkManager.get().isOpenFile() Source端正在打开文件
        if (CastSinkManager.get().isOpenFile()) {
            CastSinkManager.get().fileHasBeenOpenedAndOccupied();
            return;
        }
        // ProgressManager.getInstance().getStatus() 当前设备处于拖动状态
        if (ProgressManager.getInstance().getStatus()) {
            ProgressManager.getInstance().getProgressCallback().onDragging();
            return;
        }

        if (CastSinkManager.get().isUploadDocumentFile()) {
            CastSinkManager.get().onShowToastDocumentUpload();
            return;
        }
        // Set before the upload is queued, so a repeated request is turned away until the callback
        // clears the flag.
        CastSinkManager.get().setUploadDocumentFile(true);
        File file = new File(filePath);
        // The source receives the folder of sourceSavePath, not its file name: "/docs/report.docx"
        // gives "/docs". The item itself keeps the local file name.
        String savePath = new File(sourceSavePath).getParent();
        ArrayList<DropFileItem> dropFileItems = new ArrayList<>(1);
        dropFileItems.add(new DropFileItem(file.getName(),
                file.length(),
                System.currentTimeMillis(), savePath, false,
                MimeTypeUtils.getMimeType(filePath), file.getName()));
        HashSet<String> paths = new HashSet<>();
        paths.add(savePath);
        // Describes one file of file.length() bytes under savePath; the remaining numeric fields
        // are passed as fixed values.
        DropUploadFilesInfo dropUploadFilesInfo = new DropUploadFilesInfo(String.valueOf(0), file.length(), 1,
                0, 0, 0, 0, "TO_PC_PHONE_MIRROR", savePath,
                dropFileItems, paths, null);
        EasyLog.info(TAG, "source端的存储路径:" + savePath + " fileName:" + file.getName() + " length:" + file.length());
        File file1 = new File(filePath);
        EasyLog.info(TAG, "getAbsolutePath:" + file1.getAbsolutePath() + "        length:" + file1.length());

        // The dialog is opened with the file size before the background upload starts sending
        // progress increments.
        ProgressManager.getInstance().getProgressCallback().
                showTransformDialog(file1.length(), DialogType.SAVE_FILE_TO_PHONE, 1, 2000);

        List filesPathList = new ArrayList();
        filesPathList.add(filePath);
        // The network call runs off the caller's thread, so uploadSync returns at once and results
        // arrive only through the callback.
        ThreadPoolUtils.postOnBackgroundThread(() -> {
            uploadFilesWithCallback(dropUploadFilesInfo, filesPathList, filePath,callback);
        });
    }
}
