/*
 * Singleton that passes a raise-up sensor event and the raise-up setting to one OnRaiseUpCallback.
 * On creation it takes the application context from MirrorService and starts observing
 * RAISE_UP_WAKE_ENABLE; changes are reported on the main thread. registerSensor and
 * unregisterSensor act only when PC share is supported, and a flag makes repeated calls no-ops.
 * release unregisters the sensor and the observer.
 */
package com.vivo.castsdk.source.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.vivo.castsdk.sdk.common.SystemProperties;
import com.vivo.castsdk.source.MirrorService;
import com.vivo.easy.logger.EasyLog;

public class RaiseUpSensorUtils {
    private static final String TAG = "RaiseUpSensorUtils";

    private static final class RaiseUpSensorUtilsHolder {
        private static final RaiseUpSensorUtils INSTANCE = new RaiseUpSensorUtils();
    }

    // 访问抬起首选设置
    public static final String RAISE_UP_WAKE_ENABLE = "bbk_raiseup_wake_enable_setting"; // 抬起首选
    // 抬手识别传感器
    private static final int RAISE_UP_DETECT_SENSOR = 66538; // 抬手感应传感器
    private Context mContext;
    private SensorManager mSensorManager;
    /**
     * Tracks whether registerSensor last ran past its guards, so register and unregister stay
     * paired.
     */
    private boolean mIsRegisteredSensor;
    private OnRaiseUpCallback mCallback;

    /**
     * The observer also watches descendant URIs (notifyForDescendants is true).
     */
    private RaiseUpSensorUtils() {
        mContext = MirrorService.getInstance().getApplicationContext();
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        mContext.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(RAISE_UP_WAKE_ENABLE),
                true, mContentObserver);
    }

    public static RaiseUpSensorUtils getInstance() {
        return RaiseUpSensorUtilsHolder.INSTANCE;
    }

    /**
     * 注册传感器
     */
    public void registerSensor() {
        if (!SystemProperties.isSupportPCShare) {
            return;
        }
        if (mIsRegisteredSensor) {
            return;
        }
        // The flag is set before the null check, so without a SensorManager later calls still
        // treat the sensor as registered.
        mIsRegisteredSensor = true;
        if (mSensorManager != null) {
            Sensor mRaiseUpSensor = mSensorManager.getDefaultSensor(RAISE_UP_DETECT_SENSOR);
            mSensorManager.registerListener(mSensorEventListener, mRaiseUpSensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    /**
     * 取消注册传感器
     */
    public void unregisterSensor() {
        if (!SystemProperties.isSupportPCShare) {
            return;
        }
        if (!mIsRegisteredSensor) {
            return;
        }
        mIsRegisteredSensor = false;
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mSensorEventListener);
        }
    }

    /**
     * The holder's instance is final, so once release has run, setting changes stay unreported for
     * the rest of the process.
     */
    public void release() {
        unregisterSensor();
        mContext.getContentResolver().unregisterContentObserver(mContentObserver);
    }

    public void setOnRaiseUpCallback(OnRaiseUpCallback callback) {
        mCallback = callback;
    }


    /**
     * A missing setting reads as 0, which means disabled; only the value 1 counts as enabled.
     */
    private ContentObserver mContentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            ContentResolver contentResolver = mContext.getContentResolver();
            boolean enable = Settings.System.getInt(contentResolver,
                    RAISE_UP_WAKE_ENABLE, 0) == 1;
            EasyLog.a(TAG, "onChange: raise up enable=" + enable);
            if (mCallback != null) {
                mCallback.onRaiseUpEnableStateChanged(enable);
            }
        }
    };

    private SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Only a first value of 1 counts as a raise-up; every other reading is ignored.
            if (event.values[0] == 1) {
                EasyLog.a(TAG, "onSensorChanged: is raise up");
                if (mCallback != null) {
                    mCallback.onRaiseUp();
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    public interface OnRaiseUpCallback {
        void onRaiseUp();

        void onRaiseUpEnableStateChanged(boolean enable);
    }
}
