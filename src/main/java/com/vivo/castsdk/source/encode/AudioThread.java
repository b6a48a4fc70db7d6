/*
 * Runs audio capture on a background pool thread and forwards each captured chunk to the PC
 * transport. startRecord posts this Runnable, and run gives sendAudioData to
 * AudioRecordManager.startRecord as the data callback, logging once that call returns. stopRecord
 * stops the manager and cancels the task. The Future field is the state shared between the two
 * calls, while isRecording asks the manager, not the Future.
 */
package com.vivo.castsdk.source.encode;

import com.vivo.castmodule.PcTransportManager;
import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.castsdk.sdk.source.CastSource;
import com.vivo.easy.logger.EasyLog;

import java.util.concurrent.Future;

public class AudioThread implements Runnable {
    public static final String TAG = "AudioThread";
    private Future mAudioRecordFuture;

    private static void sendAudioData(byte[] data) {
        PcTransportManager.getInstance().offerAudioData(data);
    }

    public boolean isRecording() {
        return AudioRecordManager.getInstance().isRecording();
    }

    @Override
    public void run() {
        AudioRecordManager.getInstance().startRecord(
            AudioThread::sendAudioData
        );
        EasyLog.i(TAG, "AudioRecordManager end");
    }

    public void startRecord() {
        // The sound device is set to 1 on every start request, even when recording is already
        // running.
        CastSource.getInstance().setSoundDevice(1);
        EasyLog.d(TAG, "startRecord: in");
        if (!isRecording()) {
            EasyLog.d(TAG, "startRecord");
            Future future = mAudioRecordFuture;
            // A previous task that is still pending or running is cancelled with interruption
            // before a new one is posted.
            if (future != null && !future.isDone()) {
                mAudioRecordFuture.cancel(true);
                mAudioRecordFuture = null;
                EasyLog.w(TAG, "startRecord mAudioRecordFuture cancel");
            }
            mAudioRecordFuture = ThreadPoolUtils.postOnBackgroundThread(this);
        }
    }

    public void stopRecord() {
        // The sound device is set to 2 even when nothing is recording; the stop and the cancel
        // happen only when the manager reports recording.
        CastSource.getInstance().setSoundDevice(2);
        EasyLog.d(TAG, "stopRecord: in");
        if (isRecording()) {
            EasyLog.d(TAG, "stopRecord");
            AudioRecordManager.getInstance().stopRecord();
            Future future = mAudioRecordFuture;
            if (future != null && !future.isDone()) {
                mAudioRecordFuture.cancel(true);
                mAudioRecordFuture = null;
                EasyLog.w(TAG, "stopRecord mAudioRecordFuture cancel");
            }
        }
    }

}
