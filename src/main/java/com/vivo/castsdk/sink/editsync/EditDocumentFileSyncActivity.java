/*
 * Opens a file named in intent extras in an external viewer and sends the file back each time it
 * changes. openFile queues a CastTask in the shared TaskQueue singleton, starts an
 * SdCardFileObserver on the file, runs a media scan, and starts the viewer for a result. Observer
 * events go to the UI thread, where onFileModified calls uploadDocument; the task's status is 3
 * during an upload, 1 after onReady and 2 after onRelease. Tasks are released when the viewer
 * returns, when the office process dies, on a new intent, on a failed launch and on destroy, and
 * the activity finishes once the queue is empty.
 */
package com.vivo.castsdk.sink.editsync;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import callback.ActivityMonitorCallback;

import com.vivo.castmodule.CommonUtil;
import com.vivo.castmodule.CastConfigHolder;
import com.vivo.castmodule.SdCardFileObserver;
import com.vivo.castmodule.MimeTypeUtils;
import com.vivo.castmodule.TaskQueue;
import com.vivo.castmodule.CastTask;
import com.vivo.castmodule.EditSyncUtil;
import com.vivo.castmodule.LifecycleListener;
import com.vivo.castsdk.sdk.common.settings.CastSettingManager;
import com.vivo.easy.logger.EasyLog;
import com.vivo.sdk.vivocastsdk.monitor.ActivityMonitor;
import com.vivo.sdk.vivocastsdk.monitor.MonitorManager;

import java.io.File;
import java.util.List;

public class EditDocumentFileSyncActivity extends Activity {

    private static final String TAG = "EditDocumentFileSyncActivity";

    private static final String APP_PACKAGE_VIVO_OFFICE = "com.yozo.vivo.office";
    private static final String APP_PACKAGE_VIVO_SMART_OFFICE = "com.vivo.smartoffice";

    /**
     * Incremented before each file is opened, so the first request uses 902; each CastTask stores
     * the value current when it was built.
     */
    private int requestCode = 901;
    /**
     * Started on every openFile and stopped only in onDestroy; of its callbacks, only
     * activityStopped and activityDied do anything.
     */
    private final EditActivityMonitor activityMonitor
            = new EditActivityMonitor(new ActivityMonitorCallback() {
        @Override
        public void activityPaused(int userId, int uid,
                                   ComponentName name, int processState) {
        }

        @Override
        public void activityStopped(int userId, int uid,
                                    ComponentName name, int processState) {
            EasyLog.i(TAG, " EditActivityMonitor activityStopped "
                    + name + " displayId " + processState);
        }

        @Override
        public void activityResumed(int userId, int uid,
                                    ComponentName name, int processState) {
        }

        @Override
        public void activityFinished(int userId, int uid,
                                     ComponentName name, int processState) {
        }

        @Override
        public void activityDisplayChanged(int userId, int uid,
                                           ComponentName name, int processState, boolean displayChanged) {
        }

        @Override
        public void activityDied(int pid, int uid, String processName) {
            boolean isProcessRunning = CommonUtil.isProcessRunning(pid, uid, processName);
            // The package matched below is the office package when it is installed, else the smart
            // office package, which is the same preference order as createViewIntent.
            EasyLog.iArgs(TAG, "ActivityMonitor activityDied:" + pid + "-",
                    processName, "-", isProcessRunning);
            // the office app that edits the file has died: release its task
            if (processName.contains(!CommonUtil.isPackageInstalled(EditDocumentFileSyncActivity.this, APP_PACKAGE_VIVO_OFFICE) ?
                    APP_PACKAGE_VIVO_SMART_OFFICE : APP_PACKAGE_VIVO_OFFICE)) {
                // Releases only when the process is really gone and exactly one task is queued;
                // with two or more tasks the queue is left alone.
                if (!isProcessRunning) {
                    List<CastTask> castTasks = TaskQueue.getInstance().getTasks();
                    if (castTasks != null && castTasks.size() == 1) {
                        releaseFileRecord(TaskQueue.getInstance().peekTask());
                        TaskQueue.getInstance().removeFirstTask();
                        if (TaskQueue.getInstance().getTasks() == null
                                || TaskQueue.getInstance().getTasks().size() == 0) {
                            EasyLog.i(TAG, "finish()");
                            finish();
                        }
                    }
                }
            }
        }

        public void onCallback(String name, Object... objects) {
        }
    });

