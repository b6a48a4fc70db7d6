/*
 * Process-wide entry point to the sink network layer. A single lazily created instance logs each
 * call and forwards it unchanged to one HttpServiceNettyImpl, passing the same arguments and
 * returning the same value. Callers such as EditSyncUtil go through getInstance rather than the
 * implementation, so the transport is chosen in the constructor alone.
 */
package com.vivo.castsdk.sink.network;

import com.vivo.castsdk.sdk.common.gson.DownloadInfo;
import com.vivo.castsdk.sdk.common.gson.DropTextInfo;
import com.vivo.castsdk.sdk.common.gson.DropUploadFilesInfo;
import com.vivo.castsdk.sink.network.impl.HttpServiceNettyImpl;
import com.vivo.easy.logger.EasyLog;

import io.netty.bootstrap.Bootstrap;

import java.net.URISyntaxException;
import java.util.List;

public class NetClientProxy implements IHttpService {

    private static final String TAG = "NetClientProxy";

    /**
     * The only implementation; it is created once with the proxy and never replaced.
     */
    private final IHttpService mHttpService;


    /**
     * The nested holder is loaded on the first getInstance call, and JVM class initialization
     * builds the instance exactly once without explicit locking.
     */
    private static class Holder {
        private static final NetClientProxy sInstance = new NetClientProxy();
    }

    public static NetClientProxy getInstance() {
        return Holder.sInstance;
    }

    private NetClientProxy() {
        mHttpService = new HttpServiceNettyImpl();
    }

    @Override
    public void cancelChunked() {
        EasyLog.info(TAG, "cancelChunked");
        mHttpService.cancelChunked();
    }

    @Override
    public void destroy() {
        EasyLog.info(TAG, "destroy");
        mHttpService.destroy();
    }

    @Override
    public void downloadFiles(DownloadInfo downloadInfo,OnHttpServiceCallBack onHttpServiceCallBack) {
        EasyLog.infoConcat(TAG, "downloadFiles: ", downloadInfo);
        mHttpService.downloadFiles(downloadInfo,onHttpServiceCallBack);
    }

    @Override
    public void downloadThumbnail(String path, OnHttpServiceCallBack onHttpServiceCallBack) {
        EasyLog.infoConcat(TAG, "downloadThumbnail: path ", path);
        mHttpService.downloadThumbnail(path, onHttpServiceCallBack);
    }

    @Override
    public void init() {
        EasyLog.info(TAG, "init");
        mHttpService.init();
    }

    /**
     * Exceptions from the implementation propagate as they are; the proxy adds no handling of its
     * own.
     */
    @Override
    public Bootstrap initControlChannel(OnHandlerCallBack onHandlerCallBack) throws URISyntaxException {
        EasyLog.info(TAG, "initControlChannel: ");
        return mHttpService.initControlChannel(onHandlerCallBack);
    }

    @Override
    public Bootstrap initScreenChannel(OnHandlerCallBack onHandlerCallBack) throws URISyntaxException {
        EasyLog.info(TAG, "initScreenChannel: ");
        return mHttpService.initScreenChannel(onHandlerCallBack);
    }

    @Override
    public void uploadFiles(DropUploadFilesInfo dropUploadFilesInfo, List<String> filesPathList, int uploadMode,OnHttpServiceCallBack onHttpServiceCallBack) {
        // Logs the info, the path list and the mode in one entry before forwarding, so a failed
        // upload can be matched to its request in the log.
        EasyLog.infoConcat(TAG, "uploadFiles: ", dropUploadFilesInfo, " filesPathList ", filesPathList, " type ", uploadMode);
        mHttpService.uploadFiles(dropUploadFilesInfo, filesPathList, uploadMode, onHttpServiceCallBack);
    }

    @Override
    public void uploadTexts(DropTextInfo dropTextInfo, OnHttpServiceCallBack onHttpServiceCallBack) {
        EasyLog.infoConcat(TAG, "uploadTexts: ", dropTextInfo);
        mHttpService.uploadTexts(dropTextInfo, onHttpServiceCallBack);
    }
}
