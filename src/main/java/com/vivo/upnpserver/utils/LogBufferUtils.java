/*
 * Holds one shared log buffer and uploads log files to cloud storage. initLogBuffer must run
 * first: it builds the buffer and attaches the shared upload client with an enabled config, and
 * the logging and upload methods rely on these static fields. updateLogBuffer runs on the app's
 * executor and stores the path returned by the buffer's c() as logPath. uploadFaqLog waits half a
 * second on the main thread and then uploads whatever file logPath names.
 */
package com.vivo.upnpserver.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vivo.logbuffer.common.log.LogBuffer;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.xuanyuan.model.acl.CannedAccessControlList;
import com.vivo.xuanyuan.services.request.PutObjectRequest;

import java.io.File;

import cz.msebera.android.httpclient.Header;

public class LogBufferUtils {

    private static LogBuffer logBuffer;

    private static String logPath;

    private static cloudstorage.CloudConfig uploadConfig;

    private static cloudstorage.CloudClient cloudClient;

    /**
     * Created when the class loads, so the delayed upload task runs on the main looper.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    static LogBuffer getLogBuffer() {
        return logBuffer;
    }

    static String getLogPath() {
        return logPath;
    }

    static void setLogPath(String logPath) {
        LogBufferUtils.logPath = logPath;
    }

    static void upload(String path) {
        uploadSingleFile(path);
    }

    /**
     * The file name becomes the object key in the upnpserver-log bucket, and the request goes over
     * http with a public-read ACL. A missing file is only logged. The callbacks only write to the
     * log. cloudClient must already be set by initLogBuffer.
     */
    private static void uploadSingleFile(String path) {
        LogUtils2.logInfo("LogBufferUtils", "doSingleUpload: " + path);
        File file = new File(path);

        if (!file.exists()) {
            LogUtils2.logInfo("LogBufferUtils", "doSingleUpload file not exists");
            return;
        }

        String key = file.getName();
        PutObjectRequest request = new PutObjectRequest("upnpserver-log", key, file);
        request.setCannedAcl(CannedAccessControlList.PublicRead);
        request.setProtocol("http");
        cloudClient.putObject(request, new http.UploadCallback() {
            @Override
            public void onProgress(double progress) {

            }

            @Override
            public void onTaskCancel() {
                LogUtils2.logInfo("LogBufferUtils", "onTaskCancel");
            }

            @Override
            public void onTaskFailure(int statusCode, httpresponse.ResponseInfo bodyAsBinary, Header[] header, String s, Throwable error) {
                LogUtils2.logInfo("LogBufferUtils", "onTaskFailure: " + statusCode);
            }

            @Override
            public void onTaskFinish() {
                LogUtils2.logInfo("LogBufferUtils", "onTaskFinish");
            }

            @Override
            public void onTaskStart() {
                LogUtils2.logInfo("LogBufferUtils", "onTaskStart");
            }

            @Override
            public void onTaskSuccess(int statusCode, Header[] response) {
                LogUtils2.logInfo("LogBufferUtils", "onTaskSuccess: " + statusCode);
                for (Header header : response) {
                    LogUtils2.logVerbose("LogBufferUtils", "-------------Header: " + header);
                }
            }
        });
    }

    /**
     * get LogBuffer name.
     *
     * @return file name of the last dumped log buffer.
     */
    public static String getLogBufferName() {
        LogUtils2.logInfo("LogBufferUtils", "getLogBufferPath: " + logPath);
        // Returns the text after the last slash, so "/a/b/x.log" gives "x.log"; with no slash,
        // lastIndexOf gives -1 and the whole path comes back.
        int index = logPath.lastIndexOf("/");
        return logPath.substring(index + 1);
    }

    /**
     * initLogBuffer
     */
    public static void initLogBuffer() {
        logBuffer = new logbuffer.LogBufferBuilder().setName("buffer1").setBufferSize(8000).build();
        logBuffer.p(Boolean.TRUE);
        logBuffer.j("LogBufferUtils", "initLogBuffer");
        initUploader(UpnpApplication.getInstance().getApplicationContext());
    }

    /**
     * logCast
     */
    public static void logCast(String msg) {
        logBuffer.j("Cast", msg);
    }

    /**
     * logZenleren
     */
    public static void logZenleren(String msg) {
        logBuffer.j("Zenleren", msg);
    }

    /**
     * logWithTag
     */
    public static void logWithTag(String tag, String msg) {
        // A tag "Net" is written as "UpnpBuf-Net".
        String logTag = "UpnpBuf-" + tag;
        logBuffer.j(logTag, msg);
    }

    private static void initUploader(Context context) {
        // Only the first call configures the client, and it replaces the config set by
        // CloudClientHolder with a new enabled one.
        if (cloudClient == null) {
            cloudClient = CloudClientHolder.getClient(context);
            uploadConfig = cloudstorage.CloudConfig.create();
            uploadConfig.setEnabled(Boolean.TRUE);
            cloudClient.setConfig(uploadConfig);
        }
    }

    /**
     * uploadFaqLog
     */
    public static void uploadFaqLog() {
        LogUtils2.logInfo("LogBufferUtils", "upLoadFAQLog()");
        // The value returned by c() is not kept here; the upload 500 ms later uses the logPath
        // last stored by updateLogBuffer.
        logBuffer.c();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                upload(getLogPath());
            }
        }, 500);
    }

    /**
     * updateLogBuffer
     */
    public static void updateLogBuffer() {
        LogUtils2.logInfo("LogBufferUtils", "updateLogBuffer");
        UpnpApplication.
                getInstance().
                getTaskExecutor().
                getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Runs off the calling thread; the returned path becomes logPath and is
                        // then written into the buffer itself.
                        setLogPath(getLogBuffer().c());
                        logWithTag("LogBufferUtils", "dumpBuffersToFileSync: "
                                + getLogPath());
                    }
                });
    }
}
