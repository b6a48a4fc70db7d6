/*
 * Handles thumbnails the same way as DropThumbnailDownloadListener, for drags announced over the
 * WebSocket text channel. onData decodes the bytes into a Bitmap for CastSinkManager. onStart and
 * onStop each post what 2 to the owning handler's uiHandler, so the drag callback receives the
 * stored drop items on the main thread.
 */
package com.vivo.castmodule;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.vivo.easy.logger.EasyLog;

class ThumbnailDownloadListener implements TransferListener {
    final SinkMessageHandler outer;

    ThumbnailDownloadListener(SinkMessageHandler messageHandler) {
        outer = messageHandler;
    }

    @Override
    public void onStart() {
        EasyLog.debug(SinkMessageHandler.TAG, "downloadThumbnail onSuccess: ");
        outer.uiHandler.sendEmptyMessage(2);
    }

    @Override
    public void onStop() {
        EasyLog.debug(SinkMessageHandler.TAG, "downloadThumbnail onFailure: ");
        outer.uiHandler.sendEmptyMessage(2);
    }

    @Override
    public void onData(byte[] bytes) {
        EasyLog.debug(SinkMessageHandler.TAG, "downloadThumbnail onTransport: bytes.length ", bytes.length);
        Bitmap previewBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        CastSinkManager.getInstance().setBitmap(previewBitmap);
    }
}
