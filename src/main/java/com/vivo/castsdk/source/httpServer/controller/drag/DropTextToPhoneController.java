/*
 * Takes text dragged from the PC onto the mirrored phone screen and drops it on the phone.
 * `process` first requires pc-share support on both sides. It then maps the drop point from the
 * PC's view to phone coordinates. Finally it injects a text drop or ends the drag, depending on
 * whether the registered `PCShareManager` supports drop, and answers success either way.
 */
package com.vivo.castsdk.source.httpServer.controller.drag;

import android.graphics.Point;

import com.vivo.castmodule.DragManager;
import com.vivo.castmodule.HttpResponses;
import com.vivo.castmodule.Position;
import com.vivo.castmodule.ScreenCaptureManager;
import com.vivo.castsdk.common.bean.Device;
import com.vivo.castsdk.common.utils.PcMirroringUtil;
import com.vivo.castsdk.sdk.common.gson.DropTextInfo;
import com.vivo.castsdk.sdk.common.gson.Size;
import com.vivo.castsdk.source.PCShareManager;
import com.vivo.castsdk.source.httpServer.controller.Controller;
import com.vivo.easy.logger.EasyLog;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.router.Routed;

/**
 * mirror视频文本拖拽，通过http协议接收拖拽文本
 *
 */
public class DropTextToPhoneController extends Controller<DropTextInfo> {

    public static final String TAG = "DropTextToPhoneController";

    /**
     * Rewrites x and y in place: the point is given relative to the sender's screen_width and
     * screen_height and getPhysicalPoint maps it to the phone's physical coordinates; with no
     * capture device or no mapped point, the original values stay and only a log line is written.
     */
    private void initialize(DropTextInfo argument) {
        EasyLog.h(TAG, "initialize");
        Device currentDevice = ScreenCaptureManager.getInstance().getDevice();
        if (currentDevice != null) {
            Point targetPoint = currentDevice.getPhysicalPoint(new Position(new Point(argument.getX(), argument.getY()), new Size(argument.getScreen_width(), argument.getScreen_height())));
            if (targetPoint == null) {
                EasyLog.d(TAG, "point is null, may cause wrong position");
            } else {
                argument.setX(targetPoint.x);
                argument.setY(targetPoint.y);
            }
        } else {
            EasyLog.d(TAG, "device is null, may cause wrong position");
        }
        EasyLog.h(TAG, argument.toString());
    }

    private boolean shouldRecieveText() {
        return true;
    }

    @Override
    public void process(ChannelHandlerContext ctx, Routed routed, DropTextInfo deserialize) {

        // Refused with 400 before the coordinates are touched when either side lacks pc-share
        // support.
        if (!PcMirroringUtil.isPcAndPhoneAllSupportPcShare()) {
            EasyLog.a(TAG, "can't drop text to mirror");
            HttpResponses.responseFailure(ctx, HttpResponseStatus.BAD_REQUEST, "can't drop text to mirror.");
            return;
        }

        initialize(deserialize);
        if (!shouldRecieveText()) {
            HttpResponses.responseRely(ctx, "reject file", 400);
            return;
        }

        EasyLog.a(TAG, deserialize.toString());
        if (PCShareManager.getRegisteredInstance().isSupportDrop()) {
            // The injected event carries the coordinates initialize has already rewritten.
            DragManager.getInstance().injectDragDropEventForText(deserialize);
        } else {
            // Without drop support the drag is ended instead of injecting the text.
            DragManager.getInstance().notifyEndDrop();
        }
        // Success is returned both when the text was injected and when the drag was only ended.
        HttpResponses.respondSuccess(ctx);
    }
}
