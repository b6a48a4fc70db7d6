/*
 * Contract for the sink's network layer. It covers file, text and thumbnail transfers that report
 * through OnHttpServiceCallBack, and it builds the control and screen channels as Netty Bootstraps
 * whose events go to an OnHandlerCallBack. NetClientProxy forwards each method to a single
 * implementation.
 */
package com.vivo.castsdk.sink.network;

import com.vivo.castsdk.sdk.common.gson.DownloadInfo;
import com.vivo.castsdk.sdk.common.gson.DropTextInfo;
import com.vivo.castsdk.sdk.common.gson.DropUploadFilesInfo;

import io.netty.bootstrap.Bootstrap;

import java.net.URISyntaxException;
import java.util.List;

public interface IHttpService {

    /**
     * Request paths on the peer. Both download paths carry a fixed id=0 query, and the mirror
     * paths name the drop-text, control and screen endpoints.
     */
    interface HttpConstant {

        //发送至手机
        String UPLOAD_DROP_FILE_TO_PHONE = "/upload/drop_file_to_phone";
        String MIRROR_DROP_TEXT_TO_PHONE = "/mirror/drop_text_to_phone";
        String MIRROR_CONTROL = "/mirror/control";
        String MIRROR_SCREEN = "/mirror/screen";

        //下拉仓库
        String PC_FILE_MANAGER_DOWNLOAD_INFO = "/pc_file_manager/download_info?id=0";
        String PC_FILE_MANAGER_DOWNLOAD = "/pc_file_manager/download?id=0";
        String PC_FILE_MANAGER_UPLOAD_FILES_INFO="/pc_file_manager/upload_files_info";
        String PC_FILE_MANAGER_DROP_FILES_INFO="/pc_file_manager/drop_files_info";

        //获取缩略图路径
        String PC_FILE_MANAGER_THUMB = "/pc_file_manager/thumb";

    }

    void downloadThumbnail(String fileId, OnHttpServiceCallBack onHttpServiceCallBack);

    void downloadFiles(DownloadInfo downloadInfo, OnHttpServiceCallBack onHttpServiceCallBack);

    /**
     * The caller's uploadMode is forwarded untouched; EditSyncUtil passes 2.
     */
    void uploadFiles(DropUploadFilesInfo dropUploadFilesInfo, List<String> filesPathList, int uploadMode,OnHttpServiceCallBack onHttpServiceCallBack);

    void uploadTexts(DropTextInfo dropTextInfo, OnHttpServiceCallBack onHttpServiceCallBack);

    void init();

    /**
     * The declared URISyntaxException reaches the caller, and the same holds for
     * initScreenChannel.
     */
    Bootstrap initControlChannel(OnHandlerCallBack onHandlerCallBack) throws URISyntaxException;

    Bootstrap initScreenChannel(OnHandlerCallBack onHandlerCallBack) throws URISyntaxException;

    void destroy();

    void cancelChunked();

}
