/*
 * Captures device audio with AudioRecord and streams it out through an OnFrameListener, either
 * AAC-encoded by AACEncoder or, in the PCM build, as raw PCM prefixed by AdtsUtil. init builds the
 * recorder and the encoder config, and startAudioRecord calls startRecord on an AudioThread.
 * startRecord runs the blocking read loop until isRecording is cleared or the recorder leaves the
 * recording state. Before the loop it switches audio manager parameters on, and its finally block
 * switches them off through release and tears down recorder and encoder in stopRecord. The
 * volatile isRecording flag is the shared signal that ends the loop from another thread.
 */
package com.vivo.castsdk.source.encode;

import com.vivo.castmodule.AdtsUtil;
import com.vivo.castmodule.ScreenCaptureManager;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.vivo.castsdk.common.IReportKeyNodeLogCallBack;
import com.vivo.castsdk.common.ReportKeyNodeLogCallBackManager;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.source.CastSource;
import com.vivo.castsdk.source.MirrorService;
import com.vivo.easy.logger.EasyLog;

import java.util.HashMap;
import java.util.Map;

public class AudioRecordManager {
    public static final String KEY_RATE_IN_HZ = "KEY_RATE_IN_HZ";
    public static final String KEY_CHANNEL_CONFIG = "KEY_CHANNEL_CONFIG";
    public static final String KEY_AUDIO_FORMAT = "KEY_AUDIO_FORMAT";
    public static final String KEY_MIN_BUFFER_SIZE = "KEY_MIN_BUFFER_SIZE";
    private static final String TAG = "AudioRecordManager";

    public static AudioRecordManager getInstance() {
        return AudioRecordManagerHolder.INSTANCE;
    }

    private static final class AudioRecordManagerHolder {
        private static final AudioRecordManager INSTANCE = new AudioRecordManager();

        private AudioRecordManagerHolder() {

        }
    }

    private AudioManager mAudioManager;

    private int mAudioSource = 8;
    private static final int mSampleRateInHz = 44100;
    private int mChannelConfig;
    private static final int mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private int mBufferSizeInBytes;
    private AudioRecord mAudioRecord = null;
    private AudioThread audioThread;
    /**
     * Written by startRecord and stopRecord, possibly on different threads; volatile lets the read
     * loop see the change.
     */
    private volatile boolean isRecording = false;
    private Map<String, Integer> mConfig = new HashMap<>();
    private IEncoder mEncoder = new AACEncoder();
    private boolean mOutputToPc;

    public AudioManager getAudioManager() {
        return mAudioManager;
    }

    /**
     * Creates the AudioThread on first use and reuses it afterwards unless setAudioThread replaces
     * it.
     */
    public AudioThread getAudioThread() {
        if (null == audioThread) {
            setAudioThread(new AudioThread());
        }
        return audioThread;
    }

    /**
     * Uses REMOTE_SUBMIX as the capture source.
     */
    public void init(Context context) {
        init(context, MediaRecorder.AudioSource.REMOTE_SUBMIX);
    }

    public void init(Context context, int audioSource) {
        mAudioSource = audioSource;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // FQA builds capture stereo and others capture mono; the choice also decides the channel
        // count given to the encoder below.
        if (CastContextProvider.getInstance().isFQAVersion()){
            mChannelConfig = AudioFormat.CHANNEL_IN_STEREO;
        }else {
            mChannelConfig = AudioFormat.CHANNEL_IN_MONO;
        }

        EasyLog.c(TAG,"init: mChannelConfig ",mChannelConfig);


        // getMinBufferSize returns a negative error code on failure, which startRecord checks for
        // before recording. Each init call builds a new AudioRecord with this size.
        mBufferSizeInBytes = AudioRecord.getMinBufferSize(mSampleRateInHz, mChannelConfig,
                mAudioFormat);
        mAudioRecord = new AudioRecord(mAudioSource, mSampleRateInHz, mChannelConfig,
                mAudioFormat, mBufferSizeInBytes);

        // Rebuilt on every init, so the encoder config always matches the current recorder.
        mConfig.clear();
        mConfig.put(KEY_RATE_IN_HZ, mSampleRateInHz);
        // 3 is the legacy stereo channel configuration value
        if (mChannelConfig == 3||mChannelConfig == AudioFormat.CHANNEL_IN_STEREO){
            mConfig.put(KEY_CHANNEL_CONFIG, 2);
        }else {
            mConfig.put(KEY_CHANNEL_CONFIG, 1);
        }
        mConfig.put(KEY_MIN_BUFFER_SIZE, mBufferSizeInBytes);
        // In the PCM build no encoder is configured or started; startRecord sends raw buffers
        // instead.
        if (!CastContextProvider.getInstance().isPcmVersion()) {
            mEncoder.init(mConfig);
        }
    }

    public boolean isOutputToPc() {
        return mOutputToPc;
    }

    public boolean isRecording() {
        return isRecording;
    }

    /**
     * Reverts the two parameters startRecord sets before reading; does nothing until init has
     * fetched the AudioManager.
     */
    public void release() {
        if (mAudioManager != null) {
            mAudioManager.setParameters("phone_mute=false");
            mAudioManager.setParameters("RemoteOn=false");
            EasyLog.h(TAG, "release setParameters source_mute=false");
        }

    }

    public void restoreAudioMute() {
        release();
    }

    public void setAudioThread(AudioThread audioThread) {
        this.audioThread = audioThread;
    }

    public void setOutputToPc(boolean enable) {
        mOutputToPc = enable;
    }

