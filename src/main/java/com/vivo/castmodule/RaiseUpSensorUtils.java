/*
 * Lazily created singleton that watches a raise-to-wake system setting and a device sensor and
 * forwards both to one RaiseUpCallback. The first getInstance call takes the application context
 * from MirrorService and registers a content observer on the main looper; release stops the sensor
 * and unregisters that observer. startListening and stopListening act only when isSupportPCShare
 * is true, and the listening flag makes repeated calls no-ops.
 */
package com.vivo.castmodule;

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
    private ContentObserver settingObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Rereads the setting on each change: 1 means enabled, and a missing value reads as 0.
            boolean enable = (Settings.System.getInt(context.getContentResolver(),
                    "bbk_raiseup_wake_enable_setting", 0) == 1);
            EasyLog.debug("RaiseUpSensorUtils", "onChange: raise up enable=" + enable);
            if (callback != null) {
                callback.onRaiseUpEnableStateChanged(enable);
            }

        }
    };
    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            // Only a first value of exactly 1.0 triggers the callback; other readings are ignored.
            if (sensorEvent.values[0] == 1.0) {//抬起手机
                EasyLog.debug("RaiseUpSensorUtils", "onSensorChanged: is raise up");
                if (callback != null) {
                    callback.onRaiseUp();
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {
        }
    };
    private Context context;
    private SensorManager sensorManager;
    private boolean listening = false;
    /**
     * May be null; both listeners check it before calling.
     */
    private RaiseUpCallback callback;

    private RaiseUpSensorUtils() {
        this.context = MirrorService.getInstance().getApplicationContext();
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // true also delivers changes for descendant URIs of the setting.
        context.getContentResolver().registerContentObserver(
                Settings.System.getUriFor("bbk_raiseup_wake_enable_setting"),
                true, settingObserver);
    }

    public void release() {
        stopListening();
        context.getContentResolver().unregisterContentObserver(settingObserver);
    }

    public void stopListening() {
        // With isSupportPCShare false, startListening never sets listening, so this early return
        // leaves nothing registered.
        if (!SystemProperties.isSupportPCShare) {
            return;
        }
        if (!listening) {
            return;
        }
        listening = false;
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
    }

    public static RaiseUpSensorUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void startListening() {
        if (!SystemProperties.isSupportPCShare) {
            return;
        }
        if (listening) {
            return;
        }
        listening = true;
        if (sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(66538);
            sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void setCallback(RaiseUpCallback callback) {
        this.callback = callback;
    }

    public interface RaiseUpCallback {
        void onRaiseUp();

        void onRaiseUpEnableStateChanged(boolean enable);
    }

    /**
     * The holder class is initialized on the first getInstance call, so the constructor runs once
     * under the JVM's class-init locking.
     */
    private static abstract class SingletonHolder {
        private static final RaiseUpSensorUtils INSTANCE = new RaiseUpSensorUtils();
    }
}
