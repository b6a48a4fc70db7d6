package http;

import cz.msebera.android.httpclient.Header;

import httpresponse.ResponseInfo;

/** Stand-in for the object-storage SDK's upload callback: start, progress, success or failure, finish. */
public interface UploadCallback {
    void onTaskStart();

    void onProgress(double progress);

    void onTaskSuccess(int statusCode, Header[] headers);

    void onTaskFailure(int statusCode, ResponseInfo body, Header[] headers, String message, Throwable error);

    void onTaskCancel();

    void onTaskFinish();
}
