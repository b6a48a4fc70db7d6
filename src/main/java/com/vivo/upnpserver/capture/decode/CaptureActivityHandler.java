/*
 * Runs the scanner's main-thread side of a two-thread loop. It asks ActivityRouter for a preview
 * frame aimed at the decode thread's handler, and gets back decode_succeeded or decode_failed. A
 * success goes to the activity and stops the loop until restart_preview arrives. A failure asks
 * for the next frame at once. The state field keeps only one frame request in flight.
 */
package com.vivo.upnpserver.capture.decode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.capture.CaptureActivity;

import java.util.Vector;

import camera.ActivityRouter;

/**
 * The scanner's main-thread loop: starts the preview, passes frames to the decode thread, hands a
 * decoded code to the activity, and asks for another frame after a miss or a restart.
 */
public final class CaptureActivityHandler extends Handler {
    private enum State { PREVIEW, SUCCESS, DONE }

    private final CaptureActivity activity;
    private final DecodeThread decodeThread;
    /**
     * PREVIEW means a frame request is out, SUCCESS means the loop is waiting for a restart, and
     * DONE means it has quit.
     */
    private State state;

    public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(Looper.getMainLooper());
        this.activity = activity;
        decodeThread = new DecodeThread(activity, decodeFormats, characterSet);
        decodeThread.start();
        // State starts at SUCCESS so that the restartPreviewAndDecode call below passes its guard
        // and sends the first frame request.
        state = State.SUCCESS;
        ActivityRouter.getInstance().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (message.what == R.id.decode_succeeded) {
            state = State.SUCCESS;
            activity.handleDecode((Result) message.obj, null);
        } else if (message.what == R.id.decode_failed) {
            state = State.PREVIEW;
            // A failed frame leads straight to a new request, which keeps decoding until a code is
            // found.
            ActivityRouter.getInstance().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
        }
    }

    /**
     * Stops the camera preview, tells the decode looper to quit and waits at most 500 ms for its
     * thread to end.
     */
    public void quitSynchronously() {
        state = State.DONE;
        ActivityRouter.getInstance().stopPreview();
        Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
        // A decode finished just before quitting may already have posted a result here. Removing
        // those messages keeps it from reaching the activity.
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }

    private void restartPreviewAndDecode() {
        // Only a stopped loop restarts, so a restart during PREVIEW does not add a second request.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            ActivityRouter.getInstance().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
            activity.getViewfinderView().resetViewfinder();
        }
    }
}
