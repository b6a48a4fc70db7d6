/*
 * Registers a download task posted by the client, so that DownloadController can later stream it
 * by the same id. The body arrives as a `DownloadInfo` and the id comes from the "id" query
 * parameter. A request with an id that is already registered replaces the old task. Phone-mirror
 * tasks also need pc-share support on both sides and no drag in progress. Open-file tasks are
 * stored and answered at once, and every other type is stored without further checks.
 */
package com.vivo.castsdk.source.httpServer.controller.drag;

import android.text.TextUtils;

import com.vivo.castmodule.DragDataManager;
import com.vivo.castmodule.HttpResponses;
import com.vivo.castmodule.RatioCounter;
import com.vivo.castsdk.common.utils.PcMirroringUtil;
import com.vivo.castsdk.sdk.common.gson.DownloadInfo;
import com.vivo.castsdk.source.httpServer.controller.Controller;
import com.vivo.easy.logger.EasyLog;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.router.Routed;

/**
 * 下载接口
 *
 */
public class DownloadInfoController extends Controller<DownloadInfo> {

    private static final String ACTION_DROP_END = "com.vivo.easyshare.DROP_END";
    private static final String TAG = "DownloadInfoController";

    /**
     * The method you should override to do something.
     *
     * @param ctx         channel handler context
     * @param routed      http router
     * @param deserialize java bean object deserialized from http request body
     */
    @Override
    public void process(ChannelHandlerContext ctx, Routed routed, DownloadInfo deserialize) {
        EasyLog.a(TAG, "process: request body=" + deserialize);
        String id = routed.queryParam("id");

        // The ratio counter is reset and given the new total before any validation, so a request
        // that is refused below still resets it.
        RatioCounter.getInstance().reset();
        RatioCounter.getInstance().setTotal(deserialize.getTotalSize());

        if (TextUtils.isEmpty(id)) {
            EasyLog.d(TAG, "id param lost");
            HttpResponses.responseFailure(ctx, HttpResponseStatus.FORBIDDEN, "id param lost.");
            return;
        }
        if (deserialize.getListSize() == 0) {
            EasyLog.d(TAG, "please take right body");
            HttpResponses.responseFailure(ctx, HttpResponseStatus.FORBIDDEN, "please take right body.");
            return;
        }

        if (DownloadInfoManager.getInstance().containsTask(id)) {
            // addTask keeps the first entry for an id, so the old entry is removed here to let
            // this body replace it.
            DownloadInfoManager.getInstance().removeTask(id);
            EasyLog.d(TAG, "duplicate download id:" + id);
        }
        // The manager keys tasks by getId, so the query id must be set on the body before it is
        // stored.
        deserialize.setId(id);

        EasyLog.a(TAG, "process: " + deserialize);

        if (DownloadInfoManager.FROM_PC_PHONE_MIRROR.equals(deserialize.getType())) {

            if (!PcMirroringUtil.isPcAndPhoneAllSupportPcShare()) {
                EasyLog.a(TAG, "can't drop file to pc");
                HttpResponses.responseFailure(ctx, HttpResponseStatus.BAD_REQUEST, "can't drop file to pc.");
                return;
            }
            // Only one drag may run at a time; a mirror task is refused with 403 while
            // DragDataManager still holds data.
            if (!DragDataManager.getInstance().isEmpty()) {
                EasyLog.a(TAG, "process: has drop task running");
                HttpResponses.responseFailure(ctx, HttpResponseStatus.FORBIDDEN, "has drop task running.");
                return;
            }

            showDropDialogIfNeed(deserialize);
        } else if (DownloadInfoManager.FROM_PC_OPEN_FILE.equals(deserialize.getType())) {
            // Open-file tasks skip the dialog step and are answered as soon as they are stored.
            DownloadInfoManager.getInstance().addTask(deserialize);
            HttpResponses.respondSuccess(ctx);
            return;

        } else {
            DownloadInfoManager.FROM_PC_FILE_MANAGER.equals(deserialize.getType());
        }
        if (deserialize.getListSize() <= 0) {
            EasyLog.d(TAG, "downloadFiles is empty");
        }
        // Stores the task; a duplicate id cannot reach this point because it was removed above.
        DownloadInfoManager.getInstance().addTask(deserialize);

        HttpResponses.respondSuccess(ctx);

    }

    private void showDropDialogIfNeed(DownloadInfo deserialize) {
    }
}
