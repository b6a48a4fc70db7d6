/*
 * Runs on the decode thread's looper and decodes one camera frame per decode message. The frame
 * bytes are in obj, and the width and height are in arg1 and arg2. It then posts decode_succeeded
 * with the Result, or decode_failed, to the activity's capture handler. A quit message ends the
 * looper, which ends the thread.
 */
package com.vivo.upnpserver.capture.decode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.capture.CaptureActivity;

import java.util.Map;

import camera.ActivityRouter;

/**
 * Decodes one preview frame (message decode: width, height, Y-plane bytes) and reports the result
 * or the failure to the capture handler.
 */
final class DecodeHandler extends Handler {
    private final CaptureActivity activity;
    private final MultiFormatReader reader = new MultiFormatReader();

    DecodeHandler(CaptureActivity activity, Map<DecodeHintType, Object> hints) {
        this.activity = activity;
        reader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.decode) {
            decode((byte[]) message.obj, message.arg1, message.arg2);
        } else if (message.what == R.id.quit) {
            // Quitting the looper makes Looper.loop in DecodeThread.run return, which ends the
            // thread that quitSynchronously joins.
            Looper myLooper = Looper.myLooper();
            if (myLooper != null) {
                myLooper.quit();
            }
        }
    }

    /**
     * Wraps the frame in ActivityRouter's luminance source and a HybridBinarizer, then tries the
     * readers set up by the hints.
     */
    private void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                    ActivityRouter.getInstance().buildLuminanceSource(data, width, height)));
            // A frame with no readable code throws, and the catch below leaves the result null.
            result = reader.decodeWithState(bitmap);
        } catch (ReaderException | IllegalArgumentException ignored) {
            // Not a code in this frame: ask for the next one.
        } finally {
            // The reader keeps state between decodeWithState calls, so it is reset after every
            // frame, whether the decode worked or not.
            reader.reset();
        }
        Handler target = activity.getCaptureHandler();
        // With no capture handler, nothing is posted and no new frame is requested, so decoding
        // stops.
        if (target == null) {
            return;
        }
        if (result != null) {
            Message.obtain(target, R.id.decode_succeeded, result).sendToTarget();
        } else {
            Message.obtain(target, R.id.decode_failed).sendToTarget();
        }
    }
}
