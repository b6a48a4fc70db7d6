/*
 * Streams the projected screen as encoded video. The constructor picks an encoder: the platform
 * H.264 encoder when a regular one accepts the size, otherwise x264. It configures that encoder
 * and takes its input surface. run then, under the object lock, hooks the projection's stop
 * callback, points a virtual display at that surface and starts the encoder, then loops calling
 * onDateUpdate at a pace that board backlog feedback can lower. Encoded frames come back through
 * onEncodeVideoData, are optionally appended to a file, and are sent on as video data. The object
 * lock orders startup, resizing and release against one another.
 */
package com.evrebex.maxhub.screensharesdk.mirror.video;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.evrebex.maxhub.screensharesdk.ScreenShare;
import com.evrebex.maxhub.screensharesdk.common.codec.Resolution;
import com.evrebex.maxhub.screensharesdk.common.utils.FileUtils;
import com.evrebex.maxhub.screensharesdk.common.utils.RLog;
import com.evrebex.maxhub.screensharesdk.common.utils.SystemUtil;
import com.evrebex.maxhub.screensharesdk.mirror.video.encode.IVideoEncoder;
import com.evrebex.maxhub.screensharesdk.mirror.video.encode.MediaCodecVideoEncoder;
import com.evrebex.maxhub.screensharesdk.mirror.video.encode.VideoEncodeListener;
import com.evrebex.maxhub.screensharesdk.mirror.video.encode.X264VideoEncoder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The mirror's video: the projection's virtual display draws into the encoder's surface (the
 * platform's H.264 encoder, or x264 where the phone has none); this thread paces the frames and
 * the encoded ones go to the board.
 */
public class MirrorVideoThread extends Thread implements VideoEncodeListener {
    private static final String TAG = "MirrorVideoThread";

    private final MediaProjection mediaProjection;
    private final IVideoEncoder encoder;
    /**
     * Set from other threads and read by the loop, which ends after its current sleep once this is
     * true; a stop before run takes the lock also keeps the virtual display from being created.
     */
    private final AtomicBoolean quit = new AtomicBoolean(false);
    /**
     * While set, the loop keeps its pace but skips onDateUpdate, so no frames are pushed.
     */
    private final AtomicBoolean pause = new AtomicBoolean(false);
    private final AtomicBoolean recordVideo = new AtomicBoolean(false);
    private final int fps;
    /**
     * The current pacing rate, written by onBufferCountFeedback and read on each loop turn; it
     * starts at fps.
     */
    private volatile int frameRate;
    private volatile Resolution resolution;
    private volatile String recordVideoPath = "";
    private VirtualDisplay virtualDisplay;
    /**
     * Replaced on every encoder setup; run hands whichever surface is current to the virtual
     * display.
     */
    private Surface surface;

    public MirrorVideoThread(MediaProjection mediaProjection, Resolution resolution) {
        super(TAG);
        this.mediaProjection = mediaProjection;
        this.resolution = resolution;
        fps = ScreenShare.getInstance().getConfig().getFps();
        frameRate = fps;
        encoder = hasAvcEncoder(resolution) ? new MediaCodecVideoEncoder() : new X264VideoEncoder();
        encoder.setVideoEncodeListener(this);
        encoder.setEncoderParameter(resolution, fps, ScreenShare.getInstance().getConfig().getBitRate());
        // Read only after the parameters are set, as the surface is also re-read after each later
        // setup.
        surface = encoder.getSurface();
    }

