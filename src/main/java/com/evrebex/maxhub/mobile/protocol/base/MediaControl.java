/*
 * init hands the Service a Listener, and the board's replies to the playback commands come back
 * through it.
 */
package com.evrebex.maxhub.mobile.protocol.base;

/**
 * Playing a media file of the phone on the board.
 */
public class MediaControl {

    public interface Service {
        void init(Listener listener);

        void sendChangeVolumeCommand(int volume);

        void sendExitMediaCommand();

        void sendMediaPauseCommand();

        void sendMediaProgressCommand(double progress);

        /**
         * Opens a file on the board, and the other commands then act on what it plays.
         */
        void sendMediaShowCommand(String ip, int port, String filePath, String filename, int mediaType);

        void sendMediaStartCommand();
    }

    public interface Listener {
        void onExitMediaByServer();

        void onMediaFail();

        void onMediaPause();

        void onMediaPlay();

        void onMediaPlayTime(int time);

        void onMediaSuccess();

        void onOutOfRange();
    }
}
