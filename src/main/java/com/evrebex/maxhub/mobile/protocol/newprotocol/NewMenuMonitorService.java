/*
 * Handles remote-control for the new protocol: it listens for remote-control replies on the shared
 * EventManager, sends remote-control and volume requests as events, and answers server-capability
 * questions from the service list CrcpManager holds. Construction ties it to the command service
 * cached by ClientManager, so a server disconnect reaches the listener set by init. Until init
 * supplies a listener, incoming replies and disconnects are dropped.
 */
package com.evrebex.maxhub.mobile.protocol.newprotocol;

import com.evrebex.maxhub.mobile.protocol.ClientManager;
import com.evrebex.maxhub.mobile.protocol.base.Command;
import com.evrebex.maxhub.mobile.protocol.base.MenuMonitor;
import com.evrebex.maxhub.mobile.protocol.newprotocol.event.Event;
import com.evrebex.maxhub.mobile.protocol.newprotocol.event.EventManager;
import com.evrebex.maxhub.mobile.protocol.old.command.CommandHandlerListener;
import com.evrebex.maxhub.mobile.protocol.old.command.CommandResponse;
import com.evrebex.maxhub.screensharesdk.common.utils.RLog;
import com.google.gson.JsonObject;

import java.util.List;

public class NewMenuMonitorService implements MenuMonitor.Service {

    private static final String TAG = "NewMenuMonitorServic";

    private Command.Service mCommandServer;

    private MenuMonitor.Listener mListener;

    /**
     * Only disconnect notifications are forwarded; this handler is registered with the command
     * service in the constructor.
     */
    private CommandHandlerListener mCommandHandlerListener = new CommandHandlerListener() {
        @Override
        public void onDisconnectServer() {
            RLog.i(TAG, "new connect monitor onDisconnectServcer");
            if (mListener != null) {
                mListener.onDisconnectServer();
            }
        }

        @Override
        public void onError(String message, int commandId) {

        }

        @Override
        public void onReceiveCommandResponse(CommandResponse response) {

        }
    };

    private EventManager.OnEventListener mOnEventListener = new EventManager.OnEventListener() {
        @Override
        public void onEvent(Event event) {
            parseRemoteControlEvent(event);
        }
    };

    /**
     * getCommandService creates the command service if ClientManager has none yet, so building
     * this object also brings up the command channel.
     */
    public NewMenuMonitorService() {
        this.mCommandServer = ClientManager.getInstance().getCommandService();
        mCommandServer.register(mCommandHandlerListener);
        EventManager.getInstance().registerListener(mOnEventListener);
    }

    /**
     * Only event ids 200 and 201 are acted on; every other id falls through to default and is
     * ignored. For 201 the event body is passed to the listener unchanged.
     */
    private void parseRemoteControlEvent(Event event) {
        switch (event.getId()) {
            // 远程控制成功
            case 200:
                if (mListener != null) {
                    mListener.onRemoteControlSuccess();
                }
                break;

            // 远程控制被占用
            case 201:
                if (mListener != null) {
                    mListener.onRemoteControlOccupied(event.getBody());
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void init(MenuMonitor.Listener listener) {
        this.mListener = listener;
    }

    /**
     * Each check reads the service list again on every call, so the answer follows whatever list
     * CrcpManager holds at that moment.
     */
    @Override
    public boolean isServerSupportMedia() {
        List<String> services = CrcpManager.getInstance().getServerServices();
        return services.contains("media_transfer.s");
    }

    @Override
    public boolean isServerSupportMirror() {
        List<String> services = CrcpManager.getInstance().getServerServices();
        return services.contains("video_mirror.c");
    }

    @Override
    public boolean isServerSupportPhoto() {
        List<String> services = CrcpManager.getInstance().getServerServices();
        return services.contains("photo_transfer.s");
    }

    /**
     * Both names must be listed: a list with remote_input.s but without video_mirror.s returns
     * false.
     */
    @Override
    public boolean isServerSupportRemoteController() {
        List<String> services = CrcpManager.getInstance().getServerServices();
        return (services.contains("remote_input.s") && services.contains("video_mirror.s"));
    }

    @Override
    public void requestForceRemoteControl() {
        Event event = new Event(1, 1, 107, null);
        EventManager.getInstance().sendEvent(event);
    }

    @Override
    public void requestRemoteControl() {
        Event event = new Event(1, 1, 100, null);
        EventManager.getInstance().sendEvent(event);
    }

    @Override
    public void requestRemoteControlVolumeGet() {
        Event event = new Event(1, 1, 109, null);
        EventManager.getInstance().sendEvent(event);
    }

    @Override
    public void requestRemoteControlVolumeSet(int volume) {
        JsonObject jo = new JsonObject();
        jo.addProperty("volume", volume);
        String body = jo.toString();
        RLog.i(TAG, "requestSetSysVolume volumeStr " + body);
        Event event = new Event(1, 1, 108, body);
        EventManager.getInstance().sendEvent(event);
    }

}
