/*
 * Contract for a Netty WebSocket client. It builds plain or secure bootstraps bound to a
 * WebSocketCallback and covers init, connect and disconnect. It also sends text, drop text,
 * download info and dropped file lists, each reporting its outcome to a TransferListener.
 */
package com.vivo.castmodule;

import com.vivo.castsdk.sdk.common.gson.DownloadInfo;
import com.vivo.castsdk.sdk.common.gson.DropTextInfo;
import com.vivo.castsdk.sdk.common.gson.DropUploadFilesInfo;

import io.netty.bootstrap.Bootstrap;

import java.net.URISyntaxException;
import java.util.List;

public interface NettyClientController {
    Bootstrap createBootstrap(WebSocketCallback webSocketCallback) throws URISyntaxException;

    Bootstrap createSecureBootstrap(WebSocketCallback webSocketCallback) throws URISyntaxException;

    void init();

    void connect();

    void disconnect();

    void sendText(String text, TransferListener listener);

    void sendDropText(DropTextInfo dropTextInfo, TransferListener listener);

    void sendDownloadInfo(DownloadInfo downloadInfo, TransferListener transferListener);

    void sendDropFiles(DropUploadFilesInfo dropTransFileInfo, List<String> list, int fileSize, TransferListener transferListener);
}