    /**
     * Runs when the viewer started by startActivityForResult returns, whatever requestCode it
     * carries. It follows the same single-task rule as activityDied: release and remove the head,
     * and finish once the queue is empty.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EasyLog.i(TAG, "onActivityResult requestCode: " + requestCode);

        List<CastTask> castTasks = TaskQueue.getInstance().getTasks();
        if (castTasks != null && castTasks.size() == 1) {
            releaseFileRecord(TaskQueue.getInstance().peekTask());
            TaskQueue.getInstance().removeFirstTask();
            if (TaskQueue.getInstance().getTasks() == null
                    || TaskQueue.getInstance().getTasks().size() == 0) {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EasyLog.i(TAG, "onCreate");

        int styleId = CastSettingManager.getInstance().getStyleId();
        // -1 means no custom style, so the default theme is kept.
        if (styleId!=-1) {
            this.setTheme(styleId);
        }

        // Removes the most recently added entry from the list getTasks returns before this
        // intent's file is queued; for example, with [A, B], B is removed.
        if(TaskQueue.getInstance().getTasks() != null
                && TaskQueue.getInstance().getTasks().size() > 0) {
            int taskQueueSize = TaskQueue.getInstance().getTasks().size();
            TaskQueue.getInstance().getTasks().remove(taskQueueSize-1);
        }

        openFileFromIntent(getIntent());
    }

    /**
     * Stops the monitor first, then releases every remaining task's observer and temp file, and
     * empties the shared queue.
     */
    @Override
    protected void onDestroy() {
        EasyLog.i(TAG, "onDestroy");
        //1.release monitors
        MonitorManager.getInstance().stopMonitor(activityMonitor);

        //2.clear data
        if(TaskQueue.getInstance().getTasks() != null
                && TaskQueue.getInstance().getTasks().size() > 0) {
            for (CastTask task : (List<CastTask>) TaskQueue.getInstance().getTasks()) {
                releaseFileRecord(task);
            }
        }
        TaskQueue.getInstance().clearTasks();

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        EasyLog.i(TAG, "onNewIntent");
        // With [A, B], B is removed from the list, then A is released and removed, leaving an
        // empty queue before the new file is opened.
        if(TaskQueue.getInstance().getTasks() != null
                && TaskQueue.getInstance().getTasks().size() > 0) {
            int taskQueueSize = TaskQueue.getInstance().getTasks().size();
            TaskQueue.getInstance().getTasks().remove(taskQueueSize-1);
            releaseFileRecord(TaskQueue.getInstance().peekTask());
            TaskQueue.getInstance().removeFirstTask();
        }
        openFileFromIntent(intent);
    }

    /**
     * Deletes the edited copy, and also its directory when that is a subfolder under Download/投屏.
     * File.delete removes only an empty directory, so a folder still holding other files stays.
     */
    private void deleteTempFiles(CastTask task) {
        if (task.filePath == null) return;

        File editFile = new File(task.filePath);
        if(editFile.exists()) {
            editFile.delete();
        }
        //also delete the parent folder when it lies below Download/投屏
        String dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                + File.separator + "投屏";
        // Gives the index of the separator before the file name: for /x/Download/投屏/a/doc.txt, the
        // length 23 minus 7 minus 1 is 15, so parentPath is /x/Download/投屏/a.
        int from = editFile.getAbsolutePath().length()- editFile.getName().length()-1;
        String parentPath = editFile.getAbsolutePath().substring(0, from);
        // The length check excludes the 投屏 folder itself, so only a deeper folder is removed.
        if (parentPath.startsWith(dirPath) && parentPath.length() > dirPath.length()) {
            File deleteParentFile = new File(parentPath);
            if (deleteParentFile.exists()) {
                deleteParentFile.delete();
            }
        }
    }

    /**
     * Moves to the UI thread, so onFileModified and its status checks run there whichever thread
     * the observer listener calls from.
     */
    private void postFileChanged(String padFilePath, String sourceFilePath) {
        runOnUiThread(() -> onFileModified(padFilePath, sourceFilePath));
    }

