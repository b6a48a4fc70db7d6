/*
 * Buffers encoded video frames in a BlockingByteQueue2 for a consumer that blocks in take. push
 * tests each frame for a key frame using the current mime type and keeps a copy of the latest one.
 * Before adding any frame, it calls dropOldest(4) once more than four frames are waiting, or on a
 * key frame when resync is flagged.
 */
package com.vivo.castmodule;

/**
 * 帧队列，负责缓存编码后的视频帧
 */
public class FrameQueue {
    private final BlockingByteQueue2 frames = new BlockingByteQueue2();
    /**
     * A private copy, so later changes to the caller's array do not alter it.
     */
    private volatile byte[] lastValidFrame;

    // 状态标志
    private volatile boolean needsResync = false;
    private volatile boolean waitingForSync = false;

    public void push(byte[] frame) {
        // 检测是否是关键帧
        boolean isKey = VideoFrameUtil.isKeyFrame(frame, CastSinkManager.getInstance().getMimeType(), false);

        if (isKey) {
            // 收到关键帧，更新最后有效帧
            lastValidFrame = new byte[frame.length];
            System.arraycopy(frame, 0, lastValidFrame, 0, frame.length);

            // 如果需要resync，清理队列后再加入关键帧
            if (needsResync || frames.size() > 4) {
                frames.dropOldest(4);
            }

            needsResync = false;
            waitingForSync = false;
        } else if (frames.size() > 4) {
            frames.dropOldest(4);
        }

        frames.add(frame);
    }

    public byte[] take() throws InterruptedException {
        return (byte[]) frames.take();
    }

    public void clear() {
        frames.clear();
        needsResync = false;
        waitingForSync = false;
    }
}
