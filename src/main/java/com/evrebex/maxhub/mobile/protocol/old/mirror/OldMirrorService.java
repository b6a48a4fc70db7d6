/*
 * Sends mirroring requests over the command channel and passes the channel's replies back to a
 * Mirror.Listener. The constructor takes the command service from ClientManager and registers a
 * handler with it. Every outgoing request uses command type 6, with a command id for each action,
 * and is built by CommandUtil. Each incoming type-6 response is routed by command id, and protobuf
 * bodies are parsed here before the listener sees them. init must supply the listener before any
 * type-6 response with id 102 to 105 arrives, because those handlers call it without a null check.
 */
package com.evrebex.maxhub.mobile.protocol.old.mirror;

import com.evrebex.maxhub.mobile.protocol.ClientManager;
import com.evrebex.maxhub.mobile.protocol.base.Command;
import com.evrebex.maxhub.mobile.protocol.base.Mirror;
import com.evrebex.maxhub.mobile.protocol.old.command.CommandHandlerListener;
import com.evrebex.maxhub.mobile.protocol.old.command.CommandRequest;
import com.evrebex.maxhub.mobile.protocol.old.command.CommandResponse;
import com.evrebex.maxhub.mobile.protocol.old.protobuf.CameraInfo;
import com.evrebex.maxhub.mobile.protocol.old.protobuf.ProjectionResponseInfo;
import com.evrebex.maxhub.mobile.protocol.old.protobuf.ResolutionInfo;
import com.evrebex.maxhub.mobile.protocol.old.protobuf.ScreenDisplayInfo;
import com.evrebex.maxhub.mobile.protocol.old.utils.CommandUtil;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Desc 旧版本使用
 */

public class OldMirrorService implements Mirror.Service {
    private static final String TAG = "OldMirrorService";
    private Mirror.Listener mListener;
    private Command.Service mCommandServer;
    /**
     * Only responses of command type 6, the type every request here uses, are handled; responses
     * of any other type are ignored.
     */
    private CommandHandlerListener mCommandHandlerListener = new CommandHandlerListener() {
        @Override
        public void onReceiveCommandResponse(CommandResponse commandResponse) {
            if(commandResponse.getCommandType() == 6) {
                onHandleProjectionCommand(commandResponse);
            }
        }

        @Override
        public void onDisconnectServer() {

        }

        @Override
        public void onError(String s, int i) {

        }
    };


    /**
     * Registering in the constructor means each instance adds its own handler to the command
     * service returned by ClientManager.
     */
    public OldMirrorService() {
        mCommandServer = ClientManager.getInstance().getCommandService();
        mCommandServer.register(mCommandHandlerListener);
    }

    @Override
    public void init(Mirror.Listener listener) {
        mListener = listener;
    }

    /**
     * 动态旋转
     */
    @Override
    public void sendOrientationChangeCommand(int screenWidth, int screenHeight) {
        // Orientation is always sent as 1; only the width and height vary with the call.
        CameraInfo.WindowBody body = CameraInfo.WindowBody.newBuilder()
                .setOrientation(1)
                .setScreenWidth(screenWidth).setScreenHeight(screenHeight).build();

        byte commandType = (byte) 6;
        // Under type 6, command id 4 carries the window body with the new screen size.
        byte commandId = (byte) 4;

        CommandRequest request = CommandUtil.initCommandRequest(commandType, commandId, body);
        mCommandServer.sendRequest(request);
    }

    /**
     * 开启镜像
     */
    @Override
    public void sendStartMirrorCommand() {
        ScreenDisplayInfo.ScreenDisplayBody body = ScreenDisplayInfo.ScreenDisplayBody.newBuilder().setDisplayMode(0).build();

        // Display mode 0 is the only mode requested, and command id 2 starts the mirror.
        byte commandType = (byte) 6;
        byte commandId = (byte) 2;

        CommandRequest request = CommandUtil.initCommandRequest(commandType, commandId, body);
        mCommandServer.sendRequest(request);
    }

    /**
     * Sends the same command id as stopping the mirror.
     */
    @Override
    public void sendStartMultiMirrorCommand() {
        byte commandType = (byte) 6;
        byte commandId = (byte) 3;

        CommandRequest request = CommandUtil.initCommandRequest(commandType, commandId);
        mCommandServer.sendRequest(request);
    }

    @Override
    public void keepAspectRatio(boolean keepScale) {

    }

    /**
     * 停止镜像
     */
    @Override
    public void sendStopMirrorCommand() {
        byte commandType = (byte) 6;
        byte commandId = (byte) 3;

        // Stop carries no body, so the two-argument initCommandRequest builds the request from the
        // type and id alone.
        CommandRequest request = CommandUtil.initCommandRequest(commandType, commandId);
        mCommandServer.sendRequest(request);
    }

    private void onHandleProjectionCommand(CommandResponse commandResponse){
        // Id 102 carries a projection result and 103 means the server ended the mirror; 104 and
        // 105 both carry a resolution body, and any other id is ignored.
        switch (commandResponse.getCommandId()) {
            case 102:
                onHandleProjectionResponse(commandResponse);
                break;

            case 103:
                mListener.onMirrorExitByServer();
                break;

            case 104:
            case 105:
                onChangeResolution(commandResponse);
                break;
            default:
                break;
        }

    }

    private void onChangeResolution(CommandResponse response) {
        try {
            ResolutionInfo.ResolutionBody info = ResolutionInfo.ResolutionBody.parseFrom(response.getBody());
            // A zero width or height is dropped, so the listener never gets an empty size; for
            // example, 1920x0 is ignored. A body that fails to parse is also dropped without
            // notice.
            if (info.getScreenWidth() == 0 || info.getScreenHeight() == 0) {
                return;
            }

            mListener.onResolutionChange(info.getScreenWidth(),info.getScreenHeight());

        } catch (InvalidProtocolBufferException e) {

        }
    }

    private void onHandleProjectionResponse(CommandResponse commandResponse) {
        try {
            ProjectionResponseInfo.ResponseBody responseInfo = ProjectionResponseInfo.ResponseBody.parseFrom(commandResponse.getBody());
            // Result 1 passes the video port to the listener, -100 and -101 map to a failure and
            // an out-of-range notice, and any other result is ignored.
            switch (responseInfo.getResuleType()) {
                case 1:
                    mListener.onMirrorSuccess(responseInfo.getVideoPort());
                    break;
                case -100:
                    mListener.onMirrorFail("response fail", -100);
                    break;
                case -101:
                    mListener.onOutOfRange();
                    break;
                default:
                    break;
            }
        } catch (InvalidProtocolBufferException e) {
            // A body that fails to parse is reported as a failure with code -1, which is distinct
            // from the -100 the server sends.
            mListener.onMirrorFail(e.toString(), -1);
        }
    }
}