    private static boolean hasAvcEncoder(Resolution r) {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, r.getWidth(), r.getHeight());
        // Null means no regular codec claims H.264 encoding at this width and height, so a size
        // the hardware refuses also falls back to x264.
        return new MediaCodecList(MediaCodecList.REGULAR_CODECS).findEncoderForFormat(format) != null;
    }

    @Override
    public void run() {
        RLog.i(TAG, "mirror video start " + resolution.getWidth() + "x" + resolution.getHeight());
        synchronized (this) {
            if (mediaProjection != null && !quit.get()) {
                // Android 14 wants a callback before capture; the user ending the projection ends the mirror
                mediaProjection.registerCallback(new MediaProjection.Callback() {
                    @Override
                    public void onStop() {
                        ScreenShare.getInstance().getScreenMirrorManager().stopMirror();
                    }
                }, new Handler(Looper.getMainLooper()));
                // With AUTO_MIRROR the display mirrors the default display's content into the
                // encoder's surface at the encoder's size.
                virtualDisplay = mediaProjection.createVirtualDisplay(TAG, resolution.getWidth(), resolution.getHeight(),
                        SystemUtil.getDeviceDpi(), DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, surface, null, null);
            }
            encoder.start();
        }
        while (!quit.get()) {
            if (!pause.get()) {
                encoder.onDateUpdate();
            }
            try {
                // With fps 30 the sleep is 33 ms. Math.max turns a rate of 0, which fps / 10 gives
                // when fps is under 10, into one frame a second instead of a division by zero.
                Thread.sleep(1000L / Math.max(1, frameRate));
            } catch (InterruptedException e) {
                // An interrupt from stopThreadAndWaitForRelease only cuts the sleep short; the
                // quit flag is what ends the loop.
                RLog.d(TAG, "interrupted");
            }
        }
        RLog.i(TAG, "mirror video end");
    }

    /** New size (a turned screen, another board): the encoder is set up again and the display follows. */
    public synchronized void setEncoderParameter(Resolution r) {
        resolution = r;
        encoder.setEncoderParameter(r, fps, ScreenShare.getInstance().getConfig().getBitRate());
        surface = encoder.getSurface();
        // Before run has built the display, only the encoder and surface change, and run later
        // builds the display on the new surface; after that, the display is moved to the new
        // surface and resized.
        if (virtualDisplay != null) {
            virtualDisplay.setSurface(surface);
            virtualDisplay.resize(r.getWidth(), r.getHeight(), SystemUtil.getDeviceDpi());
        }
        encoder.start();
    }

    public Resolution getEncoderRes() {
        return resolution;
    }

    /** Fewer frames as the board reports a backlog (as the board's feedback tiers go). */
    public void onBufferCountFeedback(int bufferCount) {
        // With fps 30: 8 or more buffers give 3, 5 to 7 give 6, 2 to 4 give 10, and fewer give the
        // full 30.
        if (bufferCount >= 8) {
            frameRate = fps / 10;
        } else if (bufferCount >= 5) {
            frameRate = fps / 5;
        } else if (bufferCount >= 2) {
            frameRate = fps / 3;
        } else {
            frameRate = fps;
        }
    }

    public boolean getIsPause() {
        return pause.get();
    }

    public void pauseEncode() {
        pause.set(true);
    }

    public void restartEncode() {
        pause.set(false);
    }

    public void resumeEncoding() {
        encoder.resumeEncoding();
    }

    public void sendKeyFrame() {
        encoder.requestKeyFrame();
    }

    public void setIsRecordVideo(boolean record) {
        recordVideo.set(record);
    }

    public void setRecordVideoPath(String path) {
        recordVideoPath = path;
    }

    /** Ends the loop, waits for it, then lets go of the display and the encoder. */
    public void stopThreadAndWaitForRelease() {
        quit.set(true);
        interrupt();
        try {
            // Waits at most one second; the release below runs whether or not the loop has ended
            // by then.
            join(1000);
        } catch (InterruptedException e) {
            RLog.d(TAG, "stop interrupted");
        }
        // The lock keeps release from overlapping run's setup or a resize.
        synchronized (this) {
            if (virtualDisplay != null) {
                virtualDisplay.release();
                virtualDisplay = null;
            }
            encoder.release();
        }
    }

    @Override
    public void onEncodeVideoData(byte[] data, int size, long presentationTimeUs) {
        if (recordVideo.get()) {
            FileUtils.createOrExistsFile(recordVideoPath);
            // Opens the file in append mode for every frame, so it grows as a raw stream of
            // encoded frames; a write failure is logged and the frame is still sent.
            try (FileOutputStream out = new FileOutputStream(recordVideoPath, true)) {
                out.write(data, 0, size);
            } catch (IOException e) {
                RLog.e(TAG, "record video: " + e);
            }
        }
        ScreenShare.getInstance().sendMirrorData(ScreenShare.DATA_VIDEO, data, size, presentationTimeUs);
    }

    @Override
    public void onPrepareEncoderFail(String errorMsg) {
        RLog.e(TAG, "onPrepareEncoderFail " + errorMsg);
        // A setup failure ends the whole mirror, not just this thread.
        ScreenShare.getInstance().getScreenMirrorManager().stopMirror();
    }
}
