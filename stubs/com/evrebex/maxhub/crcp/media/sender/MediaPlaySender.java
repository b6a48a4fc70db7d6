// Stand-in for com.evrebex.maxhub.crcp.media.sender.MediaPlaySender (the board maker's CRCP media
// sender, not served; the player is on the board). Each command goes on the CRCP session's TCP
// connection as a control line ([3][int length][long 0][UTF-8 "media <command> <args>"]); a
// command that can't be written is reported as onMediaFail.
package com.evrebex.maxhub.crcp.media.sender;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class MediaPlaySender {
    private final DataOutputStream out;
    private volatile MediaPlaySenderListener listener;

    public MediaPlaySender(DataOutputStream out) {
        this.out = out;
    }

    public void setListener(MediaPlaySenderListener listener) {
        this.listener = listener;
    }

    public void sendChangeVolumeCommand(int volume) {
        send("volume " + volume);
    }

    public void sendExitMediaCommand() {
        send("exit");
    }

    public void sendMediaPauseCommand() {
        send("pause");
    }

    public void sendMediaProgressCommand(double progress) {
        send("progress " + progress);
    }

    public void sendMediaShowCommand(String ip, int port, String filePath, String fileName, int mediaType) {
        send("show " + ip + " " + port + " " + mediaType + " " + filePath + "\t" + fileName);
    }

    public void sendMediaStartCommand() {
        send("start");
    }

    private void send(String command) {
        byte[] bytes = ("media " + command).getBytes(StandardCharsets.UTF_8);
        try {
            if (out == null) {
                throw new IOException("no session to the board");
            }
            synchronized (out) {
                out.writeByte(3);
                out.writeInt(bytes.length);
                out.writeLong(0L);
                out.write(bytes);
                out.flush();
            }
        } catch (IOException e) {
            MediaPlaySenderListener l = listener;
            if (l != null) {
                l.onMediaFail();
            }
        }
    }
}
