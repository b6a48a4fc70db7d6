/*
 * Bridges the mirror service to the CrcpManager mirror sender and the projection DataSource. The
 * constructor hooks a data-controller relay into DataSource, so encode, buffer and resolution
 * events flow to the Mirror.Listener from creation on. A start command fetches the sender, caches
 * it, attaches a video relay and calls play on the current session id or, for multicast, on all
 * session ids. keepAspectRatio and stop act only on that cached sender, so they do nothing before
 * a start. The two relays translate sender and data events into listener calls, each guarded
 * against a null listener.
 */
package com.evrebex.maxhub.mobile.protocol.newprotocol.mirror;

import com.evrebex.maxhub.crcp.video.sender.MirrorSender;
import com.evrebex.maxhub.crcp.video.sender.VideoSenderListener;
import com.evrebex.maxhub.mobile.protocol.base.Mirror;
import com.evrebex.maxhub.mobile.protocol.newprotocol.CrcpManager;
import com.evrebex.maxhub.mobile.protocol.newprotocol.mirror.projection.DataController;
import com.evrebex.maxhub.mobile.protocol.newprotocol.mirror.projection.DataSource;
import com.evrebex.maxhub.screensharesdk.common.utils.RLog;

public class NewMirrorService implements Mirror.Service {

    private static final String TAG = "NewMirrorService";
    /**
     * volatile makes the listener set in init visible to whichever thread delivers the relay
     * callbacks.
     */
    private volatile Mirror.Listener mListener;
    /**
     * Null until a start command runs; it is not cleared on stop, so later calls still target the
     * last sender.
     */
    private MirrorSender mVideoSender;

    public NewMirrorService() {
        // Registered at construction, so data callbacks can arrive before init; the null checks in
        // the relay cover that window.
        DataSource.getInstance().setDataControllerListener(mOnDataControlerListener);
    }

    @Override
    public void init(Mirror.Listener listener) {
        RLog.d(TAG, "init listener" + listener);
        this.mListener = listener;
    }

    @Override
    public void keepAspectRatio(boolean isKeepAspectRatio) {
        RLog.i(TAG, "video sender keepAspectRatio ");
        // Before a start command, the setting is dropped and not remembered for the next start.
        if (mVideoSender != null) {
            mVideoSender.keepAspectRatio(isKeepAspectRatio);
        }
    }

    @Override
    public void sendOrientationChangeCommand(int width, int height) {

    }

    @Override
    public void sendStartMirrorCommand() {
        mVideoSender = CrcpManager.getInstance().getMirrorSender();
        // The relay is attached before play so that onPlay or onError from this start reach the
        // listener.
        CrcpManager.getInstance().getMirrorSender().setListener(mVideoSenderListener);
        RLog.i(TAG, "sendStartMirrorCommand");
        mVideoSender.play(CrcpManager.getInstance().getSessionId(), 0);
    }

    @Override
    public void sendStartMultiMirrorCommand() {
        mVideoSender = CrcpManager.getInstance().getMirrorSender();
        // Multicast is enabled before play so that the play call covering the session id list runs
        // in that mode.
        mVideoSender.enableMultiCast();
        CrcpManager.getInstance().getMirrorSender().setListener(mVideoSenderListener);
        RLog.i(TAG, "sendStartMultiMirrorCommand");
        mVideoSender.play(CrcpManager.getInstance().getSessionIds(), 0);
    }

    @Override
    public void sendStopMirrorCommand() {
        RLog.i(TAG, "sendStopMirrorCommand");
        if (mVideoSender != null) {
            // Only teardown is called; the cached sender is kept, so keepAspectRatio afterward
            // still reaches it.
            mVideoSender.teardown();
        }
    }
    private DataController.OnDataControlerListener mOnDataControlerListener = new DataController.OnDataControlerListener() {
        @Override
        public void onBufferCountFeedback(int bufferCount) {
            // Only counts above one are logged, e.g. 2 is logged while 0 or 1 stay silent, but
            // every count is forwarded.
            if (bufferCount > 1) {
                RLog.d(TAG, "onBufferCountFeedback " + bufferCount);
            }
            if (mListener != null) {
                mListener.onBufferCountFeedback(bufferCount);
            }
        }

        @Override
        public void onBufferIsFull(boolean isFull) {
            if (mListener != null) {
                mListener.onBufferIsFull(isFull);
            }
        }

        @Override
        public void onMirrorStartEncode() {
            RLog.d(TAG, "onMirrorStartEncode");
            if (mListener != null) {
                mListener.onMirrorStartEncode();
            }
        }

        @Override
        public void onMirrorStopEncode() {
            RLog.d(TAG, "onMirrorStopEncode");
            if (mListener != null) {
                mListener.onMirrorStopEncode();
            }
        }

        @Override
        public void onResolutionChange(int width, int height) {
            RLog.i(TAG, "NewMirrorService onResolutionChange" + width + "/" + height);
            if (mListener != null) {
                mListener.onResolutionChange(width, height);
            }
        }
    };
    private VideoSenderListener mVideoSenderListener = new VideoSenderListener() {
        @Override
        public void onError(String s, int i) {
            // The message and code from the sender are handed on unchanged as a mirror failure.
            RLog.i(TAG, "mirror fail： " + s + " " + i);
            if (mListener != null) {
                mListener.onMirrorFail(s, i);
            }
        }

        @Override
        public void onPause(String s) {
            // Pause and resume are only logged; the listener is never told about them.
            RLog.i(TAG, "mirror pause");
        }

        @Override
        public void onPlay(String s) {
            RLog.i(TAG, "mirror play");
            // The sender reporting play is treated as a successful mirror start.
            if (mListener != null) {
                mListener.onMirrorSuccess();
            }
        }

        @Override
        public void onResume(String s) {
            RLog.i(TAG, "mirror resume");
        }

        @Override
        public void onTeardown(String s) {
            RLog.i(TAG, "mirror tear down");
            // Every teardown the sender reports becomes onMirrorExitByServer, whatever its string
            // argument holds.
            if (mListener != null) {
                mListener.onMirrorExitByServer();
            }
        }
    };
}
