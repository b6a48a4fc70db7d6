// Stand-in for com.evrebex.maxhub.crcp.video.sender.VideoSenderListener (the board maker's CRCP SDK,
// not served): what the video sender reports of the mirror's state on the board.
package com.evrebex.maxhub.crcp.video.sender;

public interface VideoSenderListener {
    void onError(String message, int code);

    void onPause(String sessionId);

    void onPlay(String sessionId);

    void onResume(String sessionId);

    void onTeardown(String sessionId);
}
