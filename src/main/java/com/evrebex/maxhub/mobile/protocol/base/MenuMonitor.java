package com.evrebex.maxhub.mobile.protocol.base;

/**
 * What the board offers, and the remote control of the board from the phone.
 */
public class MenuMonitor {

    public interface Service {
        void init(Listener listener);

        boolean isServerSupportMedia();

        boolean isServerSupportMirror();

        boolean isServerSupportPhoto();

        boolean isServerSupportRemoteController();

        void requestForceRemoteControl();

        void requestRemoteControl();

        void requestRemoteControlVolumeGet();

        void requestRemoteControlVolumeSet(int volume);
    }

    public interface Listener {
        void onDisconnectServer();

        void onRemoteControlOccupied(String body);

        void onRemoteControlSuccess();
    }
}
