/*
 * Forwards media playback commands to the media play sender held by CrcpManager, and relays that
 * sender's callbacks to a MediaControl.Listener. init must run first, because it both stores the
 * listener and attaches the relay to the sender; before that, sender events never reach this
 * class. Each send method looks the sender up on the singleton again instead of caching it, and
 * only logs before delegating. The relay null-checks mListener before each forward, which covers
 * init(null).
 */
package com.evrebex.maxhub.mobile.protocol.newprotocol.control;

import com.evrebex.maxhub.crcp.media.sender.MediaPlaySenderListener;
import com.evrebex.maxhub.mobile.protocol.base.MediaControl;
import com.evrebex.maxhub.mobile.protocol.newprotocol.CrcpManager;
import com.evrebex.maxhub.screensharesdk.common.utils.RLog;

public class NewMediaControlService implements MediaControl.Service {

    private static final String TAG = "NewMediaControlService";
    private MediaControl.Listener mListener;

    @Override
    public void init(MediaControl.Listener listener) {
        this.mListener = listener;
        // This is the only place the relay is attached, so without init the send methods still
        // work but no results come back.
        CrcpManager.getInstance().getMediaPlaySender().setListener(mOnMediaPlayListener);
    }

    @Override
    public void sendChangeVolumeCommand(int volume) {
        RLog.d(TAG, "sendChangeVolumeCommand");
        // The volume value is passed through unchanged; no range check is done here.
        CrcpManager.getInstance().getMediaPlaySender().sendChangeVolumeCommand(volume);
    }

    @Override
    public void sendExitMediaCommand() {
        RLog.d(TAG, "sendExitMediaShowCommand");
        CrcpManager.getInstance().getMediaPlaySender().sendExitMediaCommand();
    }

    @Override
    public void sendMediaPauseCommand() {
        RLog.d(TAG, "sendMediaPauseCommand");
        CrcpManager.getInstance().getMediaPlaySender().sendMediaPauseCommand();
    }

    @Override
    public void sendMediaProgressCommand(double progress) {
        RLog.d(TAG, "sendMediaProgressCommand" + progress);
        // progress is a double passed through unchanged; any bounds are left to the sender.
        CrcpManager.getInstance().getMediaPlaySender().sendMediaProgressCommand(progress);
    }

    @Override
    public void sendMediaShowCommand(String ip, int port, String filePath, String filename, int mediaType) {
        // All five arguments are logged, including the file path, before being handed to the
        // sender as given.
        RLog.d(TAG, "sendMediaShowCommand" + " ip:" + ip + "/port:" + port + "/uri:" + filePath + "/name:" + filename + "/type:" + mediaType);
        CrcpManager.getInstance().getMediaPlaySender().sendMediaShowCommand(ip, port, filePath, filename, mediaType);
    }

    @Override
    public void sendMediaStartCommand() {
        RLog.d(TAG, "sendMediaStartCommand");
        CrcpManager.getInstance().getMediaPlaySender().sendMediaStartCommand();
    }
    private MediaPlaySenderListener mOnMediaPlayListener = new MediaPlaySenderListener() {
        @Override
        public void onExitMediaByServer(int i) {
            RLog.w(TAG, "Media onExitMediaByServer");
            if (mListener != null) {
                mListener.onExitMediaByServer();
            }
        }

        @Override
        public void onMediaFail() {
            RLog.d(TAG, "Media onMediaFail");
            if (mListener != null) {
                mListener.onMediaFail();
            }
        }

        @Override
        public void onMediaPause() {
            RLog.d(TAG, "Media onMediaPause");
            if (mListener != null) {
                mListener.onMediaPause();
            }
        }

        @Override
        public void onMediaPlay() {
            RLog.d(TAG, "Media onMediaPlay:");
            if (mListener != null) {
                mListener.onMediaPlay();
            }
        }

        @Override
        public void onMediaPlayTime(int i) {
            // Negative play times are dropped, e.g. -1 never reaches the listener, while 0 and
            // above are forwarded.
            if (i < 0) {
                return;
            }
            if (mListener != null) {
                mListener.onMediaPlayTime(i);
            }
        }

        @Override
        public void onMediaSuccess() {
            RLog.d(TAG, "Media onMediaSuccess");
            if (mListener != null) {
                mListener.onMediaSuccess();
            }
        }

        @Override
        public void onOutOfRange(int i) {
            RLog.e(TAG, "Media onOutOfRange:" + i);
            if (mListener != null) {
                mListener.onOutOfRange();
            }
        }
    };
}
