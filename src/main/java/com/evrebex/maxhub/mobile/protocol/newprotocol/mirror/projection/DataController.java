package com.evrebex.maxhub.mobile.protocol.newprotocol.mirror.projection;

import com.evrebex.maxhub.crcp.video.sender.MirrorSender;
import com.evrebex.maxhub.mobile.protocol.newprotocol.CrcpManager;

/**
 * Takes the encoded frames of the mirror (screen or camera) to the session's video sender, and
 * tells its listener when the sender wants frames and when it stops.
 */
public class DataController implements MirrorSender.EncodeListener {

    public interface OnDataControlerListener {
        void onBufferCountFeedback(int bufferCount);

        void onBufferIsFull(boolean isFull);

        void onMirrorStartEncode();

        void onMirrorStopEncode();

        void onResolutionChange(int width, int height);
    }

    private volatile OnDataControlerListener mListener;

    void setListener(OnDataControlerListener listener) {
        mListener = listener;
    }

    public void addPackage(byte[] data, int size, long timeStampUs) {
        CrcpManager.getInstance().getMirrorSender().sendFrame(data, size, timeStampUs);
    }

    @Override
    public void onStartEncode() {
        OnDataControlerListener listener = mListener;
        if (listener != null) {
            listener.onMirrorStartEncode();
        }
    }

    @Override
    public void onStopEncode() {
        OnDataControlerListener listener = mListener;
        if (listener != null) {
            listener.onMirrorStopEncode();
        }
    }
}
