// Stand-in for com.evrebex.maxhub.crcp.media.sender.MediaPlaySenderListener (the board maker's CRCP
// SDK, not served): what the board's media player reports.
package com.evrebex.maxhub.crcp.media.sender;

public interface MediaPlaySenderListener {
    void onExitMediaByServer(int reason);

    void onMediaFail();

    void onMediaPause();

    void onMediaPlay();

    void onMediaPlayTime(int time);

    void onMediaSuccess();

    void onOutOfRange(int value);
}