    /**
     * Records only when ScreenCaptureManager reports audio is available; the output-to-PC flag
     * follows that decision either way.
     */
    public void startAudioRecord() {
        if (!ScreenCaptureManager.getInstance().isNoAudio()) {
            EasyLog.a(TAG, "setOutputToPc true");
            setOutputToPc(true);
            getAudioThread().startRecord();
        } else {
            EasyLog.a(TAG, "setOutputToPc false");
            setOutputToPc(false);
            EasyLog.m(TAG, "Phone not support record audio");
        }
    }

    public void toggleOutputToPc() {
        startAudioRecord();
    }

    /**
     * Blocks the caller until recording stops, so it needs its own thread. Both early returns
     * happen before isRecording is set and outside the try, so no cleanup runs for them.
     */
    public void startRecord(OnFrameListener listener) {
        EasyLog.h(TAG, "startRecord...");

        if (mAudioManager == null) {
            EasyLog.d(TAG, "startRecord before init mAudioManager == null error");
            return;
        }

        // These are the two negative error codes getMinBufferSize can return; a recorder built
        // with such a size cannot be used.
        if (-2 == mBufferSizeInBytes || -1 == mBufferSizeInBytes) {
            EasyLog.d(TAG, "startRecord error. Unable to getMinBufferSize");
            return;
        }

        isRecording = true;

        try {
            // Up to five checks. An uninitialized recorder, such as one released by an earlier
            // stopRecord, is rebuilt through init, and the loop exits as soon as the state is
            // initialized. If all tries fail it still goes on, and startRecording then throws into
            // the catch block.
            int tryTime = 5;
            do {
                if (mAudioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
                    EasyLog.h(TAG, "startRecord: AudioRecordState is STATE_UNINITIALIZED");
                    init(MirrorService.getInstance().getApplicationContext(), mAudioSource);
                } else if (mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                    EasyLog.a(TAG, "startRecord: AudioRecordState is STATE_INITIALIZED");
                    break;
                }
            } while (--tryTime != 0);

            mAudioManager.setParameters("phone_mute=true");
            mAudioManager.setParameters("RemoteOn=true");
            EasyLog.h(TAG, "setParameters source_mute=true");
            // Sized to the minimum buffer, so each read returns at most that many bytes.
            byte[] audioData = new byte[mBufferSizeInBytes];
            if (!CastContextProvider.getInstance().isPcmVersion()) {
                // The encoder must be started before the first read so putData has a running codec
                // to feed.
                mEncoder.start(listener);
            }
            mAudioRecord.startRecording();
            IReportKeyNodeLogCallBack reportKeyNodeLogCallBack = ReportKeyNodeLogCallBackManager.getInstance().getReportKeyNodeLogCallBack();
            if (reportKeyNodeLogCallBack != null) {
                reportKeyNodeLogCallBack.onSaveCommonKeyNodeLog("audio_record", "start");
            }
            CastSource.getInstance().putAudioSwitching(true);
            // Ends when stopRecord clears isRecording or the recorder stops recording on its own;
            // a read of zero or less is logged and the loop continues.
            while (isRecording
                    && mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                int bufferReadResult = mAudioRecord.read(audioData, 0, mBufferSizeInBytes);
                if (bufferReadResult > 0) {
                    if (!CastContextProvider.getInstance().isPcmVersion()) {
                        mEncoder.putData(audioData, bufferReadResult);
                    } else {
                        // Raw PCM path: the whole buffer goes through AdtsUtil.prefixSyncWord and
                        // the result goes straight to the listener.
                        byte[] mixData = AdtsUtil.prefixSyncWord(audioData);
                        listener.onFrame(mixData);
                    }
                } else {
                    EasyLog.m(TAG, "bufferReadResult <= 0");
                }
            }
        } catch (Throwable e) {
            // Any Throwable, including failures while starting the encoder, ends recording here
            // instead of leaving the thread.
            EasyLog.e(TAG, "Recording Failed", e);
        } finally {
            // Always undoes the audio parameters and tears down recorder and encoder, whether the
            // loop ended normally or by exception.
            release();
            stopRecord();
        }
    }

    public void stopAudioRecord() {
        getAudioThread().stopRecord();
    }

    public void stopAudioThread() {
        stopAudioRecord();
    }

    public void stopRecording() {
        stopAudioRecord();
    }

    public void stopRecord() {
        // Guarded by isRecording, so the call from startRecord's finally after an external
        // stopRecord does nothing more. The recorder is released below, so the next startRecord
        // must rebuild it in its retry loop.
        if (!isRecording) {
            return;
        }

        isRecording = false;
        CastSource.getInstance().putAudioSwitching(false);
        if (mAudioRecord != null) {
            // AudioRecord.stop throws IllegalStateException on an uninitialized recorder, so
            // stopping is only attempted when it is initialized, while release runs in every case.
            if (mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                try {
                    mAudioRecord.stop();
                    IReportKeyNodeLogCallBack reportKeyNodeLogCallBack = ReportKeyNodeLogCallBackManager.getInstance().getReportKeyNodeLogCallBack();
                    if (reportKeyNodeLogCallBack != null) {
                        reportKeyNodeLogCallBack.onSaveCommonKeyNodeLog("audio_record", "stop");
                    }
                } catch (IllegalStateException e) {
                    EasyLog.e(TAG, "AudioRecord.stop ", e);
                }
            }
            mAudioRecord.release();
        }

        // Matches init: the encoder is only stopped in builds where it was configured.
        if (!CastContextProvider.getInstance().isPcmVersion()) {
            if (mEncoder != null) {
                try {
                    mEncoder.stop();
                } catch (IllegalStateException e1) {
                    EasyLog.d(TAG, e1.toString());
                }
            }
        }
    }
}