    /**
     * Returns without queuing anything if the file is missing. Otherwise the task is queued and
     * watched before the viewer exists, so edits are caught from the start. The viewer launches
     * only after the media scan supplies a content Uri.
     */
    public void openFile(String fileName, String sourcePodeFileUri, String SourceOriginPath, long fileSize, String fileType) {
        File file = new File(sourcePodeFileUri);
        if (!file.exists()) {
            EasyLog.e(TAG, "文件不存在，请检查路径：" + sourcePodeFileUri);
            return;
        }
        SdCardFileObserver cardFileObserver = new SdCardFileObserver(file);
        // The listener captures this file's two paths, so each change uploads this file to its
        // SourceOriginPath.
        cardFileObserver.setListener(() -> postFileChanged(sourcePodeFileUri, SourceOriginPath));
        CastTask castTask = new CastTask(requestCode, cardFileObserver, fileName, sourcePodeFileUri
                , SourceOriginPath, fileSize, fileType);
        TaskQueue.getInstance().addTask(castTask);

        //start watching
        cardFileObserver.startWatching();

        Context context = this;
        MonitorManager.getInstance().startMonitor(activityMonitor);
        MediaScannerConnection.scanFile(context,
                new String[]{file.toString()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        try {
                            // requestCode is the field's value when the scan completes, not when
                            // openFile ran.
                            startActivityForResult(createViewIntent(sourcePodeFileUri, uri), requestCode);
                        } catch (ActivityNotFoundException e) {
                            // No app handles the intent: the head of the queue is released and
                            // removed, and the activity finishes if nothing is left.
                            EasyLog.e(TAG, "ActivityNotFoundException:" + e.getMessage());
                            List<CastTask> castTasks = TaskQueue.getInstance().getTasks();
                            if(castTasks != null ) {
                                if(castTasks.size() > 0) {
                                    releaseFileRecord(TaskQueue.getInstance().peekTask());
                                    TaskQueue.getInstance().removeFirstTask();
                                }
                            }
                            if (TaskQueue.getInstance().getTasks() == null
                                    || TaskQueue.getInstance().getTasks().size() == 0) {
                                finish();
                            }
                        }
                    }
                });

    }

    /**
     * A null task is ignored. The observer is stopped, its listener cleared and the reference
     * nulled, so a second release skips this block.
     */
    private void releaseFileRecord(CastTask task) {

        if (task == null) {
            return;
        }
        if (task.fileObserver != null) {
            task.fileObserver.stopWatching();
            task.fileObserver.clearListener();
            task.fileObserver = null;
        }
        // keep the file while its upload is running or has failed
        if (task.status != 2
                && task.status != 3) {
            // Reached for status 1, which onReady sets after a successful upload.
            deleteTempFiles(task);
        }
    }

    /**
     * The MIME type comes from the file path, not from the intent's mimeType extra. Read and write
     * grants on the scanned Uri let the editor save back to the watched file. If neither office
     * package is installed, no package is set and any app that handles VIEW for that type may open
     * the file.
     */
    private Intent createViewIntent(String sourcePodeFileUri, Uri uri) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, MimeTypeUtils.getMimeType(sourcePodeFileUri));
        if (CommonUtil.isPackageInstalled(EditDocumentFileSyncActivity.this, APP_PACKAGE_VIVO_OFFICE)) {
            EasyLog.i(TAG, "APP_PACKAGE_VIVO_OFFICE");
            intent.setPackage(APP_PACKAGE_VIVO_OFFICE);
        } else if(CommonUtil.isPackageInstalled(EditDocumentFileSyncActivity.this, APP_PACKAGE_VIVO_SMART_OFFICE)){
            EasyLog.i(TAG, "APP_PACKAGE_VIVO_SMART_OFFICE");
            intent.setPackage(APP_PACKAGE_VIVO_SMART_OFFICE);
        }
        return intent;
    }

    private void openFileFromIntent(Intent intent) {
        try {
            // A null intent returns before requestCode is incremented.
            if (intent == null) {
                EasyLog.i(TAG, "intent is null");
                return;
            }
            requestCode++;
            String sourcePodeFileUri = intent.getStringExtra("fileAbsPath");
            String fileName = intent.getStringExtra("fileName");
            String SourceOriginPath = intent.getStringExtra("savePath");
            // A missing size extra gives 0.
            long fileSize = intent.getLongExtra("fileSize", 0L);
            String mimeType = intent.getStringExtra("mimeType");

            EasyLog.i(TAG, "openFile==>fileAbsPath:" + sourcePodeFileUri + " SourceOriginPath:"
                    + SourceOriginPath + "     mimeType:" + mimeType);

            openFile(fileName, sourcePodeFileUri, SourceOriginPath, fileSize, mimeType);
        } catch (Exception e) {
            EasyLog.i(TAG, "init: e " + e);
        }
    }

    private void onFileModified(String padFilePath, String sourceFilePath) {
        EasyLog.i(TAG, "文件已经修改,触发文件上传同步~");
        // skip while an upload is already running
        if(TaskQueue.getInstance().peekTask() != null
                && TaskQueue.getInstance().peekTask().status != 3) {
            uploadDocument(padFilePath, sourceFilePath, TaskQueue.getInstance().peekTask());
        }
    }

    private void uploadDocument(String padFilePath, String sourceFilePath, CastTask task) {
        // Set before the send, so change events are skipped until onReady sets 1 or onRelease sets
        // 2; after either, a later change uploads again.
        task.status = 3;
        EditSyncUtil.sendFileToPhone(padFilePath, sourceFilePath, new LifecycleListener() {
            @Override
            public void onReady() {
                EasyLog.i(TAG, "padFilePath:" + padFilePath);
                EasyLog.i(TAG, "sourceFilePath:" + sourceFilePath);
                EasyLog.i(TAG, "文件上传同步成功！");
                task.status = 1;
                // Logged with size 0, the flags true and true, and code 0; onRelease logs the
                // flags true and false with code 106.
                CastConfigHolder.getInstance().getConfig().onSaveDocumentRelayDownloadNodeLog(sourceFilePath, 0L,
                        "SAVE_FILE_TO_PHONE", true, true, 0);
            }

            @Override
            public void onRelease() {
                task.status = 2;
                CastConfigHolder.getInstance().getConfig().onSaveDocumentRelayDownloadNodeLog(sourceFilePath, 0L,
                        "SAVE_FILE_TO_PHONE", true, false, 106);
            }
        });
    }


    /**
     * Thin subclass that passes the callback to ActivityMonitor and adds no behavior.
     */
    public class EditActivityMonitor extends ActivityMonitor {
        public EditActivityMonitor(ActivityMonitorCallback callback) {
            super(callback);
        }
    }
}
