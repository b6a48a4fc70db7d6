package com.evrebex.maxhub.mobile.protocol.base;

/**
 * The mirror's commands to the board and what the board and the encoder feed back.
 */
public class Mirror {

    public interface Service {
        void init(Listener listener);

        void keepAspectRatio(boolean isKeepAspectRatio);

        void sendOrientationChangeCommand(int width, int height);

        void sendStartMirrorCommand();

        void sendStartMultiMirrorCommand();

        void sendStopMirrorCommand();
    }

    public interface Listener {
        void onBufferCountFeedback(int bufferCount);

        void onBufferIsFull(boolean isFull);

        void onMirrorExitByServer();

        void onMirrorFail(String message, int code);

        void onMirrorStartEncode();

        void onMirrorStopEncode();

        void onMirrorSuccess();

        /** The first protocol's success names the board's video port. */
        void onMirrorSuccess(int videoPort);

        void onOutOfRange();

        void onResolutionChange(int width, int height);
    }
}
