/*
 * Owns the background looper that decodes camera frames. Its constructor turns the wanted formats
 * and character set into zxing hints. run creates the DecodeHandler on this thread, and callers
 * reach that handler through getHandler, which blocks until it exists.
 */
package com.vivo.upnpserver.capture.decode;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.vivo.upnpserver.capture.CaptureActivity;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * The thread that decodes preview frames, so the camera's main-thread callbacks stay short.
 */
final class DecodeThread extends Thread {
    private final CaptureActivity activity;
    /**
     * The map is filled in the constructor and passed to the DecodeHandler once it is created in
     * run.
     */
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    private final CountDownLatch handlerReady = new CountDownLatch(1);
    private Handler handler;

    DecodeThread(CaptureActivity activity, Vector<BarcodeFormat> formats, String characterSet) {
        this.activity = activity;
        // A null or empty format list falls back to QR codes only.
        if (formats == null || formats.isEmpty()) {
            formats = new Vector<>();
            formats.add(BarcodeFormat.QR_CODE);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
    }

    /**
     * Blocks until run has created the handler, so a caller right after start never gets null. If
     * interrupted, it returns whatever is set, which may be null.
     */
    Handler getHandler() {
        try {
            handlerReady.await();
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new DecodeHandler(activity, hints);
        // The latch opens only after the handler exists and before the loop starts blocking this
        // thread.
        handlerReady.countDown();
        Looper.loop();
    }
}
