/*
 * Serves a thumbnail for the file path or URI given in the fileUri query parameter. process
 * resolves the parameter to a FileInfo and responds with the app icon when it has an APK path,
 * with a 50x50 fit-center thumbnail for image or video MIME types, and with an error otherwise. A
 * missing parameter or an unsupported type gives 400, and an unresolved file or a null icon gives
 * 404. The thumbnail load blocks the calling thread until it finishes, and InterruptedException or
 * ExecutionException propagate out of process without a response being written.
 */
package com.vivo.castsdk.source.httpServer.controller;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bumptech.glide.request.FutureTarget;
import com.vivo.castmodule.FileInfo;
import com.vivo.castmodule.FileUtils2;
import com.vivo.castmodule.HttpResponses;
import com.vivo.castmodule.MimeTypeUtils;
import com.vivo.castsdk.sdk.common.utils.ImageUtils;
import com.vivo.castsdk.source.MirrorService;
import com.vivo.easy.logger.EasyLog;

import thumbnail.ThumbTransformation;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.router.Routed;

import java.io.File;
import java.util.concurrent.ExecutionException;

import imageloader.ResourceUtils;

public class ThumbController extends Controller<Object> {
    private static final String TAG = "ThumbController";

    /**
     * A BitmapDrawable returns its own bitmap; any other drawable is converted by ImageUtils.
     */
    private Bitmap getBitmapFromDrawable(@NonNull Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else {
            return ImageUtils.getBitmapFromDrawable(drawable);
        }
    }


    @Override
    public void process(ChannelHandlerContext ctx, Routed routed, Object body) throws InterruptedException, ExecutionException {
        Bitmap bitmap = null;
        EasyLog.info(TAG, "ThumbController");
        String fileUri = routed.queryParam("fileUri");
        if (TextUtils.isEmpty(fileUri)) {
            EasyLog.error(TAG, "fileuri invalid when get file thumb");
            HttpResponses
                    .responseFailure(ctx, HttpResponseStatus.BAD_REQUEST, "invalid query param " +
                            "\r\n");
            return;
        }

        FileInfo fileInfo = null;
        // URI strings are resolved against the service context; other strings are treated as
        // filesystem paths.
        if (FileUtils2.isUriString(fileUri)) {
            fileInfo = FileInfo.fromUri(Uri.parse(fileUri), MirrorService.getInstance());
        } else {
            fileInfo = FileInfo.fromFile(new File(fileUri));
        }
        if (fileInfo == null) {
            HttpResponses.responseFailure(ctx, HttpResponseStatus.NOT_FOUND, "file or Uri: " + fileUri + " not exists \r\n");
            return;
        }

        // A non-empty apkPath makes the response the app icon, whatever the MIME type.
        if (!TextUtils.isEmpty(fileInfo.apkPath)) {
            Drawable icon = FileUtils2.getApkIcon(MirrorService.getInstance(), fileInfo.apkPath);
            if (icon != null) {
                bitmap = getBitmapFromDrawable(icon);
            }
            if (bitmap == null) {
                EasyLog.error(TAG, "ThumbController bitmap is null");
                HttpResponses.responseFailure(ctx, HttpResponseStatus.NOT_FOUND, "file or Uri: " + fileUri + " bitmap is null \r\n");
            } else {
                HttpResponses.responseBitmap(ctx, bitmap);
            }
        } else {
            if (MimeTypeUtils.isImageMime(fileInfo.mimeType)
                    || MimeTypeUtils.isVideoMime(fileInfo.mimeType)) {
                // The load is requested at a 50x50 target size and passed through
                // ThumbTransformation with the MIME type and modification date.
                FutureTarget<Bitmap> futureTarget = ResourceUtils.with(MirrorService.getInstance()).load(fileInfo.uri)
                        .asBitmap()
                        .fitCenter()
                        .transform(new ThumbTransformation(fileInfo.mimeType,
                                fileInfo.dateModified, 0))
                        .submit(50, 50);

                // Blocks until decoding finishes; a failed load throws here and no response is
                // sent.
                bitmap = futureTarget.get();
                HttpResponses.responseBitmap(ctx, bitmap);
                // The target is destroyed only after the bitmap has been written to the response.
                futureTarget.onDestroy();
            } else {
                EasyLog.error(TAG, "mime_type " + fileInfo.mimeType + ", name " + fileInfo.displayName);
                HttpResponses.responseFailure(ctx, HttpResponseStatus.BAD_REQUEST, "unSupport  mime_type ext " +
                        "\r\n");
            }
        }
    }
}
